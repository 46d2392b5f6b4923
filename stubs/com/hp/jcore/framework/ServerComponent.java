/*
 * Stand-in for JCore's com.hp.jcore.framework.ServerComponent, which no
 * registry serves: the base of a component that a ServerFramework hosts.
 */
package com.hp.jcore.framework;

import java.rmi.Remote;

/**
 * A component hosted by a <code>ServerFramework</code>: it is initialized
 * when the server starts it, and shut down with the server.
 */
public abstract class ServerComponent
{

	/**
	 * Called by the host when it starts this component.
	 */
	public void initialize(ComponentInfo componentInfo, ComponentMgr componentMgr)
	{
	}

	/**
	 * Called by the host when it shuts this component down.
	 */
	public void shutdown()
	{
	}

	/**
	 * @return the interface local components find under this component's name.
	 */
	public abstract Object getInterface();

	/**
	 * @return the name this component is known by.
	 */
	public abstract String getName();

	/**
	 * @return the interface served to other processes, or <b>null</b>.
	 */
	public abstract Remote getServerInterface();
}
