package com.hp.sanmgr.cs.harvester.services;

import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.SharedJCoreConnection;

import java.io.IOException;
import java.util.Collection;

/**
 * Bridges a shared connection to the ConnectionService interface used
 * by plugins.
 *  
 */
public class ConnectionServiceSharedJCoreBridge extends
        ConnectionServiceBridge {

    /**
     * This is the remote side. find and getNames here use only this connection, not the inherited
     * local manager.
     */
    private SharedJCoreConnection connection;

    /**
     * Constructor ...
     * @param manager local component manager for this container.
     * @param aConnection connection to other system.
     */
    public ConnectionServiceSharedJCoreBridge(ComponentMgr manager,
            SharedJCoreConnection aConnection) {

        super(manager);
        connection = aConnection;
    }

    /**
     * @see ConnectionService#close()
     */
    public void close() throws IOException {
        // Closing shuts down the shared connection that contact obtained from the connections
        // factory.
        connection.shutdown();
    }

    /**
     * @see ConnectionService#find(java.lang.String)
     */
    public Object find(String commonName) throws IllegalArgumentException,
            IOException {

        // Confirm open status.
        if (isClosed()) { throw new IllegalStateException(
                "Connection service closed."); }

        // Get the remote component manager.
        ClientComponentMgr component = connection.getComponentMgr();
        // A missing remote manager is reported as an IOException, unlike the
        // IllegalArgumentException below for an unknown name.
        if (component == null) { throw new IOException(
                        "Unable to contact component manager."); }

        // Get specified resource from component manager.
        Object resource = component.getServerInterface(commonName);
        if (resource == null) { throw new IllegalArgumentException(
                "Unable to contact resource '" + commonName + "'."); }

        return resource;
    }

    /**
     * @see ConnectionService#getNames()
     */
    public Collection getNames() throws IOException {
        ClientComponentMgr component = connection.getComponentMgr();
        if (component == null) { throw new IOException(
                        "Unable to contact component manager."); }
        // Unlike find, this makes no closed check.
        return component.listInterfaces();
    }

}
