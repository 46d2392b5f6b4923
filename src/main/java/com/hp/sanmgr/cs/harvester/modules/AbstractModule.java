package com.hp.sanmgr.cs.harvester.modules;

/**
 * This abstract module provides a simple default implementation of the Module interface.
 */
public abstract class AbstractModule implements Module
{
  private volatile boolean enabled = false;
  private volatile boolean shutdown = false;


  /**
   * Enables / disables the module. Has no effect once the module has been shutdown.
   */
  public void enable(boolean isEnabled)
  {
    // Once shut down, enable calls are ignored, so the module stays disabled for good.
    if (!shutdown)
    {
      enabled = isEnabled;
    }
  }


  /**
   * Indicates the enabled status of this module.
   */
  public boolean isEnabled()
  {
    return enabled;
  }


  /**
   * Provides a way to shutdown the module, and allow for any needed cleanup. This module is
   * disabled. Once shutdown, the module can not be enabled.
   */
  public void shutdown()
  {
    // Nothing ever resets this flag, so shutdown is one way.
    shutdown = true;
    enabled = false;
  }
  
  
}
