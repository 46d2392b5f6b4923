package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.Harvester;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.BaseMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.SimpleEventService;
import com.hp.sanmgr.cs.harvester.services.SimpleLoggingService;
import com.hp.sanmgr.cs.harvester.services.SimpleQueuingServiceBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A message monitor in a director delivering its messages to the harvester.
 */
public class MessageMonitorTest
{
	private static final LoggingService LOG = new SimpleLoggingService(false);

	private List received = Collections.synchronizedList(new ArrayList());

	private void awaitMore(int count) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while (received.size() <= count && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue(received.size() > count);
	}

	@Test
	public void deliversOnScheduleUntilShutdown() throws Exception
	{
		MessageMonitor monitor = new MessageMonitor("monitor", new Date(), 20,
				LOG, Collections.singletonList(new BaseMessage(1, "tick")));
		SimpleBuilder builder = new SimpleBuilder(null, null, LOG, "test", 0)
		{
			protected ActionHandler handleMessage(Message message)
			{
				received.add(message.getMessage());
				return null;
			}
		};
		Map directors = new HashMap();
		directors.put("monitor", new BaseDirector(Arrays.asList(new Object[] {
				monitor, builder })));
		Harvester harvester = new Harvester(new SimpleQueuingServiceBridge(1, 1,
				0, "test", 0), LOG, new SimpleEventService(), directors);
		harvester.enable(true);

		awaitMore(1);
		assertEquals("tick", received.get(0));

		monitor.schedule(new Date(System.currentTimeMillis() + 60000), 60000);
		Thread.sleep(100);
		int count = received.size();
		Thread.sleep(150);
		assertEquals(count, received.size());
		monitor.schedule(20);
		awaitMore(count);

		monitor.shutdown();
		Thread.sleep(100);
		count = received.size();
		Thread.sleep(150);
		assertEquals(count, received.size());
		monitor.schedule(new Date(), 20);
		monitor.enable(true);
		awaitMore(count);
		harvester.shutdown();
	}
}
