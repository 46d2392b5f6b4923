package com.hp.sanmgr.cs.harvester.services;

import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.SharedJCoreConnection;
import com.hp.sanmgr.cs.util.Connections;
import com.hp.sanmgr.model.Host;

import java.io.IOException;
import java.util.Collection;

/**
 * Connection Service Bridge.
 * Bridges the common client side service layer interface to local (i.e. JCore)
 * services.
 *  
 */
public class ConnectionServiceBridge implements ConnectionService {
    private ComponentMgr manager;

    /**
     * contact and find check this flag before doing any lookup. Subclasses reach it through
     * isClosed().
     */
    private boolean isClosed;

    /**
     * Constructor ...
     * @param componentManager local JCore component manager.
     */
    public ConnectionServiceBridge(ComponentMgr componentManager) {
        manager = componentManager;
        isClosed = false;
    }

    /**
     * @see ConnectionService#close()
     */
    public void close() throws IOException {
    	//Currently a No-op
    }

    /**
     * @see ConnectionService#contact(java.lang.String, java.lang.String, long)
     */
    public ConnectionService contact(String systemId, String serviceName,  long timeout) throws
            IllegalArgumentException, IOException,
            IllegalStateException {

        // Confirm open status.
        if (isClosed()) { throw new IllegalStateException(
                "Connection service closed."); }

        // Ensure valid host id.
        Host host = Host.getHostByUniqueId(systemId);
        // An unknown id is rejected before any shared connection is opened or reused.
        if (host == null) { throw new IllegalArgumentException("Invalid ID '"
                + systemId + "'."); }

        // Use connections factory to create/access shared remote connection.
        SharedJCoreConnection connection = Connections.openSharedConnection(
                host, serviceName, timeout);

        // Create local service bridge for connection.
        ConnectionService jcoreBridge = new ConnectionServiceSharedJCoreBridge(
                manager, connection);

        // Send bridge to caller.
        return jcoreBridge;
    }

    /**
     * @see ConnectionService#find(java.lang.String)
     */
    public Object find(String commonName) throws IllegalArgumentException,
            IOException, IllegalStateException {

        // Confirm open status.
        if (isClosed()) { throw new IllegalStateException(
                "Connection service closed."); }

        // Get resource.
        Object resource = manager.getInterface(commonName);
        // A missing name is reported as a bad argument rather than an IOException, so callers can
        // tell an unknown name from a transport failure.
        if (resource == null) { throw new IllegalArgumentException(
                "No resource by name '" + commonName + "'."); }

        // Return resource.
        return resource;
    }

    /**
     * Determines if this service has been closed.
     * @return boolean flag indicating open status.
     */
    public boolean isClosed() {
        return isClosed;
    }

    /**
     * @see ConnectionService#getNames()
     */
    public Collection getNames() throws IOException {
        // Lists only interfaces registered with the local component manager, and makes no closed
        // check.
        return manager.listInterfaces();
    }

}
