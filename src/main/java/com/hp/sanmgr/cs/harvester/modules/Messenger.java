package com.hp.sanmgr.cs.harvester.modules;

/**
 * Provides the ability to pull messages from a system external
 * to the harvester, and place them into the harvester's processing queue.
 */
public interface Messenger extends Module
{
  
  
  /**
   * Registers a class for being able to relay messages outside of the module.
   */
  public void setMessageHandler(MessageHandler messageHandler);
  
  
}
