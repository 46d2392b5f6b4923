/*
 * Stand-in for JCore's com.hp.jcore.eventserver.LocalEventListener, which no
 * registry serves: a listener to the events of a LocalEventServer. The
 * event mask is not used here: a listener gets every event of its categories.
 */
package com.hp.jcore.eventserver;

/**
 * Receives the events posted on the categories it is added for.
 */
public abstract class LocalEventListener
{
	protected LocalEventListener(long mask)
	{
	}

	/**
	 * Called with each event posted on a category this listener is added for.
	 */
	public abstract void processEvent(SEvent event);
}
