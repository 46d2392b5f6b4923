package com.hp.sanmgr.cs.harvester.services;

import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.ProfileDictionary;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

/**
 * Simple connection service.
 * This class provides a local services accessor.
 *  
 */
public class SimpleConnectionService implements ConnectionService {
    
    /**
     * Used by find and getNames, and handed to each remote service that contact creates.
     */
    private ComponentMgr manager;

    /**
     * Flag that indicates open/close status for this connection.
     */
    private boolean isClosed;

    /**
     * Constructor ...
     * @param componentManager local JCore component manager.
     */
    public SimpleConnectionService(ComponentMgr componentManager) {
        manager = componentManager;
        isClosed = false;
    }

    /**
     * @see ConnectionService#close()
     */
    public void close() throws IOException {
    	// Marks only this instance closed. Remote services created by contact are separate objects
    	// and stay open.
    	isClosed = true;
    }

    /**
     * @see ConnectionService#contact(java.lang.String, java.lang.String, long)
     */
    public ConnectionService contact(String systemId, String serviceName, long timeout)
        throws IllegalArgumentException, IOException, IllegalStateException {

        // Confirm open status.
        if (isClosed()) {
            throw new IllegalStateException("Connection service closed.");
        }
        // Null arguments are rejected before any network connection is attempted.
        if(systemId==null) {
        	throw new IllegalArgumentException( "Invalid system id");
        }
        if(serviceName==null) {
        	throw new IllegalArgumentException( "Invalid service name");
        }
        ProfileDictionary config;
        ServiceDescriptor descriptor = new ServiceDescriptor();
        descriptor.setStringValue("SERVER_HOST", systemId);
        descriptor.setStringValue("SERVICE_NAME", serviceName);
        config = new ProfileDictionary();
        // These options are fixed for every connection and do not depend on the timeout passed in.
        config.setBooleanValue("NO_UPDATE",true);
        config.setIntValue("LEASE_LENGTH",40000);
        config.setIntValue("NETWORK_DELAY",25000);

        ClientFramework jcoreConnection = new ClientFramework(config,descriptor);
        //wait for IOR to be fetched or timeout
        int status=jcoreConnection.waitForLogon(timeout);
        // Any status other than LOGON_OK means the framework is aborted and shut down before the
        // exception, so a failed contact leaves no open connection behind.
        if ( status != ClientFramework.LOGON_OK )
        {
        	//abort authentication attempt if not already done
        	jcoreConnection.abortLogin();
        	//clean up TCP connections
        	jcoreConnection.shutdown();
        	
        	// Example: "Unable to open JCore connection:
        	// [system='h1':service='s':status='...':timeout='5000']". Every mapped exception is an
        	// IOException, and unmapped statuses fall back to a plain IOException.
        	String failureMessage="Unable to open JCore connection: "
                    + "[system='" + systemId + "':" + "service='" + serviceName
                    + "':" + "status='" + ClientFramework.getLoginResultMsg(status)
                    + "':timeout='" + timeout + "']";
        	
        	// Map the logon status to the matching exception type.
        	if(status==ClientFramework.LOGON_TIMEOUT)
        		throw new ServiceTimeoutException(failureMessage);
        	else if(status==ClientFramework.LOGON_REFUSED)
                throw new ServiceConnectionRefused(failureMessage);
            else if ( status == ClientFramework.NO_SUCH_SERVICE
                    || status == ClientFramework.LOGON_FAILED
                    || status == 8 )
                throw new ServiceConnectionUnavailable(failureMessage);
            else
                throw new IOException(failureMessage);
        }
        
        // Create local service bridge for connection.
        ConnectionService connection =
                new SimpleRemoteConnectionService(manager,jcoreConnection);

        // The returned service owns the framework: closing it shuts the connection down.
        return connection;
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
        // An unknown name is reported as a bad argument, not as an IO failure.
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
     * Gets all services available to this service.
     * @return list of common name string for each locally available service.
     * @exception IOException general IO error.
     */
    public Collection getNames() throws IOException {
        return manager.listInterfaces();
    }
    

    /**
     * find and getNames go through the logged-on framework. contact is inherited, so it still
     * opens fresh connections.
     */
    private static class SimpleRemoteConnectionService extends SimpleConnectionService {
    	
        /**
         * Remote connection service.
         * 
         */
        private ClientFramework connection;
    	
        /**
         * Constructor ...
         * @param manager - local JCore component manager.
         * @param aConnection - connection to remote services.
         */
        public SimpleRemoteConnectionService(ComponentMgr manager,
        		ClientFramework aConnection) {
            super(manager);
            this.connection = aConnection;
        }
    	
        /**
         * @see ConnectionService#close()
         */
        public void close() throws IOException {
            // The connection is shut down before the flag is set. If shutdown throws, this service
            // stays marked open.
            connection.shutdown();
            super.close();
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
            if (component == null) { throw new IOException(
                            "Unable to contact component manager."); }

            // Get specified resource from component manager.
            Object resource = component.getServerInterface(commonName);
            // A null remote interface is reported as a bad name, while a null manager above is an
            // IOException.
            if (resource == null) { throw new IllegalArgumentException(
                    "Unable to contact resource '" + commonName + "'."); }

            return resource;
        }

        /**
         * @see ConnectionService#getNames()
         */
        public Collection getNames() throws IOException {
        	Collection list = null;
        	ClientComponentMgr componentMgr=connection.getComponentMgr() ;
        	// A missing remote manager yields an empty list here, whereas find throws.
        	if ( componentMgr != null )
                list = componentMgr.listServerInterfaces();
            else
                list = new Vector();
            return list;
        }
    }
}
