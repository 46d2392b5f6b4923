/*
 * Exposes a Harvester to remote callers. It exports itself on the port ServiceManager suggests and
 * forwards enable, handle, isEnabled and shutdown straight to the wrapped Harvester. getHandlers
 * builds a new map from the Harvester's copy of its active action handlers, keyed by each
 * handler's action sequence.
 */
package com.hp.sanmgr.cs.harvester;

import com.hp.jcore.framework.JCoreUnicastRemoteObject;
import com.hp.jcore.framework.ServiceManager;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.util.ComponentEnablerIF;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A wrapper for a <code>Harvester</code> that makes its interface available
 * over a server. This class provides the wrapping methods for accessing a
 * <code>Harvester</code> remotely.
 * 
 */
public class HarvesterManagement extends JCoreUnicastRemoteObject implements HarvesterManagementIF, ComponentEnablerIF
{

	private Harvester harvester;

	public HarvesterManagement(Harvester aHarvester) throws RemoteException
	{
		// Exports this object for remote calls on the suggested port, so a RemoteException from
		// that export fails construction.
		super(ServiceManager.getSuggestedRemotePort());
		harvester = aHarvester;
	}

	public void enable(boolean isEnabled)
	{
		harvester.enable(isEnabled);
	}

	public Map getHandlers()
	{
		Map activeHandlers = new HashMap();

		for (Iterator iteration = harvester.getHandlers().iterator(); iteration.hasNext();)
		{
			ActionHandler handler = (ActionHandler) iteration.next();
			// Handlers that share an action sequence end up as one entry, and the one iterated
			// last wins.
			activeHandlers.put(handler.getActionSequence(), handler);
		}

		return activeHandlers;
	}
	

	/**
	 * @return Returns the harvester.
	 */
	protected Harvester getHarvester()
	{
		return harvester;
	}

	public void handle(Message message)
	{
		harvester.handle(message);
	}

	public boolean isEnabled()
	{
		return harvester.isEnabled();
	}

	public void shutdown()
	{
		harvester.shutdown();
	}
}
