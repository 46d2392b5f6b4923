package com.hp.sanmgr.cs.util;

import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.SharedJCoreConnection;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.sanmgr.model.Host;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens JCore connections to the services of hosts, one shared connection per
 * host and service.
 */
public class Connections
{
	/**
	 * Guarded by the class lock: only the synchronized openSharedConnection reads or writes it, so
	 * two callers never log on to the same key at once.
	 */
	private static final Map connections = new HashMap();

	/**
	 * Shares the open connection to the host's service, or logs on to it.
	 * 
	 * @param host
	 *            the host of the service.
	 * @param serviceName
	 *            the name of the service.
	 * @param timeout
	 *            the longest wait for the logon, in ms.
	 * @return the shared connection.
	 * @exception IOException
	 *                thrown if the logon fails.
	 */
	public static synchronized SharedJCoreConnection openSharedConnection(
			Host host, String serviceName, long timeout) throws IOException
	{
		// One entry per host and service; for example host "h1" and service "Harvester" give the
		// key "h1/Harvester".
		String key = host.getNetworkName() + "/" + serviceName;
		SharedJCoreConnection connection = (SharedJCoreConnection) connections
				.get(key);
		// A cached connection whose share() returns false is not reused; a new logon follows, and
		// its put replaces the old entry.
		if (connection != null && connection.share())
			return connection;

		ServiceDescriptor descriptor = new ServiceDescriptor();
		descriptor.setStringValue("SERVER_HOST", host.getNetworkName());
		descriptor.setStringValue("SERVICE_NAME", serviceName);
		ClientFramework framework = new ClientFramework(new ProfileDictionary(),
				descriptor);
		int status = framework.waitForLogon(timeout);
		if (status != ClientFramework.LOGON_OK)
		{
			// The framework is aborted and shut down before the throw, and nothing is cached for a
			// failed logon, so the next call logs on afresh.
			framework.abortLogin();
			framework.shutdown();
			throw new IOException("Unable to open connection to '" + key
					+ "': " + ClientFramework.getLoginResultMsg(status));
		}

		connection = new SharedJCoreConnection(framework);
		connections.put(key, connection);
		return connection;
	}
}
