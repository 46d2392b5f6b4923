/*
 * Stand-in for Clay's com.hp.clay.util.TaskListener, which no registry
 * serves: what a TaskQueue tells about each task it runs.
 */
package com.hp.clay.util;

/**
 * Is told the course of a queued task.
 */
public interface TaskListener
{

	/** The task has been aborted for outrunning its timeout. */
	public void aborted(TaskedThread task);

	/** The task is about to run. */
	public void begun(TaskedThread task);

	/** The task has ended, successfully or not, after its service time. */
	public void completed(TaskedThread task, long serviceTime,
			boolean successful);

	/** The task threw the throwable. */
	public void uncaughtException(TaskedThread task, Throwable throwable);
}
