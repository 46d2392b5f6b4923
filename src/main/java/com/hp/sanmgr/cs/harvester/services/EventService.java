package com.hp.sanmgr.cs.harvester.services;

/**
 * Bridges a connection for event delivery.
 *  
 */
public interface EventService {
    
    /**
     * Sends specified object using the settings
     * specified for construction of this instance.
     * @param message to be sent, scope dependent upon implementation
     */
    public void sendMessage(Object message);

}
