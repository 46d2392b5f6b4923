/*
 * Stand-in for JCore's com.hp.jcore.eventserver.LocalEventListener, which no
 * registry serves: a listener to the events of a LocalEventServer.
 */
package com.hp.jcore.eventserver;

/**
 * Receives the events posted on the categories it is added for.
 */
public abstract class LocalEventListener
{
	/** The event mask given by the listener. */
	protected final long mask;

	protected LocalEventListener(long aMask)
	{
		mask = aMask;
	}

	/**
	 * Called with each event posted on a category this listener is added for.
	 */
	public abstract void processEvent(SEvent event);
}
