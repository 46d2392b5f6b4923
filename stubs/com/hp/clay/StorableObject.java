/*
 * Stand-in for Clay's com.hp.clay.StorableObject, which no registry serves:
 * an object of an in-memory repository. Each object is stored when it is
 * made, under a new Dbid, and holds named attributes.
 */
package com.hp.clay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stored model object.
 */
public class StorableObject
{
	private static final Map repository = new LinkedHashMap();
	private static long lastId = 0;

	private final Dbid dbid;
	private Map attributes = new HashMap();

	/**
	 * Stores a new object under a new <code>Dbid</code>.
	 */
	protected StorableObject()
	{
		synchronized (repository)
		{
			dbid = new Dbid(++lastId);
			repository.put(dbid, this);
		}
	}

	/**
	 * @return the stored object with that id, or <b>null</b>.
	 */
	public static StorableObject load(Dbid aDbid)
	{
		synchronized (repository)
		{
			return (StorableObject) repository.get(aDbid);
		}
	}

	/**
	 * @return the stored objects of the given class.
	 */
	public static List loadAll(Class type)
	{
		List objects = new ArrayList();
		synchronized (repository)
		{
			for (Iterator iteration = repository.values().iterator(); iteration
					.hasNext();)
			{
				Object object = iteration.next();
				if (type.isInstance(object))
					objects.add(object);
			}
		}
		return objects;
	}

	public Dbid getDbid()
	{
		return dbid;
	}

	public synchronized void addAttribute(StorableAttribute attribute)
	{
		attributes.put(attribute.getName(), attribute);
	}

	/**
	 * @return the attribute with that name, or <b>null</b>.
	 */
	public synchronized StorableAttribute getAttribute(String name)
	{
		return (StorableAttribute) attributes.get(name);
	}

	public String toString()
	{
		return getClass().getName() + "[" + dbid + "]";
	}
}
