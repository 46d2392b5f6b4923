/*
 * Stand-in for JCore's com.hp.jcore.util.ProfileDictionary, which no registry
 * serves: the named settings of a client connection.
 */
package com.hp.jcore.util;

import java.util.HashMap;

/**
 * Named settings of a JCore client.
 */
public class ProfileDictionary extends HashMap
{

	public void setBooleanValue(String name, boolean value)
	{
		put(name, Boolean.valueOf(value));
	}

	public void setIntValue(String name, int value)
	{
		put(name, Integer.valueOf(value));
	}
}
