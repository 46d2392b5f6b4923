package com.hp.sanmgr.cs.util;

/**
 * Thrown when a task stops before it has completed its work.
 */
public class AbortedException extends Exception
{

	public AbortedException(String message)
	{
		super(message);
	}

	public AbortedException(Throwable cause)
	{
		super(cause);
	}
}
