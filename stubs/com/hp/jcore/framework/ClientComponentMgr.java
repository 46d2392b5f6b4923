/*
 * Stand-in for JCore's com.hp.jcore.framework.ClientComponentMgr, which no
 * registry serves: a server's component manager as another process sees it,
 * through RMI.
 */
package com.hp.jcore.framework;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

/**
 * The remote view of a server's components.
 */
public interface ClientComponentMgr extends Remote
{

	/**
	 * @return the remote interface the named component serves, or
	 *         <b>null</b>.
	 */
	public Remote getServerInterface(String name) throws RemoteException;

	/**
	 * @return the names of the server's interfaces.
	 */
	public Collection listInterfaces() throws RemoteException;

	/**
	 * @return the names of the components that serve a remote interface.
	 */
	public Collection listServerInterfaces() throws RemoteException;
}
