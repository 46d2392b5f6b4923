/*
 * Stand-in for JCore's com.hp.jcore.framework.JCoreUnicastRemoteObject, which
 * no registry serves: a remote object exported on this machine's loopback
 * address only.
 */
package com.hp.jcore.framework;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * A <code>UnicastRemoteObject</code> that listens on the loopback address.
 */
public class JCoreUnicastRemoteObject extends UnicastRemoteObject
{
	/** Opens the server sockets of remote objects on the loopback address. */
	public static final RMIServerSocketFactory LOOPBACK = new RMIServerSocketFactory()
	{
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}
	};

	protected JCoreUnicastRemoteObject(int port) throws RemoteException
	{
		super(port, null, LOOPBACK);
	}
}
