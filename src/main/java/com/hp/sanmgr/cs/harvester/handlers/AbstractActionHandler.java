package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.clay.util.TaskListener;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.FailedLockOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract implementation of the ActionHandler interface. This class should be
 * extended for any custom {@link ActionHandler}s that want to perform some
 * non-default operation.
 */

public abstract class AbstractActionHandler extends AbstractAbortable implements
		ActionHandler
{
// ------------------------------------------------------------------------
// Fields
// ------------------------------------------------------------------------

	/**
	 * A {@link List} of {@link TaskListener}s interested in this
	 * {@link ActionHandler}.
	 */

	private List listeners;

	/**
	 * True if this {@link ActionHandler} finished successfully.
	 */

	private volatile boolean success;

	/**
	 * A {@link Collection} of error {@link Message}s.
	 */

	private Collection errorMessages;

	/**
	 * A Collection of the unhandledMessages {@link Message}s.
	 */

	private Collection unhandledMessages;

	/**
	 * This is the {@link ActionSequence} for this {@link ActionHandler}.
	 */

	private ActionSequence actionSequence;

	/**
	 * The {@link Message} to send when this handler aborts.
	 */

	private Message abortMessage;

	/**
	 * This is the {@link Message} to send when this {@link ActionHandler} fails.
	 */

	private Message failMessage;

	/**
	 * This is the {@link Message} to send when this {@link ActionHandler}
	 * succeeds.
	 */

	private Message successMessage;

	/**
	 * The name of this {@link ActionHandler}.
	 */

	private String name;

	/**
	 * This is the priority of this {@link ActionHandler}.
	 * 
	 * @see ActionHandler
	 * @see ActionSequence
	 */

	private int priority;

	/**
	 * The time when this {@link ActionHandler} must complete by, in
	 * milliseconds. -1 if not set.
	 */

	private long timeOut;

	/**
	 * The cached hash code for this {@link ActionHandler}.
	 */

	private final int cachedHashCode;

// ------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------

	/**
	 * Constructs an {@link AbstractActionHandler} with a given
	 * {@link ActionSequence}, priority and {@link LoggingService}.
	 * 
	 * @param anActionSequence
	 *            the action sequence.
	 * @param aPriority
	 *            the priority.
	 * @param loggingService
	 *            AbstractAbortable requires a LoggingService.
	 */

	public AbstractActionHandler(ActionSequence anActionSequence,
			int aPriority, LoggingService loggingService)
	{
		// anActionSequence must be non-null, since its hashCode and name are read here. The name
		// defaults to the sequence's name until setName is called.
		super(loggingService);
		this.priority = aPriority;
		this.errorMessages = new LinkedList();
		this.unhandledMessages = new LinkedList();
		this.listeners = new LinkedList();
		this.timeOut = -1;
		// Only fail() changes this, and nothing sets it back to true.
		this.success = true; // the default behavior too is success
		this.actionSequence = anActionSequence;
		// Taken once from the sequence. Because equals also compares sequences, handlers built on
		// equal sequences count as one key in hashed collections.
		this.cachedHashCode = actionSequence.hashCode();
		this.name = this.actionSequence.getName();
	}

	/**
	 * Constructs an {@link AbstractActionHandler} with a given commonName,
	 * priority and {@link LoggingService}.
	 * 
	 * @param commonName
	 *            the commonName.
	 * @param aPriority
	 *            the priority.
	 * @param aLoggingService
	 *            AbstractAbortable requires a LoggingService.
	 */

	public AbstractActionHandler(String commonName, int aPriority,
			LoggingService aLoggingService)
	{
		// Builds a sequence named commonName whose steps are a pending step followed by a default
		// step.
		this(new ActionSequence(commonName, Arrays.asList(new Object[]
		{ new PendingSequence(), new DefaultSequence() })), aPriority,
				aLoggingService);
	}

// ------------------------------------------------------------------------
// Accessor Methods
// ------------------------------------------------------------------------

	/**
	 * Add these additional errorMessages messages to the handler. This
	 * functionality is separate so that subclasses can add messages without
	 * breaking other errorMessages listeners.
	 * 
	 * @param newMessages
	 *            the messages to add.
	 */

	protected final void addErrorMessages(Collection newMessages)
	{
		// Guarded by the collection's own monitor, the same one the copy in errorMessages() holds.
		// newMessages must be non-null.
		synchronized (errorMessages)
		{
			this.errorMessages.addAll(newMessages);
		}
	}

	/**
	 * Adds a {@link TaskListener} to this {@link ActionHandler}.
	 */

	public void addListener(TaskListener listener)
	{
		// Duplicates are kept. getListeners hands out a copy, never this list.
		listeners.add(listener);
	}

	/**
	 * Add these additional unhandledMessages messages to the handler. This
	 * functionality is separate so that subclasses can add messages without
	 * breaking other unhandledMessages listeners.
	 * 
	 * @param newMessages
	 *            the messages to add.
	 */

	protected final void addMessages(Collection newMessages)
	{
		synchronized (unhandledMessages)
		{
			this.unhandledMessages.addAll(newMessages);
		}
	}

	/**
	 * This does nothing by default. The cleanUp method should be extended by
	 * concrete subclasses.
	 * 
	 * @see com.hp.sanmgr.cs.harvester.handlers.AbstractAbortable
	 */

	public void cleanUp()
	{
	}

	/**
	 * Two {@link ActionHandler}s are equal if and only if their
	 * {@link #getActionSequence actionSequence}s are equal.
	 * 
	 * @param anObject
	 *            the object to test for equality.
	 * @see #hashCode
	 */

	public final boolean equals(Object anObject)
	{
		// Matches any ActionHandler implementation by its sequence alone. The method is final so
		// that it stays consistent with the cached hashCode.
		if (anObject instanceof ActionHandler)
		{
			ActionHandler otherHandler = (ActionHandler) anObject;
			return this.actionSequence.equals(otherHandler
					.getActionSequence());
		}
		else
		{
			return false;
		}
	}

	/**
	 * Get the error messages of this handler, including the abort message if
	 * it aborted or the fail message if it failed.
	 * 
	 * @return the error messages.
	 */

	public Collection errorMessages()
	{
		Collection returnedMessages;

		synchronized (errorMessages)
		{
			// The copy is taken under the lock, so callers can iterate it freely and later
			// additions do not show up in it.
			returnedMessages = new ArrayList(errorMessages);

			// add the abortMessage to the returned messages if the handler
			// aborted
			if (isAborted())
			{
				Message aMessage = getAbortMessage();
				if (aMessage != null)
				{
					returnedMessages.add(aMessage);
				}
			}
			// add the failMessage if we actually failed
			else if (!success)
			{
				// Reached only when the handler is not aborted. An abort caught in handle(), which
				// also calls fail(), therefore adds only the abort message, never the fail
				// message.
				Message fMessage = getFailMessage();
				if (fMessage != null)
				{
					returnedMessages.add(fMessage);
				}
			}
		}

		return returnedMessages;
	}

	/**
	 * Set this {@link ActionHandler} to fail. Success is true by default.
	 */

	public void fail()
	{
		this.success = false;
	}

	/**
	 * Get the {@link ActionSequence} this {@link ActionHandler} is currently
	 * executing.
	 */

	public ActionSequence getActionSequence()
	{
		return this.actionSequence;
	}

	/**
	 * Get the {@link TaskListener}s interested in this {@link ActionHandler}.
	 */

	public List getListeners()
	{
		// A copy, so callers cannot change the listener list through it.
		return new ArrayList(this.listeners);
	}

	/**
	 * Returns the name of this {@link ActionHandler}. To change it call
	 * setName.
	 */

	public final String getName()
	{
		return this.name;
	}

	/**
	 * Returns the priority of this {@link ActionHandler}. To change it call
	 * setPriority.
	 */

	public final int getPriority()
	{
		return this.priority;
	}

	/**
	 * Indicates whether this {@link ActionHandler} ran successfully.
	 * 
	 * @return true unless this {@link ActionHandler} has been set to fail.
	 */

	public final boolean isSuccessful()
	{
		return success;
	}

	/**
	 * Returns the time when this {@link ActionHandler} must complete by in
	 * milliseconds.
	 * 
	 * @return time when this {@link ActionHandler} must complete by.
	 */

	public final long getTimeOut()
	{
		// -1 when unset. The value is only stored and returned here; nothing in this class
		// enforces it.
		return this.timeOut;
	}

	/**
	 * The {@link Message} to send if this {@link ActionHandler} aborted. This
	 * message will be sent in addition to other errorMessages messages. By
	 * default it is null.
	 * 
	 * @see #setAbortMessage
	 */

	public Message getAbortMessage()
	{
		return this.abortMessage;
	}

	/**
	 * This is the {@link Message} to send when this {@link ActionHandler}
	 * fails. This differs from the errorMessages messages in that the
	 * getFailMessage will only be sent if this {@link ActionHandler} failed.
	 * By default this method returns null.
	 * 
	 * @see #setFailMessage
	 */

	public Message getFailMessage()
	{
		return this.failMessage;
	}

	/**
	 * This is the {@link Message} to send when this {@link ActionHandler}
	 * succeeds. By default it is null.
	 * 
	 * @see #setSuccessMessage
	 */

	public Message getSuccessMessage()
	{
		return this.successMessage;
	}

// ------------------------------------------------------------------------
// Methods
// ------------------------------------------------------------------------

	/**
	 * Handles the action both with functionality in derived classes as well
	 * as ActionSequence bookkeeping.
	 * 
	 * @exception AbortedException
	 *                thrown if the handler is aborted.
	 */

	public final void handle() throws AbortedException
	{
		// The sequence is advanced before handleAction, so a handler that aborts immediately has
		// still moved one step. Only AbortedException marks the handler failed; other exceptions
		// leave success unchanged.
		try
		{
			// advance ActionSequence step forward
			getActionSequence().next();

			// Do derived class specifics.
			handleAction();

		}
		catch (AbortedException exception)
		{
			fail();
			throw exception;
		}
	}

	/**
	 * Handle just the functionality of this {@link ActionHandler}. It is
	 * expected that the derived {@link ActionHandler} will check if it is
	 * Aborted periodically. If it is Aborted, the {@link ActionHandler} will
	 * throw an {@link AbortedException}.
	 * 
	 * @exception AbortedException
	 *                thrown if the handler is aborted.
	 */

	protected abstract void handleAction() throws AbortedException;

	/**
	 * Return this object's hashcode.
	 * 
	 * @see #equals
	 */

	public final int hashCode()
	{
		return this.cachedHashCode;
	}

	/**
	 * Locks needed resources for this {@link ActionHandler} to run.
	 */

	public abstract void lock() throws FailedLockOperation;

	/**
	 * The {@link Message} to send if this {@link ActionHandler} aborted. This
	 * message will be sent in addition to other errorMessages messages. By
	 * default it is null.
	 * 
	 * @see #getAbortMessage
	 */

	public void setAbortMessage(Message message)
	{
		this.abortMessage = message;
	}

	/**
	 * This is the {@link Message} to send when this {@link ActionHandler}
	 * fails. This differs from the errorMessages messages in that the
	 * getFailMessage will only be sent if this {@link ActionHandler} failed.
	 * By default it is null.
	 * 
	 * @see #getFailMessage
	 */

	public void setFailMessage(Message message)
	{
		this.failMessage = message;
	}

	/**
	 * Set the name of this {@link ActionHandler}.
	 * 
	 * @param aName
	 *            the new name.
	 */

	public void setName(String aName)
	{
		this.name = aName;
	}

	/**
	 * Set the priority of this {@link ActionHandler}.
	 * 
	 * @param newPriority
	 *            the new priority.
	 */

	public void setPriority(int newPriority)
	{
		this.priority = newPriority;
	}

	/**
	 * This is the {@link Message} to send when this {@link ActionHandler}
	 * succeeds. By default it is null.
	 * 
	 * @see #getSuccessMessage
	 */

	public void setSuccessMessage(Message message)
	{
		this.successMessage = message;
	}

	/**
	 * Set the {@link ActionHandler}s timeout.
	 */

	public void setTimeOut(long time)
	{
		// Stored as given, with no range check. -1 means not set.
		this.timeOut = time;
	}

	/**
	 * Return the name of this {@link ActionHandler}. If the name hasn't been
	 * explicitly set then it is inherited from the {@link ActionSequence} this
	 * {@link ActionHandler} uses.
	 */

	public String toString()
	{
		// Follows setName, so an explicitly set null name makes this return null.
		return getName();
	}

	/**
	 * Get the unhandled messages of this handler, including the success
	 * message if it succeeded.
	 * 
	 * @return the unhandled messages.
	 */

	public final Collection unhandledMessages()
	{
		Collection returnedMessages;

		synchronized (unhandledMessages)
		{
			// Only success is checked, not isAborted(). An aborted handler is kept out here only
			// if fail() was called, as handle() does when it catches AbortedException.
			returnedMessages = new ArrayList(unhandledMessages);

			// add the successMessage to the returned messages if the handler
			// succeeded
			if (success)
			{
				Message sMessage = getSuccessMessage();
				if (sMessage != null)
				{
					returnedMessages.add(sMessage);
				}
			}
		}

		return returnedMessages;
	}

	/**
	 * Unlocks the resources used by the {@link ActionHandler}.
	 */

	public abstract void unlock() throws FailedLockOperation;
}
