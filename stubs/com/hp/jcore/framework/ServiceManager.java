/*
 * Stand-in for JCore's com.hp.jcore.framework.ServiceManager, which no
 * registry serves: the settings of the RMI ports a server and its clients use,
 * all on this machine's loopback address.
 */
package com.hp.jcore.framework;

import java.net.InetAddress;

/**
 * Settings of the remote services of a server.
 */
public class ServiceManager
{
	/** The system property that gives the export port of remote objects. */
	public static final String REMOTE_PORT = "jcore.remote.port";

	/** The system property that gives the port of the server's registry. */
	public static final String REGISTRY_PORT = "jcore.registry.port";

	static
	{
		// Stubs name the address their object listens on: the loopback one.
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", InetAddress
					.getLoopbackAddress().getHostAddress());
	}

	/**
	 * @return the registry port from the setting, <b>1099</b> by default.
	 */
	public static int getRegistryPort()
	{
		return Integer.getInteger(REGISTRY_PORT, 1099).intValue();
	}

	/**
	 * @return the export port from the setting, or <b>0</b> for any free port.
	 */
	public static int getSuggestedRemotePort()
	{
		return Integer.getInteger(REMOTE_PORT, 0).intValue();
	}
}
