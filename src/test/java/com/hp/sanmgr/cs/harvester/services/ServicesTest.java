/*
 * Checks the event service bridge and the logging services against a component manager whose event
 * server is local and whose logger writes into trace. listen records every event of a category
 * into events, and assertEvent compares category, id and the identical payload. Sends are expected
 * to deliver at once, since the event count is checked straight after them.
 */
package com.hp.sanmgr.cs.harvester.services;

import com.hp.clay.Dbid;
import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.logger.LocalLoggerService;
import com.hp.sanmgr.cs.harvester.messages.BaseMessage;
import com.hp.sanmgr.cs.harvester.messages.ErrorMessage;
import com.hp.sanmgr.cs.mm.EarEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The event and logging services over the server's event server and logger.
 */
public class ServicesTest
{
	private LocalEventServer eventServer = new LocalEventServer();
	private ByteArrayOutputStream trace = new ByteArrayOutputStream();
	/**
	 * Autoflush makes each traced line visible to trace.toString at once.
	 */
	private ComponentMgr manager = new ComponentMgr(null, eventServer,
			new LocalLoggerService(new PrintStream(trace, true)));
	private List events = new ArrayList();

	private void listen(String category)
	{
		eventServer.addListener(category, new LocalEventListener(0)
		{
			public void processEvent(SEvent event)
			{
				events.add(event);
			}
		});
	}

	private void assertEvent(int index, String category, long id, Object payload)
	{
		SEvent event = (SEvent) events.get(index);
		assertEquals(category, event.getCategory());
		assertEquals(id, event.getId());
		assertSame(payload, event.getPayload());
	}

	@Test
	public void eventServiceBridgePostsMessagesAndObjects()
	{
		listen("bridge");
		listen("messages");
		listen("Capacity");
		// "bridge" and 9 are the category and id used when a message gives none.
		EventService service = new EventServiceBridge(manager, "bridge", 9);

		BaseMessage message = new BaseMessage("messages", 3, "own category");
		service.sendMessage(message);
		BaseMessage uncategorized = new BaseMessage(4, "no category");
		service.sendMessage(uncategorized);
		service.sendMessage("plain");
		ErrorMessage error = new ErrorMessage("DiskFull", ErrorMessage.MAJOR,
				new Dbid(5), new Date(0));
		error.setValue("disk", "d1");
		service.sendMessage(error);

		// A message with its own category keeps it and its id; one without goes to "bridge" with
		// its id; a plain object also takes id 9; the error goes out as its event under "Capacity"
		// with id 0x1000, the same object toEvent returns on each call.
		assertEquals(4, events.size());
		assertEvent(0, "messages", 3, message);
		assertEvent(1, "bridge", 4, uncategorized);
		assertEvent(2, "bridge", 9, "plain");
		assertEvent(3, "Capacity", 0x1000, error.toEvent());
		assertTrue(error.toEvent() instanceof EarEvent);
		String text = error.toEvent().toString();
		assertTrue(text, text.indexOf("DiskFull") >= 0
				&& text.indexOf("disk=d1") >= 0 && text.indexOf("Dbid:5") >= 0);
	}

	@Test
	public void loggingServicesWriteThroughTheTracer()
	{
		// named wraps text in "<" and ">"; buffered keeps those wrapped lines and stack traces
		// while passing them on to the bridge, whose trace lines read "Bridge [level] <text>".
		BufferedLoggingService buffered = new BufferedLoggingService(
				new LoggingServiceBridge(manager, "test", "Bridge", ""));
		LoggingService named = new NamedLoggingService(buffered, "<", ">");

		named.log(3, "plain");
		named.log(4, "failed", new IllegalStateException("cause"));

		String traced = trace.toString();
		assertTrue(traced, traced.startsWith("Bridge [3] <plain>"));
		assertTrue(traced, traced.indexOf("Bridge [4] <failed>") >= 0);
		assertTrue(traced, traced.indexOf("IllegalStateException: cause") >= 0);
		String kept = buffered.getBuffer();
		assertTrue(kept, kept.startsWith("<plain>\n<failed>\n"));
		assertTrue(kept, kept.indexOf("IllegalStateException: cause") >= 0);
		buffered.clearBuffer();
		assertEquals("", buffered.getBuffer());
	}
}
