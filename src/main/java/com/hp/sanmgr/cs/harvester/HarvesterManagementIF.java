package com.hp.sanmgr.cs.harvester;

import com.hp.sanmgr.cs.harvester.messages.Message;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An interface for a <code>Harvester</code> that makes its interface available
 * over a server. This interface provides the wrapping interface definitions for
 * accessing a <code>Harvester</code> remotely.
 * 
 */
public interface HarvesterManagementIF extends Remote
{

	/**
	 * Sets the <code>Harvester</code> enablement state to a particular state.
	 * 
	 * @param enable
	 *            if <b>true</b> then the <code>Harvester</code> processes
	 *            messages.
	 */
	public void enable(boolean enable) throws RemoteException;

	/**
	 * Handles a particular input <code>Message</code> and forward it through a
	 * stream of directors and queues to the proper handler.
	 * 
	 * @param message
	 *            the <code>Message</code> to be handled.
	 */
	public void handle(Message message) throws RemoteException;

	/**
	 * Returns the <code>Harvester</code> enablement state.
	 * 
	 * @return the enablement state.
	 */
	public boolean isEnabled() throws RemoteException;

	/**
	 * Shutdown this <code>Harvester</code> and all resources related to it.
	 */
	public void shutdown() throws RemoteException;
}
