package com.hp.sanmgr.cs.util;

/**
 * A boolean value that can be changed and shared.
 */
public class MutableBoolean
{
	private volatile boolean value;

	public MutableBoolean(boolean aValue)
	{
		value = aValue;
	}

	public boolean get()
	{
		return value;
	}

	public void set(boolean aValue)
	{
		value = aValue;
	}
}
