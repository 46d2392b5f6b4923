/*
 * Checks the model key factory's keys and locks, a builder's loading of stored objects, and a
 * content handler's writing of metrics. Each new StorableObject, Host included, is stored in the
 * in-memory repository at construction under a fresh Dbid, so builders and handlers can find it
 * without further setup. Keys are built from descriptors holding a type and an instance.
 */
package com.hp.sanmgr.cs.harvester.util;

import com.hp.clay.Dbid;
import com.hp.clay.StorableAttribute;
import com.hp.clay.StorableObject;
import com.hp.sanmgr.cs.harvester.handlers.AbstractContentHandler;
import com.hp.sanmgr.cs.harvester.modules.SimpleBuilder;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.SimpleLoggingService;
import com.hp.sanmgr.cs.util.resources.FailedLockOperation;
import com.hp.sanmgr.cs.util.resources.KeyDescriptor;
import com.hp.sanmgr.cs.util.resources.Lock;
import com.hp.sanmgr.model.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Model keys and locks, loading stored objects and writing their metrics.
 */
public class ModelKeyFactoryTest
{
	private static final LoggingService LOG = new SimpleLoggingService(false);

	private ModelKeyFactory factory = new ModelKeyFactory();

	/**
	 * Builds a key from a descriptor of a type and a dbid; the dbid may be null.
	 */
	private Object key(Object type, Dbid dbid)
	{
		KeyDescriptor descriptor = new KeyDescriptor();
		descriptor.put(ModelKeyFactory.TYPE, type);
		descriptor.put(ModelKeyFactory.INSTANCE, dbid);
		return factory.getKey(descriptor);
	}

	@Test
	public void keysAreEqualForTheSameTypeAndDbid()
	{
		Object key = key(Host.class, new Dbid(1));
		assertEquals(key, key(Host.class, new Dbid(1)));
		// A key without a dbid is expected to equal one of the same type with a dbid, while
		// another dbid or type makes them differ; a missing type is refused.
		assertEquals(key, key(Host.class, null));
		assertFalse(key.equals(key(Host.class, new Dbid(2))));
		assertFalse(key.equals(key(StorableObject.class, new Dbid(1))));

		try
		{
			key(null, new Dbid(1));
			fail("Made a key without a type.");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void lockIsExclusiveBetweenThreads() throws Exception
	{
		final Lock lock = factory.getLock(new Dbid(1));
		final List seen = Collections.synchronizedList(new ArrayList());
		// Locked twice by this thread; the other thread's unlock is refused and its lock waits
		// until both holds are released, so after one unlock seen still has one entry and "locked"
		// appears only after the second.
		lock.lock();
		lock.lock();
		Thread other = new Thread()
		{
			public void run()
			{
				try
				{
					lock.unlock();
				}
				catch (FailedLockOperation exception)
				{
					seen.add("unlock refused");
				}
				try
				{
					lock.lock();
					seen.add("locked");
					lock.unlock();
				}
				catch (FailedLockOperation exception)
				{
					seen.add(exception);
				}
			}
		};
		other.start();
		Thread.sleep(100);
		assertEquals(Collections.singletonList("unlock refused"), seen);
		lock.unlock();
		Thread.sleep(50);
		assertEquals(1, seen.size());
		lock.unlock();
		other.join(5000);
		assertEquals(2, seen.size());
		assertEquals("locked", seen.get(1));
	}

	@Test
	public void loadsStoredObjectsAndWritesMetrics()
	{
		Host host = new Host("metric-host", "localhost");
		// An empty subclass so load can be called; it returns the stored host for its dbid and
		// refuses a null dbid or that of an object that is not a Host.
		SimpleBuilder builder = new SimpleBuilder(null, null, LOG, "test", 0)
		{
		};
		assertSame(host, builder.load(Host.class, host.getDbid()));
		// Anonymous subclass because the constructor is protected; it is stored under a new dbid
		// like any other object.
		StorableObject other = new StorableObject()
		{
		};
		Dbid[] wrong = { null, other.getDbid() };
		for (int index = 0; index < wrong.length; index++)
			try
			{
				builder.load(Host.class, wrong[index]);
				fail("Loaded " + wrong[index]);
			}
			catch (IllegalArgumentException expected)
			{
			}

		// Instance initializers call the protected writeMetric: the first write creates the
		// attribute with 0.5, the second, given a long, sets the same attribute object to 7.0.
		new AbstractContentHandler(LOG)
		{
			{
				writeMetric(host, "metric.cpu", 0.5);
			}
		};
		StorableAttribute metric = host.getAttribute("metric.cpu");
		assertEquals(0.5, metric.toDouble(), 0.0);
		new AbstractContentHandler(LOG)
		{
			{
				writeMetric(host, "metric.cpu", 7L);
			}
		};
		assertSame(metric, host.getAttribute("metric.cpu"));
		assertEquals(7.0, metric.toDouble(), 0.0);
	}
}
