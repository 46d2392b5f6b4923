package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;
import java.util.Collection;

/**
 * Connection service interface.
 * Provides access to remote IOR resources.
 *  
 */
public interface ConnectionService {
    
    /**
     * Attempts to connect to the specified service on the specified host
     * and returns a connection service that is bound to the
     * specified service.
     * @param systemId network address to system.
     * @param serviceName Common name of the application.
     * @param timeout maximum wait period in milliseconds
     * @return Connection service for contacted agent on remote system
     * @exception IllegalArgumentException Bad parameter detected.
     * @exception IOException General IO error.
     * @exception ServiceConnectionRefused Connection refused by service.
     * @exception ServiceConnectionUnavailable Service is unavailable.
     * @exception ServiceTimeoutException Could not contact service within the allotted time.
     */
    public ConnectionService contact(String systemId, String serviceName, 
    		long timeout) throws 
                    IllegalArgumentException, IOException, 
                    ServiceConnectionRefused, ServiceConnectionUnavailable, 
                    ServiceTimeoutException;
    
    /**
     * Disconnects from remote system.
     * Terminates connection made using contact(...) method.
     * @exception IOException General IO error.
     */
    public void close() throws IOException;
    
    /**
     * Attempts to locate the named resource.
     * Returns the object represented by the resource.
     * @param commonName Common name of resource (e.g. remote JCore services). 
     * @return Local interface object for specified resource.
     * @exception IllegalArgumentException Bad parameter detected.
     * @exception IOException General IO error.
     */
    public Object find(String commonName) throws IllegalArgumentException,
            IOException;
    
    /**
     * Gets list of service names visible to this service.
     * @return List containing COMMON_NAMEs for all registered services.
     */
    public Collection getNames() throws IOException;

}
