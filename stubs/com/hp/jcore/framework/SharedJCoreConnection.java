/*
 * Stand-in for JCore's com.hp.jcore.framework.SharedJCoreConnection, which no
 * registry serves: one logged-on ClientFramework shared by several users.
 */
package com.hp.jcore.framework;

/**
 * A client logon shared by its users; the last user to shut it down ends the
 * logon.
 */
public class SharedJCoreConnection
{
	private ClientFramework framework;
	private int users;

	/**
	 * Shares a logged-on framework with its first user.
	 */
	public SharedJCoreConnection(ClientFramework aFramework)
	{
		framework = aFramework;
		users = 1;
	}

	/**
	 * Adds a user to this connection.
	 * 
	 * @return <b>false</b> if the connection has already been shut down.
	 */
	public synchronized boolean share()
	{
		if (users == 0)
			return false;
		users++;
		return true;
	}

	public ClientComponentMgr getComponentMgr()
	{
		return framework.getComponentMgr();
	}

	/**
	 * Ends one user's share; the last one shuts the framework down.
	 */
	public synchronized void shutdown()
	{
		if (users > 0 && --users == 0)
			framework.shutdown();
	}
}
