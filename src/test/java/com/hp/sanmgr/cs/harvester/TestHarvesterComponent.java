package com.hp.sanmgr.cs.harvester;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.ServiceManager;
import com.hp.sanmgr.cs.harvester.handlers.AbstractContentHandler;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.BaseMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.modules.BaseDirector;
import com.hp.sanmgr.cs.harvester.modules.JCoreMessenger;
import com.hp.sanmgr.cs.harvester.modules.SimpleBuilder;
import com.hp.sanmgr.cs.harvester.services.QueuingService;
import com.hp.sanmgr.cs.harvester.services.SimpleQueuingServiceBridge;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.fail;

/**
 * A harvester component for tests, with two directors, "first" and "second",
 * each listening on the event category of its name. Each message gets a
 * handler whose result message, "Handled 'text' by name", goes out on RESULTS;
 * a message "fail" makes the builder throw, and one "block" holds its handler
 * until <code>gate</code> opens.
 */
public class TestHarvesterComponent extends AbstractHarvesterComponent
{
	public static final String NAME = "TestHarvester";
	public static final String RESULTS = "TestResults";

	/**
	 * A latch opens once: one countDown frees every handler waiting on it, and it never closes
	 * again.
	 */
	public final CountDownLatch gate = new CountDownLatch(1);

	public TestHarvesterComponent()
	{
		super(NAME, "Test", NAME, "", RESULTS, 0);
	}

	/**
	 * Starts a server named <code>serviceName</code>, on a free registry
	 * port, hosting the component, and waits until its harvester is enabled.
	 */
	public static ServerFramework serve(String serviceName,
			TestHarvesterComponent component) throws Exception
	{
		// Port 0 lets the system pick a free port; the socket is closed so the registry can bind
		// that port.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty(ServiceManager.REGISTRY_PORT, String.valueOf(socket
				.getLocalPort()));
		socket.close();

		ServiceDescriptor descriptor = new ServiceDescriptor();
		descriptor.setStringValue("SERVICE_NAME", serviceName);
		// Derived from the service name, e.g. "HarvesterServer-id".
		descriptor.setStringValue("UniqueID", serviceName + "-id");
		ServerFramework server = new ServerFramework(descriptor);
		server.start(Collections.singletonList(component));
		// Polls every 10 ms for up to 5 s; getHarvester is null until the component has built it.
		long end = System.currentTimeMillis() + 5000;
		while (component.getHarvester() == null
				|| !component.getHarvester().isEnabled())
		{
			if (System.currentTimeMillis() > end)
				fail("Harvester not enabled.");
			Thread.sleep(10);
		}
		return server;
	}

	protected Map createDirectors()
	{
		Map directors = new HashMap();
		directors.put("first", createDirector("first"));
		directors.put("second", createDirector("second"));
		return directors;
	}

	private BaseDirector createDirector(final String name)
	{
		ComponentMgr manager = getComponentManager();
		SimpleBuilder builder = new SimpleBuilder(getConnectionService(),
				getEventService(), getLoggingService(), "test", 0)
		{
			protected ActionHandler handleMessage(final Message message)
			{
				// The throw from the builder is meant to come out as a FailedHandleMessage on the
				// error category.
				if (message.getMessage().equals("fail"))
					throw new IllegalArgumentException("Builder failed.");
				// Two messages with the same text on one director give handlers with the same name
				// and priority 5, e.g. "Answer block by first"; the component test expects such a
				// pair to be queued once.
				return getContentActionHandler("Answer " + message.getMessage()
						+ " by " + name, 5, Collections
						.singletonList(new AbstractContentHandler(
								getLoggingService())
						{
							public void end()
							{
								if (message.getMessage().equals("block"))
									try
									{
										// Holds this handler until the gate opens; an interrupt
										// returns without a result message.
										gate.await();
									}
									catch (InterruptedException exception)
									{
										return;
									}
								// For example "Handled 'hello' by first", with the request's
								// topic.
								addMessage(new BaseMessage(RESULTS, message
										.getTopic(), "Handled '"
										+ message.getMessage() + "' by " + name));
							}
						}));
			}
		};
		// The messenger listens on the director's name as its event category; the builder turns
		// each message into a handler.
		return new BaseDirector(Arrays.asList(new Object[] {
				new JCoreMessenger(manager, name, 0, getLoggingService()),
				builder }));
	}

	protected QueuingService createQueuingService(ComponentMgr componentMgr)
	{
		return new SimpleQueuingServiceBridge(1, 4, 0, "Test worker", 0);
	}

	/**
	 * Records the payloads of the events of one category.
	 */
	public static class Recorder extends LocalEventListener
	{
		private List payloads = new ArrayList();

		public Recorder(LocalEventServer server, String category)
		{
			super(0);
			server.addListener(category, this);
		}

		public synchronized void processEvent(SEvent event)
		{
			payloads.add(event.getPayload());
			// Wakes any await waiting on this monitor.
			notifyAll();
		}

		/**
		 * @return the payloads whose text holds <code>text</code>.
		 */
		public synchronized List find(String text)
		{
			List found = new ArrayList();
			for (Iterator iteration = payloads.iterator(); iteration.hasNext();)
			{
				Object payload = iteration.next();
				// A substring match on the payload's text; String.valueOf makes a null payload
				// read as "null".
				if (String.valueOf(payload).indexOf(text) >= 0)
					found.add(payload);
			}
			return found;
		}

		/**
		 * Waits up to five seconds for a payload whose text holds
		 * <code>text</code>.
		 */
		public synchronized Object await(String text)
				throws InterruptedException
		{
			long end = System.currentTimeMillis() + 5000;
			while (find(text).isEmpty())
			{
				if (System.currentTimeMillis() > end)
					fail("No event with '" + text + "' in " + payloads);
				// wait releases the monitor so processEvent can add payloads; the 50 ms bound also
				// lets the deadline be rechecked.
				wait(50);
			}
			// The earliest matching payload in arrival order.
			return find(text).get(0);
		}
	}
}
