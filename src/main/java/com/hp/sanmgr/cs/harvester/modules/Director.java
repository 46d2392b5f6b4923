package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.messages.Message;

import java.util.Collection;

/**
 * Provides the ability to direct the actions of a set of modules.
 */
public interface Director extends Module
{
  
  
  /**
   * Generates one or more action handlers to handle the passed in message.
   * If no action handlers were appropriate, then this call will return
   * an empty collection. If more than one action hanlder is provided, the
   * caller is responsible for deciding how to direct the flow of
   * information.
   */
  public Collection buildHandlers(Message message);
  
  
  /**
   * Determines if the passed message is of interest to a
   * submodule.
   */
  public boolean ofInterest(Message message);
  
  
  /**
   * Registers a class for being able to relay messages outside of the module.
   */
  public void setMessageHandler(MessageHandler messageHandler);

  
}
