package com.hp.sanmgr.cs.harvester.modules;

import com.hp.clay.DelayedModelEventDispatcher;
import com.hp.clay.ModelEvent;
import com.hp.clay.ModelEventDispatcher;
import com.hp.clay.RepositoryEvent;
import com.hp.sanmgr.cs.harvester.messages.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides the means to pull model events from the clay database, and
 * pass them into the harvester for processing.
 */
public abstract class ModelMessenger extends DelayedModelEventDispatcher implements Messenger
{
  private ArrayList interests;
  
  private volatile boolean enabled = false;
  private volatile boolean shutdown = false;
  private MessageHandler messageHandler;
  
  
  /**
   * Sets up a messenger for the list of interesting classes, relaying them after a minimum
   * of minThreshold, and a maximum threshold of maxThreshold.
   */
  public ModelMessenger(Collection interests, String name, 
                        long minThreshold, long maxThreshold)
  {
    super(name, minThreshold, maxThreshold);
    
    // Copies the interests, so later changes to the caller's collection do not change what is
    // listened for.
    this.interests = new ArrayList(interests);
  }
  
  
  /**
   * {@inheritDoc}
   */
  public void enable(boolean isEnabled)
  {
    // Once shut down, enable calls are ignored.
    if (!shutdown)
    {
      if (isEnabled)
      {
        listen();
      }
      else
      {
        deafen();
      }
      
      // The flag is set only after listen or deafen returns, so if they throw, the old value
      // stays.
      enabled = isEnabled;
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
   * Determines if an event from the Clay database was of interest to the caller. This call
   * is provided as an efficient means to determine if the change in the Clay object should
   * be investigated further.
   * 
   * @param event the event that is in question of being of interest to the caller.
   * 
   * @param interestType the type of class that  is of interest to the caller.
   * 
   * @param addInterest determines if events related to additions should be recorded
   *                    against the caller.
   * 
   * @param deleteInterest determines if events related to deletions should be recorded
   *                       against the caller.
   * 
   * @param updateInterest determines the types of object updates are of interest to the caller.
   * 
   * @param interestedAttributes the attributes that are being interested in.
   */
  protected boolean isRelevantAttribute(ModelEvent event, Class interestType,
                                        boolean addInterest, boolean deleteInterest, 
                                        boolean updateInterest,
                                        List interestedAttributes)
  {
    boolean isRelevant = false;
    RepositoryEvent repoEvent = event.getEvent();
    
    // Events for objects of other types are never relevant.
    if (interestType.isInstance(event.getObject()))
    {
      long type = repoEvent.getType();
      String attribute = repoEvent.getAttributeName();
            
      // attribute delete
      if ((type & 0x40L) != 0)
      {
        // The delete test comes first, so a delete event is decided by deleteInterest alone,
        // whatever the attribute name.
        isRelevant = deleteInterest;
      }
      else
      {
        // Events with no attribute name are never relevant.
        if (attribute != null)
        {
          boolean relevantName = false;
          Iterator iteration = interestedAttributes.iterator();
          
          while (iteration.hasNext() && !isRelevant)
          {
            String attributePrefix = (String) iteration.next();
                
            // Prefix matching: a prefix "size" matches the attribute "sizeTotal".
            if (attribute.startsWith(attributePrefix))
            {
              relevantName = true;
            }
          }            
              
          // attribute create / attribute update
          if (((type & 0x10L) != 0) && relevantName)
          {
            // The create test comes before update, so when both bits are set addInterest decides.
            isRelevant = addInterest;
          }
          else if (((type & 0x20L) != 0) && relevantName)
          {
            isRelevant = updateInterest;
          }
        }
      }
    }
    
    return isRelevant;
  }
  
  
  /**
   * Determines if an event from the Clay database was of interest to the caller. This call
   * is provided as an efficient means to determine if the change in the Clay object should
   * be investigated further.
   * 
   * @param event the event that is in question of being of interest to the caller.
   * 
   * @param interestType the type of class that  is of interest to the caller.
   * 
   * @param addInterest determines if events related to additions should be recorded
   *                    against the caller.
   * 
   * @param deleteInterest determines if events related to deletions should be recorded
   *                       against the caller.
   * 
   * @param interestFields a list of the fields that the caller cares to respond to by
   *                       modificaton events.
   */
  protected boolean isRelevantObject(ModelEvent event, Class interestType,
                                     boolean addInterest, boolean deleteInterest, 
                                     List interestFields)
  {
    boolean isRelevant = false;
    RepositoryEvent repoEvent = event.getEvent();
    
    if (interestType.isInstance(event.getObject()))
    {
      long type = repoEvent.getType();
              
      // object create / delete / update
      if ((type & 1L) != 0)
      {
        isRelevant = addInterest;
      }
      else if ((type & 4L) != 0)
      {
        isRelevant = deleteInterest;
      }
      else if ((type & 2L) != 0)
      {
        // This assumes update events always carry a non-null changed-field list.
        List changedFields = repoEvent.getChangedFields();
        Iterator iteration = changedFields.iterator();
        
        while (iteration.hasNext() && !isRelevant)
        {
          Object updatedField = iteration.next();
              
          // Matching uses equals, so interestFields must hold the same element type as
          // getChangedFields.
          if (interestFields.contains(updatedField))
          {
            isRelevant = true;
          }
        }
      }
    }
      
    return isRelevant;
  }
  
  
  private void deafen()
  {
    Iterator iteration = interests.iterator();
    
    while (iteration.hasNext())
    {
      Class interest = (Class)iteration.next();
      ModelEventDispatcher.removeListener(this, interest);
    }
    
    // The dispatcher is stopped only after all listeners are removed; listen does the reverse
    // order.
    stop();
  }
  
  
  private void listen()
  {
    Iterator iteration = interests.iterator();
    
    while (iteration.hasNext())
    {
      Class interest = (Class)iteration.next();
      ModelEventDispatcher.addListener(this, interest);
    }
    
    start();
  }
  
  
  /**
   * Places the given message into the harvester's queue.
   */
  protected final void sendMessage(Message message)
  {
    // setMessageHandler must be called before events are relayed, or this throws
    // NullPointerException.
    messageHandler.handle(message);
  }
  
  
  /**
   * {@inheritDoc}
   */
  public final void setMessageHandler(MessageHandler aMessageHandler)
  {
    messageHandler = aMessageHandler;
  }
    

  /**
   * {@inheritDoc}
   */
  public final void shutdown()
  {
    // Unlike enable, this runs deafen even if the messenger is already disabled.
    enabled = false;
    shutdown = true;
    deafen();
  }
  

}
