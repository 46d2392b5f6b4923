package com.hp.sanmgr.cs.harvester;

import com.hp.clay.util.TaskListenerAdapter;
import com.hp.clay.util.TaskedThread;
import com.hp.jcore.util.ObjectQueue;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.FailedHandleMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.modules.Director;
import com.hp.sanmgr.cs.harvester.modules.MessageHandler;
import com.hp.sanmgr.cs.harvester.modules.Module;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.QueuingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Harvester instances are controllers for interacting with other service
 * entities in order to determine what <code>Handler</code> instances are needed
 * to process <code>Message</code>s received from other service components
 * within a server. This class dispatches queued messages to the Director
 * objects interested in them.
 * <p>
 * This class is also responsible for the Harvester level queue of Action
 * Handlers. If creating the Action Handlers for a message fails, an
 * UnhandledMessageError is sent through the <code>EventService</code>.
 */
public class Harvester implements MessageHandler
{

	/** Error description for sending a message when the handling of a message encounters a problem. */
	public final static String UNHANDLED_MESSAGE = "UnhandledMessageError";

	public static final long TOPIC = 0;

	/** Default size of the queue. */
	public static final int DEFAULT_QUEUE_SIZE = 200;

	/** The maximum size of the queued messages. */
	public final static int MAX_QUEUE_SIZE = 10000;

	/** The name of the message queue processor for this <code>Harvester</code> object. */
	private final static String QUEUE_NAME = "Harvester Message Queue Processor";

	/**
	 * The <code>QueuingService</code> instance servicing this Harvester
	 * object.
	 */
	private QueuingService queuingService;

	/** The incoming <code>ObjectQueue</code> message queue. */
	private ObjectQueue queue;

	/**
	 * The <code>QueueHandler</code> thread responsible for taking messages off
	 * the message queue and dispatching them to the proper handlers.
	 */
	private QueueHandler queueHandler;

	/** If <b>true</b> messages in the queue are processed. */
	private volatile boolean enabled = false;

	/**
	 * If <b>true</b> this <code>Harvester</code> object is shutdown and can no
	 * longer receive notifications.
	 */
	private volatile boolean shutdown = false;

	/**
	 * A <code>Map</code> of the <code>Director</code>s used by this
	 * <code>Harvester</code> object.
	 */
	private Map directors;

	/**
	 * The <code>TaskListener</code>s notified of <code>Handler</code> state.
	 */
	private Collection listeners;

	/** The <code>LoggingService</code> for this server. */
	private LoggingService loggingService;

	/** The <code>Harvester</code>'s instance of the <code>EventService</code>. */
	private EventService eventService;

	/**
	 * The <code>Handler</code>s being processed by this object hierarchy.
	 * Access is synchronized on this <code>Set</code>.
	 */
	private Set handlers;

	/**
	 * Creates a <code>Harvester</code> instance used to process messages in an
	 * encapsulated manner. Messages received by the <code>Harvester</code> are
	 * asynchronously dispatched among peer <code>Director</code> instances to
	 * be processed .
	 * 
	 * @param aQueuingService
	 *            the <code>QueuingService</code> for the new
	 *            <code>Harvester</code> instance.
	 * @param aLoggingService
	 *            the <code>LoggingService</code> for the new
	 *            <code>Harvester</code> instance.
	 * @param anEventService
	 *            the <code>EventService</code> for the new
	 *            <code>Harvester</code> instance.
	 * @param allDirectors
	 *            the mapping of <code>Director</code>s for the new
	 *            <code>Harvester</code> instance.
	 */
	public Harvester(QueuingService aQueuingService,
			LoggingService aLoggingService, EventService anEventService,
			Map allDirectors)
	{

		this.queuingService = aQueuingService;
		// The map is copied, so later changes to the caller's map do not add or remove directors.
		// Each director is pointed back at this harvester.
		this.directors = new HashMap(allDirectors);
		for (Iterator iteration = directors.values().iterator(); iteration
				.hasNext();)
			((Director) iteration.next()).setMessageHandler(this);

		this.loggingService = aLoggingService;
		this.eventService = anEventService;
		handlers = new HashSet();
		queue = new ObjectQueue();
		// Order is QueueListener first, then UnhandledMessageListener. Both are appended to every
		// handler's own listeners in addHandler.
		listeners = new ArrayList(2);
		listeners.add(new QueueListener(this));
		listeners.add(new UnhandledMessageListener(this));
		// The queue thread starts here, but enabled is false, so handle() discards everything
		// until enable(true) is called.
		queueHandler = new QueueHandler(this);
		queueHandler.start();
	}

	/**
	 * Adds a new <code>Handler</code> to the list of handlers being processed
	 * by the <code>QueuingService</code>.
	 * 
	 * @param handler
	 *            the input parameter.
	 */
	private void addHandler(ActionHandler handler)
	{

		// A handler equal to one already running is skipped and only logged. A handler is recorded
		// only if the queuing service accepts it.
		synchronized (handlers)
		{
			if (!handlers.contains(handler))
			{
				List handlerListeners = handler.getListeners();
				// This adds to the handler's own listener list, which then receives both Harvester
				// listeners.
				handlerListeners.addAll(listeners);

				if (queuingService.addHandler(handler, handlerListeners))
					handlers.add(handler);
				else
					loggingService.log(3,
							"Failed to add action handler '"
									+ handler.getName() + "' to handler queue.");
			} else
			{
				loggingService.log(5,
						"Not adding handler '" + handler.getName() + "'.");
				loggingService.log(7,
						"Current handlers: '" + handlers + "'.");
			}
		}
	}

	/**
	 * Sets the "enabled" state of this <code>Harvester</code> object allowing
	 * it to 'start' and 'stop' processing <code>Message</code>s arriving in
	 * the queue. Setting the enable state for this object also sets the enable
	 * state for all <code>Director</code> instances in this
	 * <code>Harvester</code> object's hierarchy.
	 * 
	 * @param isEnabled
	 *            if <b>true</b> messages are processed, otherwise messages are
	 *            left unhandled.
	 */
	public void enable(boolean isEnabled)
	{
		// After shutdown this is a no-op, so a shut-down harvester cannot be re-enabled.
		if (!shutdown)
		{
			this.enabled = isEnabled;

			for (Iterator iteration = directors.values().iterator(); iteration
					.hasNext();)
				((Module) iteration.next()).enable(isEnabled);

			loggingService.log(4,
					"Harvester enable state is '" + isEnabled + "'.");
		}
	}

	/**
	 * Sets the "enabled" state of a mapped <code>Director</code> object in this
	 * <code>Harvester</code> object.
	 * 
	 * @param name
	 *            the name of the <code>Director</code> object in this
	 *            <code>Harvester</code> to set.
	 * @param state
	 *            if <b>true</b> messages are processed for the specified
	 *            <code>Director</code> object, otherwise messages destined for
	 *            this object are not processed.
	 * @exception IllegalArgumentException
	 *                thrown if no <code>Director</code> has the given name.
	 */
	public void enable(String name, boolean state) throws IllegalArgumentException
	{

		// Changes only the named director. The harvester's own enabled flag is left as it is.
		Director director = (Director) directors.get(name);
		if (director != null)
		{
			director.enable(state);
			loggingService.log(4, "Harvester director '"
					+ name + "' enable state is '" + state + "'.");
		} else
		{
			loggingService.log(4,
					"Harvester director '" + name
							+ "' could not be found to set enable state.");

			throw new IllegalArgumentException("Invalid director name.");
		}
	}

	/**
	 * Returns a <code>Set</code> of <code>Handler</code>s being processed by
	 * the <code>QueueingService</code> for this object.
	 * 
	 * @return the unmodifiable <code>Set</code> instance.
	 */
	public Set getHandlers()
	{

		synchronized (handlers)
		{
			// Returns a copy taken under the lock, so callers can iterate it without holding the
			// lock or seeing later changes.
			return Collections.unmodifiableSet(new HashSet(handlers));
		}
	}

	/**
	 * Puts the <code>Message</code> on the queue to be processed by other
	 * entities within the hierarchy. If the queue is full the message is
	 * discarded and logged.
	 * 
	 * @param message
	 *            the message to be handled.
	 */
	public void handle(final Message message)
	{

		// While disabled, messages are dropped without logging.
		if (isEnabled())
		{
			// At most MAX_QUEUE_SIZE (10000) messages wait. The 10001st is logged and discarded,
			// not blocked.
			if (queue.getSize() < MAX_QUEUE_SIZE)
				queue.postObject(message);
			else
				loggingService.log(3,
						"Unable to handle message '" + message
								+ "'. Queue full.");
		}
	}

	/**
	 * Handles the <code>message</code> being processed in this object for the
	 * proper <code>Handler</code> instances and submits their requests to the
	 * <code>QueuingService</code> object.
	 * 
	 * @param message
	 *            the input parameter.
	 */
	private void handleMessage(Message message)
	{

		loggingService.log(6, "Handling message: '" + message
				+ "'.");
		try
		{

			// Handlers from every interested director are collected before any is submitted. If
			// one director throws, none of this message's handlers are queued.
			Collection allHandlers = new LinkedList();
			for (Iterator iterator = directors.values().iterator(); iterator
					.hasNext();)
			{

				Director director = (Director) iterator.next();

				if (director.ofInterest(message))
					allHandlers.addAll(director.buildHandlers(message));
			}

			// An empty result is only logged. No FailedHandleMessage is sent for it.
			if (allHandlers.size() == 0)
			{
				loggingService
						.log(3,
								"Received message that harvester is unable to handle. "
										+ "Message was '" + message + "'.");
			}

			for (Iterator iterator = allHandlers.iterator(); iterator.hasNext();)
				addHandler((ActionHandler) iterator.next());
		}

		// Self managed error handling
		catch (Throwable exception)
		{
			loggingService.log(3,
					"While attempting to create handler for message '"
							+ message + "' an error was encountered.");
			loggingService.log(5, "Related exception:",
					exception);

			// Any failure while building or submitting handlers sends a FailedHandleMessage
			// carrying the original message.
			Message errorMessage = new FailedHandleMessage(UNHANDLED_MESSAGE,
					message);
			eventService.sendMessage(errorMessage);

			// Pass the destruction
			if (exception instanceof ThreadDeath)
				throw (ThreadDeath) exception;
			// Fatal errors are rethrown after the event is sent. The queue thread's catch rethrows
			// them again, ending that thread.
			if (exception instanceof VirtualMachineError)
				throw (VirtualMachineError) exception;
		}
	}

	/**
	 * Returns the "enabled" state of this <code>Harvester</code> object
	 * allowing it to 'start' and 'stop' processing <code>Message</code>s
	 * arriving in the queue.
	 * 
	 * @return the <code>Harvester</code> enabled state.
	 */
	public boolean isEnabled()
	{

		return enabled;
	}

	/**
	 * Returns the "enabled" state of the mapped <code>Director</code> object in
	 * this <code>Harvester</code> object.
	 * 
	 * @param name
	 *            the name of the <code>Director</code> object in this
	 *            <code>Harvester</code> to check.
	 * @return the <code>Harvester Director</code> enabled state.
	 * @exception IllegalArgumentException
	 *                thrown if no <code>Director</code> has the given name.
	 */
	public boolean isEnabled(String name) throws IllegalArgumentException
	{

		Director director = (Director) directors.get(name);
		if (director != null)
			return director.isEnabled();

		loggingService.log(3,
				"A request for a Harvester director '" + name
						+ "' could not be found to check its state.");

		throw new IllegalArgumentException("Invalid director name.");
	}

	/**
	 * Removes the handler from the list of handlers
	 * 
	 * @param handler
	 *            the input parameter.
	 * @param serviceTime
	 *            the execution time in msec.
	 * @param successful
	 *            the boolean describing the action handler's completion state.
	 */
	private void removeHandler(ActionHandler handler, long serviceTime,
			boolean successful)
	{

		synchronized (handlers)
		{
			// False when the handler was never recorded, for example if the queuing service
			// rejected it in addHandler.
			if (!handlers.remove(handler))
				loggingService.log(3,
						"Action handler '" + handler.getName()
								+ "' not registered.");
		}
	}

	/**
	 * Shuts down this Harvester object, its managed Directors and its queue
	 * handler.
	 */
	public void shutdown()
	{

		// The flags are set before the directors shut down, so handle() stops queuing and enable()
		// can no longer turn processing back on.
		this.shutdown = true;
		this.enabled = false;

		// Shutdown the directors
		for (Iterator iteration = directors.values().iterator(); iteration
				.hasNext();)
			((Module) iteration.next()).shutdown();

		// This interrupts the thread blocked in waitForObjectI so that its loop can exit.
		queueHandler.shutdown();
		loggingService.log(4,
				"Harvester has been shutdown.");
	}

	/**
	 * Handles the processing of <code>Message</code>s received from previous
	 * queued activity. A thread is necessary so a blocking wait can be used to
	 * reduce processing overhead in the absence of messages.
	 */
	private static class QueueHandler extends Thread
	{

		/**
		 * If <b>true</b> then the handler thread stops processing the queue.
		 */
		private volatile boolean shutdown;

		/** The <code>Harvester</code> instance related to this queue handler. */
		private final Harvester harvester;

		/**
		 * Constructs the <code>QueueHandler</code> instance associated with
		 * this <code>Harvester</code>.
		 * 
		 * @param theHarvester
		 *            the <code>Harvester</code> related to this thread.
		 */
		public QueueHandler(final Harvester theHarvester)
		{

			super(Harvester.QUEUE_NAME);

			this.harvester = theHarvester;
			this.shutdown = false;
		}

		/** Executes the body of the thread. */
		public void run()
		{

			// Messages taken while the harvester is disabled are removed from the queue and
			// dropped, not kept for later.
			while (!shutdown)
			{
				try
				{
					// Wait for an object on the queue
					Message message = (Message) harvester.queue
							.waitForObjectI();

					// If the handler is enabled proceed to handle messages
					// in the queue.
					if (harvester.isEnabled())
						harvester.handleMessage(message);
				}

				// The thread has been interrupted
				catch (InterruptedException exception)
				{
					// Any interrupt ends the loop. Setting shutdown here stops only this thread;
					// the Harvester's own flags stay unchanged.
					if (!shutdown)
					{
						harvester
								.loggingService
								.log(3,
										"Queue handler thread was interrupted, but not shutdown. Harvester shutting down.");

						shutdown = true;
					}
				}

				// Handle generic error messages.
				catch (Throwable throwable)
				{
					harvester
							.loggingService
							.log(3,
									"Harvester encountered the following error while processing a message.",
									throwable);

					// Pass the destruction
					if (throwable instanceof ThreadDeath)
						throw (ThreadDeath) throwable;
					// Other errors are logged and the loop continues with the next message.
					if (throwable instanceof VirtualMachineError)
						throw (VirtualMachineError) throwable;
				}
			}
		}

		/**
		 * Shutdown this <code>QueueHandler</code> object.
		 */
		public void shutdown()
		{

			this.shutdown = true;
			interrupt();
		}
	}

	/**
	 * Listens for completion events and looks for messages that need to be sent
	 * for errors.
	 */
	private static class UnhandledMessageListener extends TaskListenerAdapter
	{

		/** The <code>Harvester</code> being actively listened to. */
		private final Harvester harvester;

		/**
		 * Constructs a <code>UnhandledMessageListener</code> instance for
		 * listening for errors.
		 * 
		 * @param theHarvester
		 *            the <code>Harvester</code> to listen to.
		 */
		private UnhandledMessageListener(final Harvester theHarvester)
		{

			this.harvester = theHarvester;
		}

		/**
		 * Receives notification of a completed <code>TaskedThread</code> task.
		 * 
		 * @param task
		 *            the task to be executed.
		 * @param serviceTime
		 *            the time spent processing the task.
		 * @param successful
		 *            <b>true</b> if the task was successfully completed.
		 */
		public void completed(TaskedThread task, long serviceTime,
				boolean successful)
		{

			// The cast holds because these listeners are attached only in addHandler, whose tasks
			// run ActionHandlers.
			ActionHandler handler = (ActionHandler) task.getRunnable();

			// Unhandled messages are forwarded only on success. Error messages are forwarded
			// whether or not the task succeeded.
			if (successful)
				sendMessages(handler.unhandledMessages());

			sendMessages(handler.errorMessages());
		}

		/**
		 * Sends messages collected by the <code>ActionHandler</code> to the
		 * proper entity.
		 * 
		 * @param messages
		 *            the input parameter.
		 */
		private void sendMessages(Collection messages)
		{

			if (messages.size() > 0)
			{
				for (Iterator iteration = messages.iterator(); iteration
						.hasNext();)
				{
					Message message = (Message) iteration.next();

					harvester.eventService.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Listens for queue events, logs the state of action handlers and removes
	 * completed handlers from the <code>Harvester</code>.
	 */
	private static class QueueListener extends TaskListenerAdapter
	{

		/**
		 * The <code>Harvester</code> instance being actively listened to and
		 * managing action handlers.
		 */
		private final Harvester harvester;

		/**
		 * Constructs the <code>QueueListener</code> for listening to queue
		 * events.
		 * 
		 * @param theHarvester
		 *            the <code>Harvester</code> being actively listened to.
		 */
		private QueueListener(final Harvester theHarvester)
		{

			this.harvester = theHarvester;
		}

		/**
		 * Receives notification of an aborted <code>TaskedThread</code> task.
		 * 
		 * @param task
		 *            the task to be executed.
		 */
		public void aborted(TaskedThread task)
		{
			// An aborted handler is only logged here. It stays in the handlers set unless
			// completed is also reported.
			ActionHandler handler = (ActionHandler) task.getRunnable();

			StringBuffer logMessage = new StringBuffer();
			logMessage.append(handler.getName());
			logMessage.append(" has been aborted.");

			harvester.loggingService.log(3,
					logMessage.toString());
		}

		/**
		 * Receives notification of a beginning <code>TaskedThread</code> task.
		 * 
		 * @param task
		 *            the task to be executed.
		 */
		public void begun(TaskedThread task)
		{

			ActionHandler handler = (ActionHandler) task.getRunnable();

			StringBuffer logMessage = new StringBuffer();
			logMessage.append(handler.getName());
			logMessage.append(" has begun.");
			logMessage.append(" Priority of '");
			logMessage.append(handler.getPriority());
			logMessage.append("' and timeout of '");
			logMessage.append(handler.getTimeOut());
			logMessage.append("' msec.");

			harvester.loggingService.log(4,
					logMessage.toString());

		}

		/**
		 * Receives notification of a completed <code>TaskedThread</code> task.
		 * 
		 * @param task
		 *            the task to be executed.
		 * @param serviceTime
		 *            the time spent processing the task.
		 * @param successful
		 *            <b>true</b> if the task was successfully completed.
		 */
		public void completed(TaskedThread task, long serviceTime,
				boolean successful)
		{

			ActionHandler handler = (ActionHandler) task.getRunnable();

			// Removal comes first and happens on both success and failure, so the handler can be
			// added again afterwards.
			harvester.removeHandler(handler, serviceTime, successful);

			StringBuffer logMessage = new StringBuffer();
			logMessage.append("Handler '");
			logMessage.append(handler.getName());
			if (successful)
				logMessage.append("' has completed successfully.");
			else
				logMessage.append("' has failed to complete.");

			logMessage
					.append(" Total service time " + serviceTime + " msec.");

			harvester.loggingService.log(4,
					logMessage.toString());
		}

		/**
		 * Receives notification of an uncaught exception in a
		 * <code>TaskedThread</code> task.
		 * 
		 * @param task
		 *            the task to be executed.
		 * @param throwable
		 *            the <code>Throwable</code> instance.
		 */
		public void uncaughtException(TaskedThread task, Throwable throwable)
		{

			ActionHandler handler = (ActionHandler) task.getRunnable();
			StringBuffer logMessage = new StringBuffer();

			logMessage.append("Handler '");
			logMessage.append(handler.getName());
			logMessage.append("' has encountered an exception.");

			harvester.loggingService.log(3,
					logMessage.toString(), throwable);

		}
	}
}
