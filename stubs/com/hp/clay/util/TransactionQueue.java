/*
 * Stand-in for Clay's com.hp.clay.util.TransactionQueue, which no registry
 * serves: it runs one Transaction at a time: reserves it (a refused one is
 * not run and completes unsuccessfully), runs it, commits it where it says
 * so, and releases it, refused or not.
 */
package com.hp.clay.util;

/**
 * A <code>TaskQueue</code> of <code>Transaction</code>s run one at a time.
 */
public class TransactionQueue extends TaskQueue
{

	public TransactionQueue(int history, String threadName, long timeout)
	{
		super(1, 1, history, threadName, timeout);
	}

	/**
	 * Reserves, runs and releases the transaction; a refused one is released
	 * too, since its reserve may have taken part of its locks.
	 * 
	 * @return <b>true</b> if it was reserved and commits.
	 */
	protected boolean perform(Runnable task)
	{
		Transaction transaction = (Transaction) task;
		try
		{
			if (!transaction.reserve())
				return false;
			transaction.run();
			return transaction.commitTransaction();
		}
		finally
		{
			transaction.release();
		}
	}
}
