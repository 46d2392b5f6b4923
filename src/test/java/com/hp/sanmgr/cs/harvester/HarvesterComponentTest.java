/*
 * Starts a real server hosting a TestHarvesterComponent before each test and shuts it down after
 * each one. Tests post messages as events whose category is a director's name, and Recorder
 * listeners collect the payloads that come back on the results or error category. The tests cover
 * lifecycle, failed initialization, error reporting, dropping of equal handlers, enabling per
 * director and remote management through the RMI stub.
 */
package com.hp.sanmgr.cs.harvester;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ServerFramework;
import com.hp.sanmgr.cs.harvester.TestHarvesterComponent.Recorder;
import com.hp.sanmgr.cs.harvester.messages.BaseMessage;
import com.hp.sanmgr.cs.harvester.messages.FailedHandleMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.SimpleConnectionService;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A harvester component started by its server, handling messages end to end.
 */
public class HarvesterComponentTest
{
	private TestHarvesterComponent component;
	private ServerFramework server;
	private LocalEventServer events;
	private Recorder results;

	@Before
	public void start() throws Exception
	{
		component = new TestHarvesterComponent();
		// serve returns only once the harvester exists and is enabled, so every test starts with a
		// working harvester.
		server = TestHarvesterComponent.serve("HarvesterServer", component);
		events = (LocalEventServer) server.getComponentMgr().getInterface(
				"EVENT_SERVER");
		// The recorder is registered before anything is posted, so no result event can arrive
		// unseen.
		results = new Recorder(events, TestHarvesterComponent.RESULTS);
	}

	@After
	public void stop()
	{
		server.shutdown();
	}

	private void post(String category, String text)
	{
		// The category chooses the director that answers, and the topic 7 is carried into the
		// result message, which handlesMessagesIntoResultsAndErrors checks.
		events.postEvent(new SEvent(category, 0, new BaseMessage(category, 7,
				text)));
	}

	@Test
	public void startsEnabledAndShutsDown() throws Exception
	{
		HarvesterManagementIF management = (HarvesterManagementIF) server
				.getComponentMgr().getInterface(TestHarvesterComponent.NAME);
		assertTrue(management.isEnabled());
		assertTrue(component.getHarvester().isEnabled("first"));

		// Once the server is shut down, the management interface reports disabled, and
		// enable(true) no longer turns it back on.
		server.shutdown();
		assertFalse(management.isEnabled());
		management.enable(true);
		assertFalse(management.isEnabled());
	}

	@Test
	public void shutsDownAfterFailedInitialization() throws Exception
	{
		final CountDownLatch failed = new CountDownLatch(1);
		// The overridden createDirectors throws, so initialization fails after it reaches director
		// creation; the latch shows that point was reached, and shutdown must still succeed
		// afterwards.
		TestHarvesterComponent broken = new TestHarvesterComponent()
		{
			protected Map createDirectors()
			{
				failed.countDown();
				throw new IllegalStateException("No directors.");
			}
		};
		broken.initialize(new ComponentInfo(), server.getComponentMgr());
		assertTrue(failed.await(5, TimeUnit.SECONDS));
		broken.shutdown();
	}

	@Test
	public void handlesMessagesIntoResultsAndErrors() throws Exception
	{
		post("first", "hello");
		// The result text is "Handled 'hello' by first", which holds the awaited part.
		BaseMessage result = (BaseMessage) results.await("'hello' by first");
		assertEquals(7, result.getTopic());

		Recorder errors = new Recorder(events,
				FailedHandleMessage.DEFAULT_CATEGORY);
		// "fail" makes the builder throw, and the harvester then reports a FailedHandleMessage
		// that holds the original message.
		post("first", "fail");
		FailedHandleMessage failed = (FailedHandleMessage) errors
				.await(Harvester.UNHANDLED_MESSAGE);
		assertEquals(Harvester.UNHANDLED_MESSAGE, failed.getMessage());
		assertEquals("fail", failed.getFailedMessage().getMessage());
	}

	@Test
	public void disabledHarvesterDropsMessages() throws Exception
	{
		Harvester harvester = component.getHarvester();
		harvester.enable(false);
		// A message handled while the harvester is disabled is dropped rather than kept for later.
		harvester.handle(new BaseMessage("first", 1, "dropped"));
		harvester.enable(true);
		harvester.handle(new BaseMessage("first", 1, "kept"));

		// "kept" is awaited first, and the pause gives any late handling of "dropped" time to show
		// before checking that it is absent.
		results.await("'kept' by first");
		Thread.sleep(100);
		assertTrue(results.find("dropped").isEmpty());
	}

	@Test
	public void equalHandlerIsNotQueuedTwice() throws Exception
	{
		// The second "block" equals the first, which is still held at the gate, so no second
		// handler is queued for it; "probe" shows the harvester went on handling messages
		// meanwhile.
		post("first", "block");
		post("first", "block");
		post("first", "probe");
		results.await("'probe' by first");
		results.await("'probe' by second");

		// One blocked handler for each director, though each got two messages.
		assertEquals(2, component.getHarvester().getHandlers().size());
		// Opening the gate lets the held handler end, and only one "block" result may then appear.
		component.gate.countDown();
		results.await("'block' by first");
		Thread.sleep(100);
		assertEquals(1, results.find("'block' by first").size());
	}

	@Test
	public void enablesDirectorsByName() throws Exception
	{
		Harvester harvester = component.getHarvester();
		// With "first" disabled its messages are dropped, while "second" still answers.
		harvester.enable("first", false);
		assertFalse(harvester.isEnabled("first"));
		post("first", "one");
		post("second", "two");

		results.await("'two' by second");
		Thread.sleep(100);
		assertTrue(results.find("'one'").isEmpty());

		// Both enable and isEnabled reject a director name the harvester does not know.
		try
		{
			harvester.enable("unknown", true);
			fail("Enabled an unknown director.");
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			harvester.isEnabled("unknown");
			fail("Read an unknown director.");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void isManagedRemotely() throws Exception
	{
		// Looks the component up through the server by service name; the exact stub class shows
		// calls go over RMI.
		ConnectionService client = new SimpleConnectionService(null).contact(
				"localhost", "HarvesterServer", 5000);
		Object found = client.find(TestHarvesterComponent.NAME);
		assertSame(HarvesterManagement_Stub.class, found.getClass());
		HarvesterManagement_Stub management = (HarvesterManagement_Stub) found;

		// Disabling through the stub reaches the harvester inside the component.
		management.enable(false);
		assertFalse(management.isEnabled());
		assertFalse(component.getHarvester().isEnabled());
		management.enable(true);
		assertTrue(management.isEnabled());

		Message message = new BaseMessage("second", 3, "remote");
		management.handle(message);
		results.await("'remote' by second");

		// A remote shutdown leaves the component disabled; the server itself is still shut down in
		// stop.
		management.shutdown();
		assertFalse(management.isEnabled());
		client.close();
	}
}
