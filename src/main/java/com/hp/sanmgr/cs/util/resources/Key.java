package com.hp.sanmgr.cs.util.resources;

/**
 * Names a resource to be locked: the type of its key factory and the
 * resource.
 */
public interface Key
{

	/**
	 * The type of the key factory that made this key.
	 */
	public String getType();

	public Object getResource();
}
