/*
 * Starts a JCore server framework, registers a listener that counts events on the results
 * category, then starts one harvester component and polls until its management interface reports
 * enabled. It then posts two request events whose messages carry topics 1 and 2. It waits up to
 * ten seconds for two results and shuts the server down. The component's one director pairs a
 * messenger on the requests category with a builder whose content handler adds one result message
 * per request.
 */
package com.hp.sanmgr.cs.harvester.example;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.sanmgr.cs.harvester.AbstractHarvesterComponent;
import com.hp.sanmgr.cs.harvester.HarvesterManagementIF;
import com.hp.sanmgr.cs.harvester.handlers.AbstractContentHandler;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.BaseMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.modules.BaseDirector;
import com.hp.sanmgr.cs.harvester.modules.JCoreMessenger;
import com.hp.sanmgr.cs.harvester.modules.SimpleBuilder;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.QueuingService;
import com.hp.sanmgr.cs.harvester.services.SimpleQueuingServiceBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a JCore server hosting a small harvester component: two messages
 * posted on the component's event category come back as result messages on
 * the event server.
 */
public class HarvesterExample
{
	static final String REQUESTS = "ExampleRequests";
	static final String RESULTS = "ExampleResults";

	public static void main(String[] args) throws Exception
	{
		ServiceDescriptor descriptor = new ServiceDescriptor();
		descriptor.setStringValue("SERVICE_NAME", "ExampleServer");
		descriptor.setStringValue("UniqueID", "example");
		ServerFramework server = new ServerFramework(descriptor);

		// A one-element array lets the anonymous listener increment a count that main later reads.
		// The array is also the monitor used for waiting and notification.
		final int[] results = new int[1];
		LocalEventServer events = (LocalEventServer) server.getComponentMgr()
				.getInterface("EVENT_SERVER");
		events.addListener(RESULTS, new LocalEventListener(0)
		{
			public void processEvent(SEvent event)
			{
				System.out.println("Result: " + event.getPayload());
				// The listener counts and notifies under the same monitor main waits on, so an
				// increment cannot slip in between main's check and its wait.
				synchronized (results)
				{
					results[0]++;
					results.notifyAll();
				}
			}
		});

		ExampleComponent component = new ExampleComponent();
		server.start(Collections.singletonList(component));
		// Polls every 10 ms. The interface is checked for null before the cast, since it may be
		// absent until the framework has started the component. Requests are posted only once it
		// reports enabled.
		while (component.getInterface() == null
				|| !((HarvesterManagementIF) component.getInterface()).isEnabled())
			Thread.sleep(10);

		events.postEvent(new SEvent(REQUESTS, 0, new BaseMessage(REQUESTS, 1,
				"first")));
		events.postEvent(new SEvent(REQUESTS, 0, new BaseMessage(REQUESTS, 2,
				"second")));
		synchronized (results)
		{
			// All waits are bounded by one deadline ten seconds ahead. The remaining time is
			// recomputed on each pass, so a wakeup after 3 s leaves a wait of about 7 s.
			long end = System.currentTimeMillis() + 10000;
			while (results[0] < 2 && System.currentTimeMillis() < end)
				results.wait(end - System.currentTimeMillis());
		}
		server.shutdown();
	}

	/**
	 * A harvester component with one director: a messenger on the requests
	 * category and a builder answering each message with a result.
	 */
	static class ExampleComponent extends AbstractHarvesterComponent
	{
		ExampleComponent()
		{
			super("ExampleHarvester", "Example", "ExampleHarvester", "",
					RESULTS, 0);
		}

		protected Map createDirectors()
		{
			ComponentMgr manager = getComponentManager();
			Map directors = new HashMap();
			directors.put("example", new BaseDirector(Arrays.asList(new Object[] {
					new JCoreMessenger(manager, REQUESTS, 0, getLoggingService()),
					new ResultBuilder(getConnectionService(), getEventService(),
							getLoggingService()) })));
			return directors;
		}

		protected QueuingService createQueuingService(ComponentMgr componentMgr)
		{
			return new SimpleQueuingServiceBridge(1, 2, 0, "Example worker", 0);
		}
	}

	/**
	 * Answers each message with a content action handler whose content
	 * handler adds a result message.
	 */
	static class ResultBuilder extends SimpleBuilder
	{
		ResultBuilder(ConnectionService connectionService,
				EventService eventService, LoggingService loggingService)
		{
			super(connectionService, eventService, loggingService, "example", 0);
		}

		protected ActionHandler handleMessage(final Message message)
		{
			// Each message gets its own handler, and the anonymous content handler captures that
			// message. The result added in end therefore carries the request's topic and text:
			// topic 1 with text first yields a result with topic 1 and text Handled 'first'.
			return getContentActionHandler("Answer " + message.getMessage(), 5,
					Collections.singletonList(new AbstractContentHandler(
							getLoggingService())
					{
						public void end()
						{
							addMessage(new BaseMessage(RESULTS, message
									.getTopic(), "Handled '"
									+ message.getMessage() + "'"));
						}
					}));
		}
	}
}
