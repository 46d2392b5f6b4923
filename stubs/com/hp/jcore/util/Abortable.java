/*
 * Stand-in for JCore's com.hp.jcore.util.Abortable, which no registry serves:
 * a task that can be stopped from outside while it runs.
 */
package com.hp.jcore.util;

/**
 * A <code>Runnable</code> that can be aborted; the task queue reads its
 * aborted state when it completes.
 */
public interface Abortable extends Runnable
{

	/**
	 * Stops this task.
	 * 
	 * @return <b>true</b> if the abort was accepted.
	 */
	public boolean abort();

	/**
	 * @return <b>true</b> once this task has been aborted.
	 */
	public boolean isAborted();
}
