package com.hp.sanmgr.cs.util.resources;

/**
 * The base of the factories that make the keys and locks of resources.
 */
public abstract class KeyFactoryAdapter
{

	/**
	 * @return the key the descriptor describes.
	 */
	public abstract Key getKey(KeyDescriptor descriptor)
			throws IllegalArgumentException;

	/**
	 * @return a lock for the resource.
	 */
	public abstract Lock getLock(Object resource)
			throws IllegalArgumentException;
}
