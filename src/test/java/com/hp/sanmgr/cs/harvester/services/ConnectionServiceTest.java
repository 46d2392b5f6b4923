/*
 * Checks connection services that find named interfaces in this server and in one contacted
 * through a registry on loopback. A TestHarvesterComponent is served under SERVICE once before all
 * tests and the server is shut down after them. The tests cover local and remote lookups, closing,
 * how failed contacts map to exception types, and a bridge that shares one connection among
 * contacts of the same host.
 */
package com.hp.sanmgr.cs.harvester.services;

import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceManager;
import com.hp.sanmgr.cs.harvester.HarvesterManagement;
import com.hp.sanmgr.cs.harvester.HarvesterManagement_Stub;
import com.hp.sanmgr.cs.harvester.TestHarvesterComponent;
import com.hp.sanmgr.model.Host;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Connection services finding interfaces in this server and in another one,
 * served on loopback.
 */
public class ConnectionServiceTest
{
	private static final String SERVICE = "ConnectionServer";

	private static ServerFramework server;

	@BeforeClass
	public static void serve() throws Exception
	{
		server = TestHarvesterComponent.serve(SERVICE,
				new TestHarvesterComponent());
	}

	@AfterClass
	public static void stop()
	{
		server.shutdown();
	}

	/**
	 * Accepts a runtime or I/O failure of exactly the given class; a subclass fails assertSame,
	 * and the AssertionError from fail is caught by neither clause.
	 */
	private static void assertFindFails(ConnectionService service, String name,
			Class failure) throws IOException
	{
		try
		{
			service.find(name);
			fail("Found '" + name + "'.");
		}
		catch (RuntimeException exception)
		{
			assertSame(failure, exception.getClass());
		}
		catch (IOException exception)
		{
			assertSame(failure, exception.getClass());
		}
	}

	@Test
	public void findsLocalAndRemoteInterfaces() throws Exception
	{
		SimpleConnectionService local = new SimpleConnectionService(server
				.getComponentMgr());
		// Locally the component object itself comes back; remotely its stub class, and after close
		// the remote service refuses with IllegalStateException.
		assertSame(HarvesterManagement.class, local.find(
				TestHarvesterComponent.NAME).getClass());
		assertFindFails(local, "unknown", IllegalArgumentException.class);

		ConnectionService remote = local.contact("localhost", SERVICE, 5000);
		assertSame(HarvesterManagement_Stub.class, remote.find(
				TestHarvesterComponent.NAME).getClass());
		assertTrue(remote.getNames().contains(TestHarvesterComponent.NAME));
		remote.close();
		assertFindFails(remote, TestHarvesterComponent.NAME,
				IllegalStateException.class);
	}

	private static void assertContactFails(String service, long timeout,
			Class failure) throws IOException
	{
		try
		{
			new SimpleConnectionService(null).contact("localhost", service,
					timeout);
			fail("Contacted '" + service + "'.");
		}
		catch (IOException exception)
		{
			assertSame(failure, exception.getClass());
		}
	}

	@Test
	public void failedContactsMapToTheirExceptions() throws Exception
	{
		assertContactFails("NoSuchService", 5000,
				ServiceConnectionUnavailable.class);

		// Saved so the finally block can restore the registry port for later tests.
		String port = System.getProperty(ServiceManager.REGISTRY_PORT);
		// A socket on a free port accepts connections but never answers, so a contact through it
		// times out at 300 ms; once closed, the same port refuses.
		ServerSocket silent = new ServerSocket(0);
		try
		{
			System.setProperty(ServiceManager.REGISTRY_PORT, String
					.valueOf(silent.getLocalPort()));
			assertContactFails(SERVICE, 300, ServiceTimeoutException.class);
			silent.close();
			assertContactFails(SERVICE, 5000, ServiceConnectionRefused.class);
		}
		finally
		{
			silent.close();
			System.setProperty(ServiceManager.REGISTRY_PORT, port);
		}
	}

	@Test
	public void bridgeSharesOneConnectionPerHost() throws Exception
	{
		// The host is stored at creation under "bridge-host" with address localhost, which lets
		// the bridge resolve the name; an unknown name gives IllegalArgumentException.
		new Host("bridge-host", "localhost");
		ConnectionServiceBridge bridge = new ConnectionServiceBridge(server
				.getComponentMgr());
		ConnectionService first = bridge.contact("bridge-host", SERVICE, 5000);
		ConnectionService second = bridge.contact("bridge-host", SERVICE, 5000);
		assertSame(HarvesterManagement_Stub.class, first.find(
				TestHarvesterComponent.NAME).getClass());

		// Closing the first handle keeps the shared connection open since the second still holds
		// it; only after the second close does find fail, and no event service can be built on it.
		first.close();
		assertTrue(first.getNames().contains(TestHarvesterComponent.NAME));
		second.close();
		assertFindFails(first, TestHarvesterComponent.NAME, IOException.class);
		try
		{
			new EventServiceBridge(first, "bridge", 0);
			fail("Built an event service without the event server.");
		}
		catch (Exception exception)
		{
			assertSame(IOException.class, exception.getClass());
		}

		try
		{
			bridge.contact("unknown-host", SERVICE, 5000);
			fail("Contacted an unknown host.");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
