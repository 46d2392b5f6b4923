package com.hp.sanmgr.cs.util.resources;

/**
 * A <code>Lock</code> held by one thread at a time; its holder may take it
 * again, and must release it as often.
 */
public class ThreadAwareReadWriteLock implements Lock
{
	private Thread holder;
	private int holds = 0;

	public synchronized void lock() throws FailedLockOperation
	{
		Thread current = Thread.currentThread();
		try
		{
			while (holder != null && holder != current)
				wait();
		}
		catch (InterruptedException exception)
		{
			throw new FailedLockOperation("Interrupted while waiting for lock.");
		}
		holder = current;
		holds++;
	}

	public synchronized void unlock() throws FailedLockOperation
	{
		if (holder != Thread.currentThread())
			throw new FailedLockOperation("Lock not held by '"
					+ Thread.currentThread().getName() + "'.");
		if (--holds == 0)
		{
			holder = null;
			notifyAll();
		}
	}
}
