/*
 * Stand-in for JCore's com.hp.jcore.util.ObjectQueue, which no registry
 * serves: a blocking first-in first-out queue of objects.
 */
package com.hp.jcore.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue whose readers wait for an object to arrive.
 */
public class ObjectQueue
{
	private LinkedList objects = new LinkedList();

	/**
	 * Adds an object at the end of the queue and wakes a waiting reader.
	 */
	public synchronized void postObject(Object object)
	{
		objects.addLast(object);
		notify();
	}

	/**
	 * @return the number of objects waiting in the queue.
	 */
	public synchronized int getSize()
	{
		return objects.size();
	}

	/**
	 * Takes the first object off the queue, waiting until there is one.
	 * 
	 * @exception InterruptedException
	 *                thrown if the waiting thread is interrupted.
	 */
	public synchronized Object waitForObjectI() throws InterruptedException
	{
		while (objects.isEmpty())
			wait();
		return objects.removeFirst();
	}
}
