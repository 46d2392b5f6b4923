/*
 * Stand-in for JCore's com.hp.jcore.logger.LocalLoggerService, which no
 * registry serves: the server's logger, handing out tracers that write to one
 * stream.
 */
package com.hp.jcore.logger;

import com.hp.jcore.framework.ComponentMgr;

import java.io.PrintStream;

/**
 * The logger of a server.
 */
public class LocalLoggerService
{
	private PrintStream out;

	public LocalLoggerService(PrintStream stream)
	{
		out = stream;
	}

	/**
	 * @return the logger of the server the component manager belongs to.
	 */
	public static LocalLoggerService getLocalLoggerService(ComponentMgr manager)
	{
		return (LocalLoggerService) manager
				.getInterface(ComponentMgr.LOGGER_SERVICE);
	}

	/**
	 * @return a tracer writing under the given name to this logger's stream.
	 */
	public Tracer getTracer(String category, String properties, String name)
	{
		return new Tracer(name, out);
	}
}
