/*
 * Stand-in for Clay's com.hp.clay.ModelEventDispatcher, which no registry
 * serves: it keeps the listeners to model changes by class, and the
 * repository's side announces each change to those of the changed object's
 * class and superclasses.
 */
package com.hp.clay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Relays model changes to the listeners added for the changed object's class.
 */
public class ModelEventDispatcher
{
	/** Pairs of a listener and the class it listens for. */
	private static final List listeners = new ArrayList();

	public static synchronized void addListener(
			DelayedModelEventDispatcher listener, Class type)
	{
		listeners.add(new Object[] { listener, type });
	}

	public static synchronized void removeListener(
			DelayedModelEventDispatcher listener, Class type)
	{
		for (Iterator iteration = listeners.iterator(); iteration.hasNext();)
		{
			Object[] entry = (Object[]) iteration.next();
			if (entry[0] == listener && entry[1] == type)
				iteration.remove();
		}
	}

	/**
	 * Announces a change to every listener added for its object's class or a
	 * superclass of it, once to each.
	 */
	public static void announce(ModelEvent event)
	{
		Set receivers = new LinkedHashSet();
		synchronized (ModelEventDispatcher.class)
		{
			for (Iterator iteration = listeners.iterator(); iteration.hasNext();)
			{
				Object[] entry = (Object[]) iteration.next();
				if (((Class) entry[1]).isInstance(event.getObject()))
					receivers.add(entry[0]);
			}
		}
		for (Iterator iteration = receivers.iterator(); iteration.hasNext();)
			((DelayedModelEventDispatcher) iteration.next()).receive(event);
	}
}
