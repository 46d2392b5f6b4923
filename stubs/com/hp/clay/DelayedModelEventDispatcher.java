/*
 * Stand-in for Clay's com.hp.clay.DelayedModelEventDispatcher, which no
 * registry serves: it collects the model events it receives and relays them
 * on its own thread, each no sooner than minThreshold and no later than
 * maxThreshold ms after it arrived.
 */
package com.hp.clay;

import java.util.ArrayList;
import java.util.List;

/**
 * Delays and batches model events for a listener.
 */
public abstract class DelayedModelEventDispatcher
{
	private String name;
	private long minThreshold;
	private long maxThreshold;
	private List events = new ArrayList();
	private List arrivals = new ArrayList();
	private Thread thread;

	protected DelayedModelEventDispatcher(String aName, long aMinThreshold,
			long aMaxThreshold)
	{
		name = aName;
		minThreshold = aMinThreshold;
		maxThreshold = aMaxThreshold;
	}

	/**
	 * Relays a batch of events, in the order they arrived.
	 * 
	 * @param allEvents
	 *            the <code>ModelEvent</code>s.
	 */
	protected abstract void dispatchEvents(List allEvents);

	/**
	 * Starts relaying events, if not already started.
	 */
	public synchronized void start()
	{
		if (thread == null)
		{
			thread = new Thread(name)
			{
				public void run()
				{
					relay(this);
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Stops relaying events; those not yet relayed are dropped.
	 */
	public synchronized void stop()
	{
		thread = null;
		events.clear();
		arrivals.clear();
		notifyAll();
	}

	synchronized void receive(ModelEvent event)
	{
		if (thread != null)
		{
			events.add(event);
			arrivals.add(Long.valueOf(System.currentTimeMillis()));
			notifyAll();
		}
	}

	private void relay(Thread self)
	{
		List batch = new ArrayList();
		while (true)
		{
			if (!batch.isEmpty())
				dispatchEvents(batch);
			batch = new ArrayList();
			synchronized (this)
			{
				try
				{
					while (thread == self && batch.isEmpty())
					{
						long now = System.currentTimeMillis();
						long wait = 0;
						if (!events.isEmpty())
						{
							long first = arrival(0);
							long last = arrival(events.size() - 1);
							// All once quiet for minThreshold; by
							// maxThreshold, those that have waited
							// minThreshold.
							while (!events.isEmpty()
									&& (now >= last + minThreshold || now >= first
											+ maxThreshold
											&& now >= arrival(0) + minThreshold))
							{
								batch.add(events.remove(0));
								arrivals.remove(0);
							}
							wait = Math.min(last + minThreshold, first
									+ maxThreshold)
									- now;
						}
						if (batch.isEmpty())
							wait(wait);
					}
				}
				catch (InterruptedException exception)
				{
					thread = null;
				}
				if (thread != self)
					return;
			}
		}
	}

	private long arrival(int index)
	{
		return ((Long) arrivals.get(index)).longValue();
	}
}
