package com.hp.sanmgr.cs.harvester.services;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.sanmgr.cs.harvester.messages.Message;

import java.io.IOException;

/**
 * Bridges a connection for event delivery.
 *  
 */
public class EventServiceBridge implements EventService {
    private LocalEventServer eventServer;
    private String jcoreCategory;
    private long id;
    
    /**
     * Constructor ...
     * @param manager local or remote connection to use for signals.
     * @param aJCoreCategory signal category, used for messages that carry
     * no category of their own.
     * @param aJCoreEventID SEvent id for all non-Message objects.
     * @exception IOException if the event server can not be found.
     */
    public EventServiceBridge(ConnectionService manager,
            String aJCoreCategory, long aJCoreEventID) throws IOException {
        // The cast assumes the EVENT_SERVER resource is a LocalEventServer. Any other type fails
        // here with ClassCastException.
        this.eventServer = (LocalEventServer) manager
                .find("EVENT_SERVER");
        this.jcoreCategory = aJCoreCategory;
        this.id = aJCoreEventID;
    }
    
    /**
     * Constructor ...
     * @param manager local component manager to use for signals.
     * @param aJCoreCategory signal category, used for messages that carry
     * no category of their own.
     * @param aJCoreEventID SEvent id for all non-Message objects.
     */
    public EventServiceBridge(ComponentMgr manager,
            String aJCoreCategory, long aJCoreEventID) {
        // Unlike the other constructor, a missing EVENT_SERVER is not reported here. The null is
        // stored and fails only at the first post.
        this.eventServer = (LocalEventServer) manager
                .getInterface("EVENT_SERVER");
        this.jcoreCategory = aJCoreCategory;
        this.id = aJCoreEventID;
    }
    
    /**
     * Posts with a caller-chosen category and id, bypassing the defaults held by this instance.
     */
    protected void send(String category, long id, Object payload) {
        SEvent event = new SEvent(category, id, payload);
        eventServer.postEvent(event);
    }
    
    /**
     * @see EventService#sendMessage(java.lang.Object)
     */
    public void sendMessage(Object message) {

        SEvent event = null;

        // Test to see if this is a message...
        if (message instanceof Message) {

            Message eventMessage = (Message) message;
            
            // A Message may leave its category null, and then the default category is used. Its
            // topic always replaces the default id.
            String category = eventMessage.getCategory();
            if (category == null) {
                category = this.jcoreCategory;
            }

            // Create signal based upon this message.
            long id = eventMessage.getTopic();
            // For a Message the payload is toEvent(), not the Message itself. Other objects are
            // sent unchanged with the default category and id.
            Object payload = eventMessage.toEvent();
            event = new SEvent(category, id, payload);
        }
        else {
            // create a signal based upon the message.
            event = new SEvent(this.jcoreCategory, this.id, message);
        }

        // Send signal.
        eventServer.postEvent(event);
    }

}
