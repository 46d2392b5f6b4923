/*
 * Stand-in for JCore's com.hp.jcore.framework.ClientFramework, which no
 * registry serves: a client's logon to a server. It looks the service up, on
 * its own thread, in the RMI registry of the host the descriptor names as
 * "SERVER_HOST" (port from ServiceManager.getRegistryPort()) under the
 * descriptor's "SERVICE_NAME".
 */
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;

/**
 * A logon to a JCore server and, once logged on, its component manager.
 */
public class ClientFramework
{
	/** Logged on. */
	public static final int LOGON_OK = 0;
	/** The logon failed for another reason. */
	public static final int LOGON_FAILED = 1;
	/** Nothing answers at the server's address. */
	public static final int LOGON_REFUSED = 2;
	/** The server does not serve the service. */
	public static final int NO_SUCH_SERVICE = 4;
	/** The server did not answer in time. */
	public static final int LOGON_TIMEOUT = 11;

	private ClientComponentMgr componentMgr;
	private int status = -1;
	private Thread logon;

	/**
	 * Starts logging on to the service the descriptor names.
	 */
	public ClientFramework(ProfileDictionary config,
			final ServiceDescriptor descriptor)
	{
		final int port = ServiceManager.getRegistryPort();
		logon = new Thread("JCore logon to "
				+ descriptor.getStringValue("SERVER_HOST"))
		{
			public void run()
			{
				ClientComponentMgr found = null;
				int result = LOGON_FAILED;
				try
				{
					found = (ClientComponentMgr) LocateRegistry.getRegistry(
							descriptor.getStringValue("SERVER_HOST"), port)
							.lookup(descriptor.getStringValue("SERVICE_NAME"));
					result = LOGON_OK;
				}
				catch (ConnectException exception)
				{
					result = LOGON_REFUSED;
				}
				catch (NotBoundException exception)
				{
					result = NO_SUCH_SERVICE;
				}
				catch (Exception exception)
				{
					result = LOGON_FAILED;
				}
				loggedOn(this, found, result);
			}
		};
		logon.setDaemon(true);
		logon.start();
	}

	private synchronized void loggedOn(Thread thread, ClientComponentMgr found,
			int result)
	{
		if (logon == thread)
		{
			componentMgr = found;
			status = result;
			logon = null;
			notifyAll();
		}
	}

	/**
	 * Waits until the logon has a result or the timeout has passed.
	 * 
	 * @return <b>0</b> logged on, <b>2</b> refused, <b>4</b> no such
	 *         service, <b>1</b> failed otherwise, <b>11</b> timed out.
	 */
	public synchronized int waitForLogon(long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		try
		{
			while (status == -1 && System.currentTimeMillis() < end)
				wait(end - System.currentTimeMillis());
		}
		catch (InterruptedException exception)
		{
			Thread.currentThread().interrupt();
		}
		return status == -1 ? LOGON_TIMEOUT : status;
	}

	/**
	 * Abandons a logon still under way.
	 */
	public synchronized void abortLogin()
	{
		logon = null;
	}

	/**
	 * @return the server's component manager, or <b>null</b> when not logged
	 *         on.
	 */
	public synchronized ClientComponentMgr getComponentMgr()
	{
		return componentMgr;
	}

	/**
	 * Ends this logon.
	 */
	public synchronized void shutdown()
	{
		logon = null;
		componentMgr = null;
	}

	/**
	 * @return the description of a logon status.
	 */
	public static String getLoginResultMsg(int status)
	{
		switch (status)
		{
			case LOGON_OK:
				return "Logged on";
			case LOGON_REFUSED:
				return "Connection refused";
			case NO_SUCH_SERVICE:
				return "No such service";
			case LOGON_TIMEOUT:
				return "Logon timed out";
			default:
				return "Logon failed";
		}
	}
}
