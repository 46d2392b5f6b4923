/*
 * Stand-in for Clay's com.hp.clay.util.TaskListenerAdapter, which no registry
 * serves: a TaskListener that does nothing, to be extended.
 */
package com.hp.clay.util;

/**
 * A <code>TaskListener</code> with empty bodies.
 */
public class TaskListenerAdapter implements TaskListener
{

	public void aborted(TaskedThread task)
	{
	}

	public void begun(TaskedThread task)
	{
	}

	public void completed(TaskedThread task, long serviceTime,
			boolean successful)
	{
	}

	public void uncaughtException(TaskedThread task, Throwable throwable)
	{
	}
}
