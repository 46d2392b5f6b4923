package com.hp.sanmgr.cs.util.resources;

/**
 * Thrown when a lock cannot be taken or released.
 */
public class FailedLockOperation extends Exception
{

	public FailedLockOperation(String message)
	{
		super(message);
	}
}
