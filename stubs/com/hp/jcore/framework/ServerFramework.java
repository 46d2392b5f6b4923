/*
 * Stand-in for JCore's com.hp.jcore.framework.ServerFramework, which no
 * registry serves: the host of server components. It makes their component
 * manager with an event server and a logger, starts them, serves their remote
 * interfaces to other processes through an RMI registry on this machine's
 * loopback address (port from ServiceManager.getRegistryPort(), bound under
 * the descriptor's "SERVICE_NAME") and shuts them down.
 */
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.logger.LocalLoggerService;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Iterator;

/**
 * Hosts <code>ServerComponent</code>s and serves them to clients.
 */
public class ServerFramework
{
	private ServiceDescriptor serviceDescriptor;
	private ComponentMgr componentMgr;
	private Registry registry;
	private RemoteComponentMgr remoteComponentMgr;

	/**
	 * Makes a server for the service the descriptor names; its logger writes
	 * to the standard error stream.
	 */
	public ServerFramework(ServiceDescriptor descriptor)
	{
		serviceDescriptor = descriptor;
		componentMgr = new ComponentMgr(this, new LocalEventServer(),
				new LocalLoggerService(System.err));
	}

	public ComponentMgr getComponentMgr()
	{
		return componentMgr;
	}

	public ServiceDescriptor getServiceDescriptor()
	{
		return serviceDescriptor;
	}

	/**
	 * Serves this server in the registry and starts the components.
	 * 
	 * @param components
	 *            the <code>ServerComponent</code>s to host.
	 */
	public synchronized void start(Collection components) throws RemoteException
	{
		registry = LocateRegistry.createRegistry(ServiceManager
				.getRegistryPort(), null, JCoreUnicastRemoteObject.LOOPBACK);
		remoteComponentMgr = new RemoteComponentMgr(componentMgr);
		registry.rebind(serviceDescriptor.getStringValue("SERVICE_NAME"),
				remoteComponentMgr);

		for (Iterator iteration = components.iterator(); iteration.hasNext();)
		{
			ServerComponent component = (ServerComponent) iteration.next();
			componentMgr.addComponent(component);
			component.initialize(new ComponentInfo(), componentMgr);
		}
	}

	/**
	 * Shuts the components down and stops serving them.
	 */
	public synchronized void shutdown()
	{
		for (Iterator iteration = componentMgr.getComponents().iterator(); iteration
				.hasNext();)
		{
			ServerComponent component = (ServerComponent) iteration.next();
			component.shutdown();
			unexport(component.getServerInterface());
		}
		unexport(remoteComponentMgr);
		unexport(registry);
	}

	private static void unexport(Remote remote)
	{
		try
		{
			if (remote != null)
				UnicastRemoteObject.unexportObject(remote, true);
		}
		catch (NoSuchObjectException exception)
		{
			// Not exported.
		}
	}

	/**
	 * The component manager as it is served to clients.
	 */
	private static class RemoteComponentMgr extends JCoreUnicastRemoteObject
			implements ClientComponentMgr
	{
		private final ComponentMgr componentMgr;

		RemoteComponentMgr(ComponentMgr aComponentMgr) throws RemoteException
		{
			super(ServiceManager.getSuggestedRemotePort());
			componentMgr = aComponentMgr;
		}

		public Remote getServerInterface(String name)
		{
			Iterator iteration = componentMgr.getComponents().iterator();
			while (iteration.hasNext())
			{
				ServerComponent component = (ServerComponent) iteration.next();
				if (component.getName().equals(name))
					return component.getServerInterface();
			}
			return null;
		}

		public Collection listInterfaces()
		{
			return componentMgr.listInterfaces();
		}

		public Collection listServerInterfaces()
		{
			return componentMgr.listServerInterfaces();
		}
	}
}
