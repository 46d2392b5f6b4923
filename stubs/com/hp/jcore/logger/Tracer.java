/*
 * Stand-in for JCore's com.hp.jcore.logger.Tracer, which no registry serves:
 * it writes one line per entry with its name and level.
 */
package com.hp.jcore.logger;

import java.io.PrintStream;

/**
 * Writes the trace entries of one name.
 */
public class Tracer
{
	private String name;
	private PrintStream out;

	public Tracer(String aName, PrintStream stream)
	{
		name = aName;
		out = stream;
	}

	public void trace(int level, String message)
	{
		out.println(name + " [" + level + "] " + message);
	}

	/**
	 * Writes the entry, then the throwable's stack trace.
	 */
	public void stackTrace(int level, String message, Throwable throwable)
	{
		synchronized (out)
		{
			trace(level, message);
			throwable.printStackTrace(out);
		}
	}
}
