package com.hp.sanmgr.cs.harvester.modules;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

/**
 * This implementation of messenger is able to pass JCore events into the harvester,
 * writing messages to an action queue. The event server is the JCore event queue, and
 * the local listener side is where incoming messages are queued for processing by
 * the harvester.<BR><BR>
 * 
 * Information passing back into JCore is not yet supported.
 */
public class JCoreMessenger extends LocalEventListener implements Messenger
{
  private LocalEventServer eventServer;
  
  private MessageHandler handlerModule;
  private volatile boolean enabled = false;
  protected final LoggingService loggingService;
  private String eventCategory;
  
  
  /**
   * Constructor that allows interesting events to be passed over into the harvester.
   */
  public JCoreMessenger(ComponentMgr componentManager, String category, long mask, 
                        LoggingService aLoggingService)
  {
    super(mask);
    
    // Throws ClassCastException if the registered event server is not a LocalEventServer.
    eventServer = (LocalEventServer)componentManager.getInterface("EVENT_SERVER");
    eventCategory = category;
    loggingService = aLoggingService;
    
    // Registration happens at construction, but events are dropped until enabled, which gives time
    // to call setMessageHandler first.
    eventServer.addListener(eventCategory, this);
  }
  
  
  /**
   * {@inheritDoc}
   */
  public final void enable(boolean isEnabled)
  {
    enabled = isEnabled;
  }
  
  
  /**
   * {@inheritDoc}
   */
  protected void handleEvent(Object event)
  {
    if (enabled)
    {
      if (event instanceof Message)
      {
        sendMessage((Message)event);
      }
    }
  }
  
  
  /**
   * {@inheritDoc}
   */
  public final boolean isEnabled()
  {
    return enabled;
  }
  
  
  /**
   * {@inheritDoc}
   */
  public final void processEvent(SEvent event)
  {
    if (isEnabled())
    {
      // Enabled is checked here and again in handleEvent, so overrides of handleEvent are still
      // gated.
      handleEvent(event.getPayload());
    }
  }
  
  
  /**
   * Publishes the given message into the harvester.
   */
  protected final void sendMessage(Message message)
  {
    // setMessageHandler must be called before enabling, or this throws NullPointerException.
    handlerModule.handle(message);
  }
  
  
  /**
   * {@inheritDoc}
   */
  public void setMessageHandler(MessageHandler messageHandler)
  {
    handlerModule = messageHandler;
  }
  
  
  /**
   * {@inheritDoc}
   */
  public final void shutdown()
  {
    // Removes the listener under the same category it was added with.
    eventServer.removeListener(eventCategory, this);
  }
  
  
}
