/*
 * Stand-in for JCore's com.hp.jcore.eventserver.LocalEventServer, which no
 * registry serves: it hands each posted event to every listener added for the
 * event's category.
 */
package com.hp.jcore.eventserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Routes events to their listeners by category.
 */
public class LocalEventServer
{
	private Map listeners = new HashMap();

	public synchronized void addListener(String category,
			LocalEventListener listener)
	{
		List categoryListeners = (List) listeners.get(category);
		if (categoryListeners == null)
			listeners.put(category, categoryListeners = new ArrayList());
		categoryListeners.add(listener);
	}

	public synchronized void removeListener(String category,
			LocalEventListener listener)
	{
		List categoryListeners = (List) listeners.get(category);
		if (categoryListeners != null)
			categoryListeners.remove(listener);
	}

	/**
	 * Hands the event to every listener added for its category.
	 */
	public void postEvent(SEvent event)
	{
		List categoryListeners;
		synchronized (this)
		{
			categoryListeners = (List) listeners.get(event.getCategory());
			if (categoryListeners == null)
				return;
			categoryListeners = new ArrayList(categoryListeners);
		}
		for (Iterator iteration = categoryListeners.iterator(); iteration
				.hasNext();)
			((LocalEventListener) iteration.next()).processEvent(event);
	}
}
