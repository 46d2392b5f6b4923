package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * First generation implementation of Director. Given a set of
 * modules, this director will enable / disable the molues as requested,
 * and monitor the system for messages that need an action handler
 * to be created.
 */
public class BaseDirector implements Director
{
  private Collection builders;
  private MessageHandler handlerModule;
  private Collection modules;
  private Collection monitors;
  
  private volatile boolean enabled = false;
  private volatile boolean shutdown;
  private Collection translators;
  
  
  /**
   * Creates a new director, populating it with the modules in the 
   * passed collection.
   */
  public BaseDirector(Collection allModules)
  {
    shutdown = false;
    
    // Copies the caller's collection, so later changes to it are not seen by this director.
    modules = new ArrayList(allModules);
    builders = new ArrayList();
    translators = new ArrayList();
    monitors = new ArrayList();
    
    Iterator iteration = modules.iterator();
    
    while (iteration.hasNext())
    {
      Module module = (Module)iteration.next();
      // Every module starts disabled whatever its prior state; the director's enable(true)
      // switches them all on together.
      module.enable(false);
      
      // These are separate ifs, not else-ifs, so a module that implements several roles is placed
      // in each matching list.
      if (module instanceof Builder)
      {
        builders.add(module);
      }
      
      if (module instanceof Messenger)
      {
        translators.add(module);
      }
      
      if (module instanceof Monitor)
      {
        monitors.add(module);
      }
    }
  }
  
  
  /**
   * Generates one or more action handlers to handle the passed in message. If no action handlers
   * were appropriate, then this call will return an empty collection. If more than one action
   * hanlder is provided, the caller is responsible for deciding how to direct the flow of
   * information.
   */
  public Collection buildHandlers(Message message)
  {
    LinkedList handlers = new LinkedList();
    
    // After shutdown an empty list is returned, never null.
    if (!shutdown)
    {
      Iterator iteration = builders.iterator();
      
      while (iteration.hasNext())
      {
        Builder builder = (Builder)iteration.next();
        // A builder's IllegalArgumentException is not caught here; it propagates and the remaining
        // builders are skipped.
        ActionHandler handler = builder.createHandler(message);
        
        if (handler != null)
        {
          handlers.add(handler);
        }
      }
    }
    
    return handlers;
  }
  
  
  /**
   * Enables / disables the director.
   */
  public void enable(boolean isEnabled)
  {
    // The modules collection is the lock for enable and shutdown; it is never reassigned.
    synchronized (modules)
    {
      if (!shutdown)
      {
        enabled = isEnabled;
        
        Iterator iteration = modules.iterator();
        
        while (iteration.hasNext())
        {
          ((Module)iteration.next()).enable(isEnabled);
        }
      }
    }
  }
  
  
  /**
   * Indicates the enabled status of this director.
   */
  public boolean isEnabled()
  {
    if (!shutdown)
    {
      return enabled;
    }
    else
    {
      return false;
    }
  }
  
  
  /**
   * Determines if the passed message is of interest to a
   * submodule.
   */
  public boolean ofInterest(Message message)
  {
    // While enabled, every message counts as of interest; the message itself is not inspected.
    if (!shutdown && enabled)
    {
      return true;
    }
    
    return false;
  }
  
  
  /**
   * Registers this director with all modules that are able to provide
   * messages into the system for processing.
   */
  public void setMessageHandler(MessageHandler messageHandler)
  {
    // Only messengers and monitors receive the handler; builders do not.
    handlerModule = messageHandler;
  
    Iterator iteration = translators.iterator();
    
    while (iteration.hasNext())
    {
      Messenger translator = (Messenger)iteration.next();
      translator.setMessageHandler(handlerModule);
    }
    
    iteration = monitors.iterator();
    
    while (iteration.hasNext())
    {
      Monitor monitor = (Monitor)iteration.next();
      monitor.setMessageHandler(handlerModule);
    }
  }
  
  
  /**
   * Provides a way to shutdown the director, and allow for any needed cleanup. This director is
   * disabled. Once shutdown, the director can not be enabled.
   */
  public void shutdown()
  {
    synchronized (modules)
    {
      // This must run before the flag is set, because enable does nothing once shutdown is true.
      // The lock is reentrant, so the nested call does not block.
      enable(false);
      shutdown = true;
      
      Iterator iteration  = modules.iterator();
      
      while (iteration.hasNext())
      {
        ((Module)iteration.next()).shutdown();
      }
    }
  }
  

}
