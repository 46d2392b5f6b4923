package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.jcore.util.Abortable;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.util.ExternalAbortException;
import com.hp.sanmgr.cs.util.AbortedException;

/**
 * An abstract implementation of the {@link Abortable} interface.
 */

public abstract class AbstractAbortable implements Abortable
{
// ------------------------------------------------------------------------
// Fields
// ------------------------------------------------------------------------

	/**
	 * The {@link LoggingService} for my Abortables.
	 */

	protected final LoggingService loggingService;

	/**
	 * True if I have been aborted, false if not.
	 */

	private volatile boolean isAborted;

	/**
	 * The time at which I was aborted. -1 if I was never aborted.
	 */

	private volatile long abortTime;

	/**
	 * The time at which I ended. -1 if I have not completed.
	 */

	private volatile long endTime;

	/**
	 * My thread while running. Null if not running.
	 */

	private volatile Thread myThread;

	/**
	 * The time at which I started. -1 if I never started.
	 */

	private volatile long startTime;

// ------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------

	/**
	 * Constructs an {@link AbstractAbortable} that shares the given
	 * {@link LoggingService}.
	 * 
	 * @param aLoggingService
	 *            the {@link LoggingService} to use.
	 */

	protected AbstractAbortable(LoggingService aLoggingService)
	{
		// -1 means "not yet" for all three times. The matching getters throw IllegalStateException
		// while a time is still -1.
		this.loggingService = aLoggingService;
		this.isAborted = false;
		this.abortTime = -1;
		this.endTime = -1;
		this.startTime = -1;
	}

// ------------------------------------------------------------------------
// Methods
// ------------------------------------------------------------------------

	/**
	 * Abort any running or future tasks by this {@link Abortable}.
	 * 
	 * @return true if an abort was acknowledged. False if the abort failed.
	 */

	public boolean abort()
	{
		// Written under the same monitor that the synchronized getters use.
		synchronized (this)
		{
			abortTime = System.currentTimeMillis();
		}

		// run() clears myThread in its finally block, so the thread may already be gone by the
		// time it is read here.
		if (myThread != null)
		{
			loggingService.log(5, new StringBuffer()
					.append("Aborting thread '").append(myThread).append(
							"' by thread '").append(Thread.currentThread())
					.append("'.").toString());
		}
		else
		{
			loggingService.log(5, new StringBuffer()
					.append("Aborting unrun abortable by thread '").append(
							Thread.currentThread()).append("'.").toString());
		}

		// The flag is set before cleanUp and the interrupt, so a thread woken by the interrupt
		// sees it at its next checkAborted.
		this.isAborted = true;
		// cleanUp runs here on the aborting thread and again in run()'s finally block. Overrides
		// must tolerate being called twice, and while runAbortable is still running.
		cleanUp();

		// Copied once so that the null check and the interrupt act on the same thread.
		Thread thread = myThread;
		if (thread != null)
		{
			thread.interrupt();
		}

		// Always true: no path here reports a refused abort.
		return true;
	}

	/**
	 * Called on abort and after running. Does nothing by default.
	 */

	protected void cleanUp()
	{
	}

	/**
	 * Checks first to see if this thread has been aborted, and throws an
	 * {@link AbortedException} if so. It is generally considered a BAD thing
	 * to execute this method outside of a try, catch block unless you catch
	 * the proper exception. Otherwise, your code will never catch the
	 * exception and you will be doing a lot of unnecessary work.
	 * 
	 * @throws AbortedException
	 *             if this {@link Abortable} has been aborted.
	 */

	protected void checkAborted() throws AbortedException
	{
		// Once aborted, every later call throws, so a long task stops at its next check.
		if (this.isAborted)
		{
			throw new ExternalAbortException();
		}
	}

	/**
	 * When the Abortable was aborted. This time only has real meaning if the
	 * Abortable was aborted (isAborted() returns true).
	 * 
	 * @return The time that this abortable was aborted.
	 * @throws IllegalStateException
	 *             if the Abortable is not aborted.
	 * @see #getStartTime
	 * @see #getEndTime
	 * @see #isCompleted
	 * @see #isStarted
	 * @see System#currentTimeMillis
	 */

	public final synchronized long getAbortTime()
	{
		if (abortTime == -1)
		{
			throw new IllegalStateException();
		}

		return abortTime;
	}

	/**
	 * When the Abortable ended. The end time only has real meaning if the
	 * Abortable was completed (isCompleted() returns true).
	 * 
	 * @return The time that this abortable ended.
	 * @throws IllegalStateException
	 *             if the Abortable is not completed.
	 * @see #getAbortTime
	 * @see #getStartTime
	 * @see #isCompleted
	 * @see #isStarted
	 * @see System#currentTimeMillis
	 */

	public final synchronized long getEndTime()
	{
		if (endTime == -1)
		{
			throw new IllegalStateException();
		}

		return endTime;
	}

	/**
	 * When the Abortable was started. This time only has real meaning if the
	 * Abortable was started (isStarted() returns true).
	 * 
	 * @return The time that this abortable was started.
	 * @throws IllegalStateException
	 *             if the Abortable is not started.
	 * @see #getAbortTime
	 * @see #getEndTime
	 * @see #isCompleted
	 * @see #isStarted
	 * @see System#currentTimeMillis
	 */

	public final synchronized long getStartTime()
	{
		if (startTime == -1)
		{
			throw new IllegalStateException();
		}

		return startTime;
	}

	/**
	 * Gets the aborted state of this {@link Abortable}.
	 * 
	 * @return true if this {@link Abortable} has been aborted, otherwise
	 *         false.
	 */

	public final boolean isAborted()
	{
		return this.isAborted;
	}

	/**
	 * True if this abortable has ended (either successfully or in a failure).
	 * 
	 * @see #isAborted
	 * @see #isStarted
	 */

	public final synchronized boolean isCompleted()
	{
		if (endTime == -1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * True if this abortable has been started (and thus that getStartTime will
	 * return and not throw an exception).
	 * 
	 * @see #isAborted
	 * @see #isCompleted
	 */

	public final synchronized boolean isStarted()
	{
		if (startTime == -1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Executes this {@link Abortable}'s tasks.
	 */

	public final void run()
	{
		synchronized (this)
		{
			// Recorded even when an abort came first, so an abort before run() still leaves a
			// start time and an end time.
			this.startTime = System.currentTimeMillis();
		}

		this.myThread = Thread.currentThread();

		try
		{
			// If abort() was called before run(), runAbortable is never entered.
			checkAborted(); // quick test
			runAbortable();
		}
		catch (AbortedException exception)
		{
			// The AbortedException is consumed, so run() returns normally. Other exceptions still
			// propagate, after the finally block.
			loggingService.log(4, new StringBuffer()
					.append("Thread '").append(myThread.getName()).append(
							"' exiting due to an abort.").toString());
			loggingService.log(7,
					"Stack trace of AbortedException", exception);

			if (exception.getCause() != null)
			{
				loggingService.log(7,
						"Associated exception:", exception.getCause());
			}

			loggingService.log(7, new StringBuffer()
					.append("Abortable state. Thread '").append(myThread)
					.append("' isAborted state: '").append(isAborted).append(
							"'.").toString());
			// Marks the abort even when it came from inside runAbortable rather than from abort().
			// In that case abortTime stays -1 and getAbortTime still throws.
			isAborted = true;
		}
		finally
		{
			cleanUp();
			// Cleared so that a later abort() cannot interrupt this thread after it has moved on
			// to other work.
			this.myThread = null;
			synchronized (this)
			{
				// Set last, so isCompleted turns true only after cleanUp has finished.
				this.endTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Do the actual work for this Abortable. This will be called automatically
	 * by this.run().
	 * 
	 * @exception AbortedException
	 *                if the thread was forced to abort.
	 */

	public abstract void runAbortable() throws AbortedException;
}
