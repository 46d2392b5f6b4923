/*
 * Stand-in for Clay's com.hp.clay.util.TaskQueue, which no registry serves:
 * it runs queued tasks, higher priority first, on up to a maximum of daemon
 * worker threads, tells each task's listeners its course, and aborts a task
 * that outruns its timeout.
 */
package com.hp.clay.util;

import com.hp.jcore.util.Abortable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A priority queue of tasks and the worker threads that run them.
 */
public class TaskQueue
{
	private static final Timer timer = new Timer("Task timeouts", true);

	private static final int ABORTED = 0;
	private static final int BEGUN = 1;
	private static final int COMPLETED = 2;
	private static final int EXCEPTION = 3;

	private int maxThreads;
	private String threadName;
	private long timeout;
	private LinkedList tasks = new LinkedList();
	private int threads = 0;
	private int idle = 0;

	/**
	 * @param min
	 *            the threads kept; workers here are made as tasks need them.
	 * @param max
	 *            the most worker threads running tasks at once.
	 * @param history
	 *            the ended tasks remembered; none are here.
	 * @param aThreadName
	 *            the name of the worker threads.
	 * @param aTimeout
	 *            the timeout of a task that gives none, in ms; <b>0</b> or
	 *            less for none.
	 */
	public TaskQueue(int min, int max, int history, String aThreadName,
			long aTimeout)
	{
		maxThreads = max;
		threadName = aThreadName;
		timeout = aTimeout;
	}

	/**
	 * Queues a task.
	 * 
	 * @param task
	 *            the task to run.
	 * @param name
	 *            the task's name.
	 * @param argument
	 *            unused.
	 * @param priority
	 *            higher runs first.
	 * @param taskTimeout
	 *            the task's timeout in ms; <b>0</b> or less for the queue's.
	 * @param notify
	 *            unused.
	 * @param listeners
	 *            the <code>TaskListener</code>s of the task.
	 * @return <b>true</b> once queued.
	 */
	public synchronized boolean add(Runnable task, String name, Object argument,
			int priority, long taskTimeout, boolean notify, List listeners)
	{
		int index = 0;
		while (index < tasks.size()
				&& ((Entry) tasks.get(index)).priority >= priority)
			index++;
		tasks.add(index, new Entry(task, priority, taskTimeout > 0 ? taskTimeout
				: timeout, listeners));

		if (tasks.size() > idle && threads < maxThreads)
			new TaskedThread(this, threadName + " " + ++threads).start();
		notify();
		return true;
	}

	/**
	 * Runs the task.
	 * 
	 * @return <b>true</b> if it succeeded, unless it threw or was aborted.
	 */
	protected boolean perform(Runnable task)
	{
		task.run();
		return true;
	}

	/**
	 * The loop of a worker thread.
	 */
	void work(TaskedThread thread)
	{
		while (true)
		{
			Entry entry;
			synchronized (this)
			{
				while (tasks.isEmpty())
				{
					idle++;
					try
					{
						wait();
					}
					catch (InterruptedException exception)
					{
						// An abort that came late; go on waiting.
					}
					idle--;
				}
				entry = (Entry) tasks.removeFirst();
			}
			run(thread, entry);
		}
	}

	private void run(final TaskedThread thread, final Entry entry)
	{
		thread.setRunnable(entry.task);
		tell(entry.listeners, BEGUN, thread, 0, false, null);

		TimerTask watchdog = null;
		if (entry.timeout > 0)
		{
			watchdog = new TimerTask()
			{
				public void run()
				{
					synchronized (entry)
					{
						if (entry.done)
							return;
						entry.aborted = true;
						if (entry.task instanceof Abortable)
							((Abortable) entry.task).abort();
						else
							thread.interrupt();
						tell(entry.listeners, ABORTED, thread, 0, false, null);
					}
				}
			};
			timer.schedule(watchdog, entry.timeout);
		}

		long start = System.currentTimeMillis();
		boolean successful = false;
		Throwable thrown = null;
		try
		{
			successful = perform(entry.task);
		}
		catch (Throwable throwable)
		{
			thrown = throwable;
		}
		synchronized (entry)
		{
			entry.done = true;
		}
		if (watchdog != null)
			watchdog.cancel();
		Thread.interrupted();

		if (thrown != null)
			tell(entry.listeners, EXCEPTION, thread, 0, false, thrown);
		successful = successful
				&& thrown == null
				&& !entry.aborted
				&& !(entry.task instanceof Abortable && ((Abortable) entry.task)
						.isAborted());
		tell(entry.listeners, COMPLETED, thread, System.currentTimeMillis()
				- start, successful, null);
		thread.setRunnable(null);
	}

	private static void tell(List listeners, int event, TaskedThread thread,
			long serviceTime, boolean successful, Throwable throwable)
	{
		if (listeners == null)
			return;
		for (Iterator iteration = listeners.iterator(); iteration.hasNext();)
		{
			TaskListener listener = (TaskListener) iteration.next();
			try
			{
				if (event == ABORTED)
					listener.aborted(thread);
				else if (event == BEGUN)
					listener.begun(thread);
				else if (event == COMPLETED)
					listener.completed(thread, serviceTime, successful);
				else
					listener.uncaughtException(thread, throwable);
			}
			catch (RuntimeException exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * A queued task.
	 */
	private static class Entry
	{
		final Runnable task;
		final int priority;
		final long timeout;
		final List listeners;
		boolean done = false;
		boolean aborted = false;

		Entry(Runnable aTask, int aPriority, long aTimeout, List allListeners)
		{
			task = aTask;
			priority = aPriority;
			timeout = aTimeout;
			listeners = allListeners;
		}
	}
}
