package com.hp.sanmgr.cs.harvester.modules;

/**
 * This interface gives the basic definition of all a module
 * must do for the harvester.
 */
public interface Module
{

  
  /**
   * Enables / disables the module. Until the module is enabled, a module
   * is free to cache information passed into it, but not act on that information.
   */
  public void enable(boolean isEnabled);
  
  
  /**
   * Indicates the enabled status of this module.
   */
  public boolean isEnabled();
  
  
  /**
   * Provides a way to shutdown the module, and allow for any needed cleanup. This module is
   * disabled. Once shutdown, the module can not be enabled.
   */
  public void shutdown();
  
  
}
