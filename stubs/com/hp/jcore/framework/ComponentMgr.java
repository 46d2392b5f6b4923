/*
 * Stand-in for JCore's com.hp.jcore.framework.ComponentMgr, which no registry
 * serves: the local directory of a server's interfaces, its event server, its
 * logger and the interface of each of its components.
 */
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.logger.LocalLoggerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives the components of a server the interfaces of the server and of each
 * other by name.
 */
public class ComponentMgr
{
	/** The name of the server's <code>LocalEventServer</code>. */
	public static final String EVENT_SERVER = "EVENT_SERVER";

	/** The name of the server's <code>LocalLoggerService</code>. */
	public static final String LOGGER_SERVICE = "LOGGER_SERVICE";

	private Object framework;
	private Map services = new HashMap();
	private Map components = new LinkedHashMap();

	public ComponentMgr(Object aFramework, LocalEventServer eventServer,
			LocalLoggerService loggerService)
	{
		framework = aFramework;
		services.put(EVENT_SERVER, eventServer);
		services.put(LOGGER_SERVICE, loggerService);
	}

	/**
	 * Adds a component whose interface is then found under its name.
	 */
	public synchronized void addComponent(ServerComponent component)
	{
		components.put(component.getName(), component);
	}

	/**
	 * @return the components added, in the order they were added.
	 */
	public synchronized Collection getComponents()
	{
		return new ArrayList(components.values());
	}

	/**
	 * @return the server hosting the components.
	 */
	public Object getFramework()
	{
		return framework;
	}

	/**
	 * Returns a service of the server, or the interface a component gives at
	 * the time of the call.
	 * 
	 * @return the interface, or <b>null</b> if none has that name.
	 */
	public synchronized Object getInterface(String name)
	{
		if (services.containsKey(name))
			return services.get(name);
		ServerComponent component = (ServerComponent) components.get(name);
		return component == null ? null : component.getInterface();
	}

	/**
	 * @return the names of the server's services and components.
	 */
	public synchronized Collection listInterfaces()
	{
		Collection names = new ArrayList(services.keySet());
		names.addAll(components.keySet());
		return names;
	}

	/**
	 * @return the names of the components that serve a remote interface.
	 */
	public synchronized Collection listServerInterfaces()
	{
		Collection names = new ArrayList();
		for (Iterator iteration = components.values().iterator(); iteration
				.hasNext();)
		{
			ServerComponent component = (ServerComponent) iteration.next();
			if (component.getServerInterface() != null)
				names.add(component.getName());
		}
		return names;
	}
}
