/*
 * Stand-in for Clay's com.hp.clay.util.TaskedThread, which no registry
 * serves: a worker thread of a TaskQueue and the task it is running.
 */
package com.hp.clay.util;

/**
 * A worker thread of a <code>TaskQueue</code>.
 */
public class TaskedThread extends Thread
{
	private final TaskQueue queue;
	private volatile Runnable runnable;

	TaskedThread(TaskQueue aQueue, String name)
	{
		super(name);
		queue = aQueue;
		setDaemon(true);
	}

	/**
	 * @return the task this thread is running, or <b>null</b>.
	 */
	public Runnable getRunnable()
	{
		return runnable;
	}

	void setRunnable(Runnable task)
	{
		runnable = task;
	}

	public void run()
	{
		queue.work(this);
	}
}
