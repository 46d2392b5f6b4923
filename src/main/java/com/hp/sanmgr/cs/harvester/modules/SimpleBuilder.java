package com.hp.sanmgr.cs.harvester.modules;

import com.hp.clay.Dbid;
import com.hp.clay.StorableObject;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.handlers.ContentActionHandler;
import com.hp.sanmgr.cs.harvester.handlers.TransactionActionHandler;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a basic implementation to reduce the amount of boilerplate code when creating
 * a builder.
 */
public abstract class SimpleBuilder extends AbstractModule implements Builder
{
  private static final String EVENT_SUBSCRIBER = "EventSubscriber";
  private static final String SAN_HANDLER = "ForcedCollectionHandler";
  
  private ConnectionService connectionService;
  private EventService eventService;
  private LoggingService loggingService;
  
  private String uniqueId;
  
  private long defaultTimeOut;
  private int defaultPriority;
  
  private List cachedLists;
  
  
  /**
   * Creates a new builder, using cacheSize to indicate the number of lists of action handlers
   * to be created to facilitate ordered processing of lists.
   */
  public SimpleBuilder(ConnectionService aConnectionService, EventService anEventService,
                       LoggingService aLoggingService, String msRuid, int cacheSize)
  {
    connectionService = aConnectionService;
    eventService = anEventService;
    loggingService = aLoggingService;
    uniqueId = msRuid;
    
    // A negative cacheSize makes ArrayList throw IllegalArgumentException; zero gives no lists.
    cachedLists = new ArrayList(cacheSize);
    
    for (int x = 0; x < cacheSize; x++)
    {
      cachedLists.add(new LinkedList());
    }
    
    defaultTimeOut = -1L;
    defaultPriority = 5;
  }
  
  
  /**
   * {@inheritDoc}
   */
  public final ActionHandler createHandler(Message message)
  throws IllegalArgumentException
  {
    ActionHandler handler = null;
    
    if (isEnabled())
    {
      // A disabled builder returns null, the same as "no action", so BaseDirector leaves it out.
      handler = handleMessage(message);
    }
    
    return handler;
  }
  
  
  /**
   * Provides the connection service.
   */
  public ConnectionService getConnectionService()
  {
    return connectionService;
  }
  
  
  /**
   * Provides the default priority for the generated action handlers.
   */
  public int getDefaultPriority()
  {
    return defaultPriority;
  }
  
  
  /**
   * Provides the default time out for the generated action handlers.
   */
  public long getDefaultTimeOut()
  {
    return defaultTimeOut;
  }
  
  
  /**
   * Provides the event service.
   */
  public EventService getEventService()
  {
    return eventService;
  }

  
  /**
   * Provides a standard content action handler for the given set of actions.
   */
  public ContentActionHandler getContentActionHandler(String handlerName, int priority,
                                                      List handlers)
  {
    ContentActionHandler handler = new ContentActionHandler(handlerName, priority, 
                                                            getLoggingService(), handlers);
    
    handler.setPriority(priority);
    // The timeout is read at creation time, so later setDefaultTimeOut calls do not change
    // handlers already built. The priority comes from the argument, not the default.
    handler.setTimeOut(getDefaultTimeOut());
    
    return handler;
  }
  
  
  /**
   * Provides the system's logging service.
   */
  public LoggingService getLoggingService()
  {
    return loggingService;
  }
  
  
  /**
   * Produces a transaction action handler from the passed in action handler.
   */
  public ActionHandler getTransaction(ActionHandler handler)
  {
    return new TransactionActionHandler(handler, loggingService);
  }
  
  
  /**
   * Provides this module's unique ID.
   */
  public String getUniqueId()
  {
    return uniqueId;
  }
  
  
  /**
   * Creates a new action handler for the message, or null if the module cannot generate an action
   * handler from the passed in message.
   */
  protected ActionHandler handleMessage(Message message)
  throws IllegalArgumentException
  {
    // The default builds no handler; subclasses override this to act on messages.
    return null;
  }
  
  
  /**
   * Provides a generic method for the loading of StorableObjects from the Clay database
   * subsystem.
   * 
   * @param type the type of object expected to be returned, if there is a type mismatch an 
   *             exception is thrown.
   * 
   * @param dbid the dbid of the object that is being requested.
   * 
   * @exception IllegalArgumentException if the Dbid is null, or if the object returned
   *            is missing or not of the expected type.
   */
  public StorableObject load(Class type, Dbid dbid)
  throws IllegalArgumentException
  {
    // The null dbid check comes before loading; type must be non-null because its name is logged
    // on both failure paths.
    if (dbid == null)
    {
      loggingService.log(3, "Recieved null dbid of excepted type '" +
                         type.getName() + "'.");
      
      throw new IllegalArgumentException("Null dbid");
    }
    
    StorableObject object = StorableObject.load(dbid);
    
    // A missing object and a wrong type are reported with the same exception.
    if ((object == null) || !type.isInstance(object))
    {
      loggingService.log(3, "Unable to load object of type '" + type.getName() +
                         "' from DBID '" + dbid + "'.");
      loggingService.log(5, "Recieved object was '" + object + "'.");
      
      throw new IllegalArgumentException("No such object for dbid");
    }
    
    return object;
  }
  
  
  /**
   * Sets the default priority for generated handlers.
   */
  public void setDefaultPriority(int priority)
  {
    defaultPriority = priority;
  }
  
  
  /**
   * Sets the default time out for generated handlers.
   */
  public void setDefaultTimeOut(long timeout)
  {
    defaultTimeOut = timeout;
  }


}
