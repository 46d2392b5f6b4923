package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.Message;

/**
 * Defines a module that is able to create action handlers to process an 
 * appropriate set of messages.
 */
public interface Builder extends Module
{
  
  
  /**
   * Creates a new handler for the given message.
   * 
   * @param message the message that is being passed into the module.
   * @return an ActionHandler that can process the request, or null
   *         if there is no action that needs to be taken.
   * @throws IllegalArgumentException if the message cannot be processed
   *         for some malformed reason. This typically occurs when a message
   *         was correctly addressed to this builder, but the message did not
   *         provide enough information for the builder to initiate an action.
   */
  public ActionHandler createHandler(Message message) throws IllegalArgumentException;

  
}
