package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.clay.StorableAttribute;
import com.hp.clay.StorableObject;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.FailedLockOperation;
import com.hp.sanmgr.cs.util.resources.Lock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Abstract implementation of the ContentHandler interface. This class should
 * be extended for any custom {@link ContentHandler}s.
 */

public abstract class AbstractContentHandler implements ContentHandler
{
// ------------------------------------------------------------------------
// Fields
// ------------------------------------------------------------------------

	/**
	 * A {@link Collection} of error {@link Message}s.
	 */

	private Collection errorMessages;

	/**
	 * The {@link LoggingService} for this handler.
	 */

	protected final LoggingService loggingService;

	/**
	 * A Collection of the {@link ContentHandler}'s {@link Message}s.
	 */

	private Collection messages;

	/**
	 * A lock around the resources I need to operate on, if any. A null object
	 * is interpreted to mean no resources need to be locked.
	 */

	private Lock lock;

	/**
	 * This is the {@link Sequence} for this {@link ContentHandler}, as
	 * returned by {@link #createSequence}.
	 * 
	 * @see ActionSequence
	 * @see DefaultSequence
	 * @see PendingSequence
	 */

	protected Sequence sequence;

	/**
	 * The ActionHandler this ContentHandler works for.
	 */

	private ActionHandler actionHandler;

	/**
	 * True if this {@link ContentHandler} has begun running and hasn't yet
	 * ended.
	 */

	private volatile boolean hasBegun;

	/**
	 * If anyone has asked this {@link ContentHandler} to {@link #shutdown} it
	 * is set to true and the derived {@link ContentHandler} is expected to
	 * stop and return as soon as it can.
	 */

	private volatile boolean shutdown;

// ------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------

	/**
	 * Constructs an {@link AbstractContentHandler} with a given
	 * {@link LoggingService} and no {@link Lock}.
	 * 
	 * @see #AbstractContentHandler(Lock, LoggingService)
	 */

	protected AbstractContentHandler(LoggingService aLoggingService)
	{
		// The lock stays null, so lock() and unlock() do nothing for handlers built this way.
		this.loggingService = aLoggingService;
		this.messages = new LinkedList();
		this.errorMessages = new LinkedList();
		this.shutdown = false;
		// An override of createSequence runs before the subclass's field initializers and
		// constructor body, so it must not depend on them. The default returns null.
		this.sequence = createSequence();
		this.hasBegun = false;
	}

	/**
	 * Constructs an {@link AbstractContentHandler} with a given {@link Lock}
	 * and {@link LoggingService}. If the {@link ContentHandler} doesn't
	 * depend on any resources use the constructor with only a
	 * {@link LoggingService} argument instead.
	 * 
	 * @see #AbstractContentHandler(LoggingService)
	 */

	protected AbstractContentHandler(Lock aLock, LoggingService aLoggingService)
	{
		this.loggingService = aLoggingService;
		this.lock = aLock;
		this.messages = new LinkedList();
		this.errorMessages = new LinkedList();
		this.shutdown = false;
		this.sequence = createSequence();
		this.hasBegun = false;
	}

// ------------------------------------------------------------------------
// Accessor Methods
// ------------------------------------------------------------------------

	/**
	 * Add a message to my messages if I wish to send one.
	 * 
	 * @param message
	 *            the message to add.
	 */

	protected final void addMessage(Message message)
	{
		// Guarded by the collection's own monitor, the same one getMessages() holds while copying.
		synchronized (messages)
		{
			this.messages.add(message);
		}
	}

	/**
	 * Add an error message to my messages if I wish to send one.
	 * 
	 * @param message
	 *            the message to add.
	 */

	protected final void addErrorMessage(Message message)
	{
		synchronized (errorMessages)
		{
			this.errorMessages.add(message);
		}
	}

	/**
	 * Gets the {@link ActionHandler} of this {@link ContentHandler}.
	 * 
	 * @return The ActionHandler that was set on this ContentHandler.
	 */

	protected ActionHandler getActionHandler()
	{
		return this.actionHandler;
	}

	/**
	 * Retrieves the {@link Sequence} for this {@link ContentHandler}.
	 * 
	 * @return the Sequence for this {@link ContentHandler}.
	 */

	public Sequence getSequence()
	{
		return this.sequence;
	}

// ------------------------------------------------------------------------
// Methods
// ------------------------------------------------------------------------

	/**
	 * Override this method to return a {@link Sequence}.
	 */

	protected Sequence createSequence()
	{
		return null;
	}

	/**
	 * Advances the {@link ActionHandler}'s {@link ActionSequence} to its next
	 * sequence.
	 * 
	 * @return true if the advance succeeds, otherwise false.
	 * @see ActionSequence#nextSequence
	 */

	protected boolean advanceSequence()
	{
		// Returns false when no ActionHandler has been set, as well as when the sequence itself
		// refuses to advance.
		boolean success = false;

		// Do bookkeeping.
		if (actionHandler != null)
		{
			success = actionHandler.getActionSequence().nextSequence();
		}

		return success;
	}

	/**
	 * Advances the {@link ActionHandler}'s {@link ActionSequence} forward
	 * by one
	 * {@link ActionSequence#next}.
	 * 
	 * @return true if the advance succeeds otherwise false.
	 */

	protected boolean advanceStage()
	{
		// As with advanceSequence, this returns false with no ActionHandler set, but it moves one
		// step instead of a whole sequence.
		boolean success = false;

		// Do bookkeeping.
		if (actionHandler != null)
		{
			success = actionHandler.getActionSequence().next();
		}

		return success;
	}

	/**
	 * Marks this {@link ContentHandler} as begun.
	 */

	public void begin() throws AbortedException
	{
		// A plain flag, not a count. Calling begin twice and end once leaves hasBegun false.
		this.hasBegun = true;
	}

	/**
	 * Marks this {@link ContentHandler} as no longer begun.
	 */

	public void end() throws AbortedException
	{
		this.hasBegun = false;
	}

	/**
	 * Test to see if this object has begun for this {@link ContentHandler}.
	 */

	public boolean hasBegun()
	{
		return hasBegun;
	}

	/**
	 * Get a copy of the error messages of this {@link ContentHandler}.
	 * 
	 * @return the error messages.
	 */

	public Collection errorMessages()
	{
		synchronized (errorMessages)
		{
			// The copy is taken under the lock, so callers never iterate the live collection.
			return new ArrayList(errorMessages);
		}
	}

	/**
	 * Get a copy of the messages of this {@link ContentHandler}.
	 * 
	 * @return the messages.
	 */

	public final Collection getMessages()
	{
		synchronized (messages)
		{
			return new ArrayList(messages);
		}
	}

	/**
	 * Gets whether or not the ContentHandler has been shutdown.
	 * 
	 * @return true if does not wish to continue executing.
	 */

	protected boolean isShutdown()
	{
		return this.shutdown;
	}

	/**
	 * Locks the {@link Lock} of this {@link ContentHandler}, if it has one.
	 */

	public void lock() throws FailedLockOperation
	{
		// A null lock means no resources are needed, so this succeeds without doing anything.
		if (lock != null)
		{
			lock.lock();
		}
	}

	/**
	 * Sets the {@link ActionHandler} for this {@link ContentHandler}.
	 * 
	 * @param anActionHandler
	 *            the actionHandler.
	 * @return true if it was set, false if it was null.
	 */

	public boolean setActionHandler(ActionHandler anActionHandler)
	{
		// A null argument is ignored and any previously set handler is kept.
		if (anActionHandler != null)
		{
			actionHandler = anActionHandler;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tell this ContentHandler to shutdown.
	 */

	public void shutdown()
	{
		// Only sets the flag. Subclasses must poll isShutdown to stop, and nothing ever resets it.
		this.shutdown = true;
	}

	/**
	 * Return a string representation of this {@link ContentHandler}. By
	 * default the name is the class name.
	 */

	public String toString()
	{
		return getClass().getName();
	}

	/**
	 * Unlocks the {@link Lock} of this {@link ContentHandler}, if it has one.
	 */

	public void unlock() throws FailedLockOperation
	{
		if (lock != null)
		{
			lock.unlock();
		}
	}

	/**
	 * Places a double metric on the {@link StorableObject}. if the
	 * {@link StorableObject} doesn't have the metric, then the metric is
	 * created and added. The value of the metric is then set.
	 * 
	 * @param object
	 *            the object to put the metrics on.
	 * @param name
	 *            the name of the metric.
	 * @param value
	 *            the value of the metric.
	 */

	protected void writeMetric(StorableObject object, String name,
			double value)
	{
		StorableAttribute attribute;
		// write the metric
		attribute = object.getAttribute(name);

		if (attribute == null)
		{
			// An existing attribute is reused, so repeated writes update one attribute instead of
			// adding duplicates.
			attribute = new StorableAttribute(name, value);
			object.addAttribute(attribute);
		}

		// Runs for both new and existing attributes, so the stored value is always the latest
		// argument.
		attribute.setValue(value);
		StringBuffer buffer = new StringBuffer();
		buffer.append("Writing metric '").append(attribute.getName())
				.append("' on '").append(object).append("' equal to '")
				.append(attribute.toDouble()).append("'.");

		loggingService.log(7, buffer.toString());
	}

	/**
	 * Places a long metric on the {@link StorableObject}. if the
	 * {@link StorableObject} doesn't have the metric, then the metric is
	 * created and added. The value of the metric is then set.
	 * 
	 * @param object
	 *            the object to put the metrics on.
	 * @param name
	 *            the name of the metric.
	 * @param value
	 *            the value of the metric.
	 */

	protected void writeMetric(StorableObject object, String name, long value)
	{
		// Same steps as the double variant; only the value type differs.
		StorableAttribute attribute;
		// write the metric
		attribute = object.getAttribute(name);

		if (attribute == null)
		{
			attribute = new StorableAttribute(name, value);
			object.addAttribute(attribute);
		}

		attribute.setValue(value);

		StringBuffer buffer = new StringBuffer();
		buffer.append("Writing metric '").append(attribute.getName())
				.append("' on '").append(object).append("' equal to '")
				.append(attribute.toDouble()).append("'.");
		loggingService.log(7, buffer.toString());
	}
}
