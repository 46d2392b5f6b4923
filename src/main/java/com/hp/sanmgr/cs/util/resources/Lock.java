package com.hp.sanmgr.cs.util.resources;

/**
 * A lock on a resource.
 */
public interface Lock
{

	/**
	 * Takes the lock, waiting for it.
	 */
	public void lock() throws FailedLockOperation;

	/**
	 * Releases the lock.
	 */
	public void unlock() throws FailedLockOperation;
}
