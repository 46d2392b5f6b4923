package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * This monitor is able to provide messages at timed intervals.
 */
public class MessageMonitor extends AbstractMonitor
{
  private Collection messages;
  
  
  /**
   * Creates a new monitor that is able to publish messages at
   * timed intervals.
   */
  public MessageMonitor(String name, long frequency, LoggingService loggingService,
                        Collection allMessages)
  {
    // MessageDelivery reads messages only when it runs, so creating it before messages is assigned
    // is fine.
    this(name, getTopHourDate(), frequency, loggingService, allMessages);
  }
  
  
  /**
   * Creates a new monitor that is able to publish messages at
   * timed intervals, starting at firstTime.
   */
  public MessageMonitor(String name, Date firstTime, long frequency, 
                        LoggingService loggingService, Collection allMessages)
  {
    super(name, firstTime, frequency, loggingService);
    // The copy is also the lock for delivery and replacement, so it is changed in place, never
    // reassigned.
    messages = new ArrayList(allMessages);
  }


  /**
   * {@inheritDoc}
   */
  protected Runnable getTask()
  {
    return new MessageDelivery();
  }
  
  
  /**
   * Replaces the current collection of messages with a new collection of messages
   * that will be passed to the harvester processing queue.
   */
  public void setCollection(Collection newMessages)
  {
    synchronized (messages)
    {
      // This holds the same lock as MessageDelivery, so a replacement never happens during a
      // delivery round.
      messages.clear();
      messages.addAll(newMessages);
    }
  }
  
  
  private class MessageDelivery implements Runnable
  {
    
    
    public void run()
    {
      synchronized (messages)
      {
        Iterator iteration = messages.iterator();
        
        while (iteration.hasNext())
        {
          Message message = (Message)iteration.next();
          
          // The handler must be set before the first enabled run. If it throws, the rest of this
          // round is skipped and MonitorTask logs the failure.
          getMessageHandler().handle(message);
        }
      }
    }
  
  
  }
  
  
}
