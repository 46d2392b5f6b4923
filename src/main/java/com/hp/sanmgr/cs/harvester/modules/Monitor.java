package com.hp.sanmgr.cs.harvester.modules;

import java.util.Date;

/**
 * The housekeeper is used on a fairly continuous basis to house keep and pre-process data
 * as needed. This allows for housekeeping performed by using the data that is has already
 * been collected  into the database.
 */
public interface Monitor extends Module
{
  
  
  /**
   * Provides the name of the monitor.
   */
  public String getName();
  
  
  /**
   * Allows a more precise change of the scheduling frequency for 
   * the underlying task for the monitor.
   */
  public void schedule(Date startTime, long frequency);
  
  
  /**
   * Registers a class for being able to relay messages outside of the module.
   */
  public void setMessageHandler(MessageHandler messageHandler);
  
  
}
