/*
 * Stand-in for Clay's com.hp.clay.util.Transaction, which no registry serves:
 * a task run by a TransactionQueue between reserving and releasing its
 * resources.
 */
package com.hp.clay.util;

/**
 * A task run as a transaction.
 */
public interface Transaction extends Runnable
{

	/**
	 * @return <b>true</b> if the transaction's resources are reserved.
	 */
	public boolean reserve();

	/**
	 * Releases what <code>reserve()</code> reserved.
	 */
	public void release();

	/**
	 * @return <b>true</b> if the work that ran is to be committed.
	 */
	public boolean commitTransaction();
}
