/*
 * Stand-in for Clay's com.hp.clay.Dbid, which no registry serves: the id of a
 * stored object.
 */
package com.hp.clay;

import java.io.Serializable;

/**
 * The id of an object in the repository.
 */
public class Dbid implements Serializable
{
	private final long id;

	public Dbid(long anId)
	{
		id = anId;
	}

	public boolean equals(Object other)
	{
		return other instanceof Dbid && ((Dbid) other).id == id;
	}

	public int hashCode()
	{
		return (int) (id ^ (id >>> 32));
	}

	public String toString()
	{
		return "Dbid:" + id;
	}
}
