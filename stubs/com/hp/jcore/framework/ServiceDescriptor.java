/*
 * Stand-in for JCore's com.hp.jcore.framework.ServiceDescriptor, which no
 * registry serves: the named strings that describe a service, such as its
 * "SERVICE_NAME", "SERVER_HOST" and "UniqueID".
 */
package com.hp.jcore.framework;

import java.util.HashMap;

/**
 * Named strings that describe a JCore service.
 */
public class ServiceDescriptor extends HashMap
{

	public String getStringValue(String name)
	{
		return (String) get(name);
	}

	public void setStringValue(String name, String value)
	{
		put(name, value);
	}
}
