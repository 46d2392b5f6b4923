/*
 * Drives three kinds of harvester module, an event messenger, a model-change messenger and a timed
 * message monitor, and checks which messages reach the builder. Each test wraps its module with
 * harvester(module), whose one director pairs the module with a builder that appends each
 * message's payload to the shared received list. Delivery runs on other threads, so checks poll
 * that list with timeouts through awaitReceived or awaitMore instead of reading it at once. JUnit
 * makes a new instance per test, so received starts empty in each.
 */
package com.hp.sanmgr.cs.harvester.modules;

import com.hp.clay.ModelEvent;
import com.hp.clay.ModelEventDispatcher;
import com.hp.clay.RepositoryEvent;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.sanmgr.cs.harvester.Harvester;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.BaseMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.SimpleEventService;
import com.hp.sanmgr.cs.harvester.services.SimpleLoggingService;
import com.hp.sanmgr.cs.harvester.services.SimpleQueuingServiceBridge;
import com.hp.sanmgr.model.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Messengers and monitors bringing JCore events, model changes and timed
 * messages to the harvester.
 */
public class ModulesTest
{
	private static final LoggingService LOG = new SimpleLoggingService(false);
	/**
	 * A host update counts as relevant only when its changed fields include this name, as the
	 * update cases in relevanceFollowsTypesAndFlags show.
	 */
	private static final List FIELDS = Collections.singletonList("networkName");
	/**
	 * Attribute creates and updates count only for names starting with a listed prefix:
	 * "metric.cpu" matches, "status" does not.
	 */
	private static final List PREFIXES = Collections.singletonList("metric.");

	private List received = Collections.synchronizedList(new ArrayList());

	/**
	 * @return a harvester whose director holds the messenger and a builder
	 *         recording the messages it gets, beside the module.
	 */
	private Harvester harvester(Module module)
	{
		// Records the payload of each message it is handed and returns no handler.
		SimpleBuilder builder = new SimpleBuilder(null, null, LOG, "test", 0)
		{
			protected ActionHandler handleMessage(Message message)
			{
				received.add(message.getMessage());
				return null;
			}
		};
		Map directors = new HashMap();
		directors.put("messenger", new BaseDirector(Arrays.asList(new Object[] {
				module, builder })));
		Harvester harvester = new Harvester(new SimpleQueuingServiceBridge(1, 1,
				0, "test", 0), LOG, new SimpleEventService(), directors);
		harvester.enable(true);
		return harvester;
	}

	private void awaitReceived(List expected) throws InterruptedException
	{
		// Waits at most 5 s for the expected count, then 50 ms more so a late extra message still
		// fails the exact comparison, e.g. ["one", "other"] against ["one"].
		long end = System.currentTimeMillis() + 5000;
		while (received.size() < expected.size()
				&& System.currentTimeMillis() < end)
			Thread.sleep(10);
		Thread.sleep(50);
		assertEquals(expected, received);
	}

	@Test
	public void jcoreMessengerRelaysMessagesOfItsCategory() throws Exception
	{
		LocalEventServer events = new LocalEventServer();
		JCoreMessenger messenger = new JCoreMessenger(new ComponentMgr(null,
				events, null), "requests", 0, LOG);
		Harvester harvester = harvester(messenger);

		// Only the first post should be relayed: the second has another category and the third
		// carries a plain string, not a message.
		events.postEvent(new SEvent("requests", 0, new BaseMessage(1, "one")));
		events.postEvent(new SEvent("other", 0, new BaseMessage(1, "other")));
		events.postEvent(new SEvent("requests", 0, "no message"));
		awaitReceived(Collections.singletonList("one"));

		// Neither an event posted while the harvester is disabled nor one after the messenger's
		// shutdown may arrive, so the list stays ["one"].
		harvester.enable(false);
		events.postEvent(new SEvent("requests", 0, new BaseMessage(1, "disabled")));
		harvester.enable(true);
		messenger.shutdown();
		events.postEvent(new SEvent("requests", 0, new BaseMessage(1, "shut")));
		awaitReceived(Collections.singletonList("one"));
	}

	/**
	 * Sends a message for each relevant change of a host: object create and
	 * update of its network name, attribute update and delete.
	 */
	private static class HostMessenger extends ModelMessenger
	{
		HostMessenger()
		{
			// Arguments 100 and 300 are thresholds in ms; the test below expects the first batch
			// no sooner than 100 ms after announcing.
			super(Collections.singletonList(Host.class), "hosts", 100, 300);
		}

		protected void dispatchEvents(List events)
		{
			for (Iterator iteration = events.iterator(); iteration.hasNext();)
			{
				ModelEvent event = (ModelEvent) iteration.next();
				// Relays object creates and networkName updates, and attribute deletes and updates
				// of "metric." names, by the flag order that relevanceFollowsTypesAndFlags pins
				// down.
				if (isRelevantObject(event, Host.class, true, false, FIELDS)
						|| isRelevantAttribute(event, Host.class, false, true,
								true, PREFIXES))
					sendMessage(new BaseMessage(1, "change "
							+ event.getEvent().getType()));
			}
		}
	}

	/**
	 * Type uses the repository bits: 1, 2 and 4 for object create, update and delete; 0x10, 0x20
	 * and 0x40 for attribute create, update and delete.
	 */
	private static ModelEvent event(long type, String attribute, List fields,
			Object object)
	{
		return new ModelEvent(new RepositoryEvent(type, attribute, fields),
				object);
	}

	@Test
	public void modelMessengerRelaysRelevantChangesAfterItsThreshold()
			throws Exception
	{
		HostMessenger messenger = new HostMessenger();
		Harvester harvester = harvester(messenger);
		Host host = new Host("messenger-host", "localhost");

		long start = System.currentTimeMillis();
		// The create becomes "change 1" and the metric update 0x20 becomes "change 32"; the object
		// delete and the string, which is not a Host, are expected to be dropped.
		ModelEventDispatcher.announce(event(1, null, null, host));
		ModelEventDispatcher.announce(event(4, null, null, host));
		ModelEventDispatcher.announce(event(0x20, "metric.cpu", null, host));
		ModelEventDispatcher.announce(event(1, null, null, "not a host"));
		awaitReceived(Arrays.asList(new Object[] { "change 1", "change 32" }));
		assertTrue(System.currentTimeMillis() - start >= 100);

		// Once disabled, a create announced and given the 300 ms upper threshold must not add to
		// the two messages.
		harvester.enable(false);
		ModelEventDispatcher.announce(event(1, null, null, host));
		Thread.sleep(300);
		assertEquals(2, received.size());
	}

	@Test
	public void relevanceFollowsTypesAndFlags()
	{
		HostMessenger messenger = new HostMessenger();
		Host host = new Host("relevance-host", "localhost");

		// The first flag admits object creates, the second deletes, and an update counts by its
		// changed fields alone, whatever the flags.
		assertTrue(messenger.isRelevantObject(event(1, null, null, host),
				Host.class, true, false, FIELDS));
		assertFalse(messenger.isRelevantObject(event(1, null, null, host),
				Host.class, false, true, FIELDS));
		assertTrue(messenger.isRelevantObject(event(4, null, null, host),
				Host.class, false, true, FIELDS));
		assertTrue(messenger.isRelevantObject(event(2, null, FIELDS, host),
				Host.class, false, false, FIELDS));
		assertFalse(messenger.isRelevantObject(event(2, null, Collections
				.singletonList("other"), host), Host.class, true, true, FIELDS));
		assertFalse(messenger.isRelevantObject(event(1, null, null, "other"),
				Host.class, true, true, FIELDS));

		// Flags admit attribute create, delete and update in that order; creates and updates must
		// match a prefix, while the delete of "status" counts without one.
		assertTrue(messenger.isRelevantAttribute(event(0x10, "metric.cpu", null,
				host), Host.class, true, false, false, PREFIXES));
		assertFalse(messenger.isRelevantAttribute(event(0x10, "metric.cpu", null,
				host), Host.class, false, true, true, PREFIXES));
		assertTrue(messenger.isRelevantAttribute(event(0x20, "metric.cpu", null,
				host), Host.class, false, false, true, PREFIXES));
		assertFalse(messenger.isRelevantAttribute(event(0x20, "status", null,
				host), Host.class, true, true, true, PREFIXES));
		assertTrue(messenger.isRelevantAttribute(event(0x40, "status", null,
				host), Host.class, false, true, false, PREFIXES));
		assertFalse(messenger.isRelevantAttribute(event(0x40, "metric.cpu",
				null, host), Host.class, true, false, true, PREFIXES));
	}

	private void awaitMore(int count) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while (received.size() <= count && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue(received.size() > count);
	}

	@Test
	public void messageMonitorDeliversOnScheduleUntilShutdown() throws Exception
	{
		// Starts now and repeats "tick" every 20 ms; awaitMore(1) waits for at least two.
		MessageMonitor monitor = new MessageMonitor("monitor", new Date(), 20,
				LOG, Collections.singletonList(new BaseMessage(1, "tick")));
		Harvester harvester = harvester(monitor);

		awaitMore(1);
		assertEquals("tick", received.get(0));

		// Moving the start a minute ahead stops ticks; the 100 ms sleep lets one already under way
		// land before counting, and the next 150 ms must add none.
		monitor.schedule(new Date(System.currentTimeMillis() + 60000), 60000);
		Thread.sleep(100);
		int count = received.size();
		Thread.sleep(150);
		assertEquals(count, received.size());
		monitor.schedule(20);
		awaitMore(count);

		// After shutdown, neither rescheduling nor enabling brings the monitor back.
		monitor.shutdown();
		Thread.sleep(100);
		count = received.size();
		monitor.schedule(new Date(), 20);
		monitor.enable(true);
		Thread.sleep(150);
		assertEquals(count, received.size());
		harvester.shutdown();
	}
}
