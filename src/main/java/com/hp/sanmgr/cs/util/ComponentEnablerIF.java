package com.hp.sanmgr.cs.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface that enables and disables a server component.
 */
public interface ComponentEnablerIF extends Remote
{

	/**
	 * Sets whether the component does its work.
	 */
	public void enable(boolean isEnabled) throws RemoteException;

	/**
	 * @return <b>true</b> if the component does its work.
	 */
	public boolean isEnabled() throws RemoteException;
}
