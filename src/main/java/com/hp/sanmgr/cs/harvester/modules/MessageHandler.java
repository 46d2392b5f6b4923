package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.messages.Message;

/**
 * Provides the means to send a message back to the harvester's processing queue.
 */
public interface MessageHandler extends Module
{
  
  
  /**
   * Places the given message into the harvester's queue.
   */
  public void handle(Message message);
  

}
