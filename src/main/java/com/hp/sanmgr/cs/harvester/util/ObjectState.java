/*
 * Wraps an object with a flag recording whether it is new, unchanged or updated; isUpdated treats
 * new objects as updated from the start.
 */
package com.hp.sanmgr.cs.harvester.util;

public class ObjectState {
  
  private static final int UPDATED = 0;
  private static final int NONUPDATED = 1;
  private static final int NEW = 2;
  
  private Object object;
  private int state;
  
  public ObjectState(Object anObject, boolean isNew) {
    this.object = anObject;
    if (isNew) {
      this.state = NEW;
    }
    else {
      this.state = NONUPDATED;
    }
  }
  
  public Object get() {
    return object;
  }
  
  public boolean isUpdated() {
    if (state == NONUPDATED) {
      return false;
    }
    else {
      return true;
    }
  }
  
  public String toString() {
    switch (state) {
      case UPDATED: return "Updated - '" + object + "'.";
      case NONUPDATED: return "Non-updated - '" + object + "'.";
      case NEW: return "New - '" + object + "'.";
      default: return "Error non valid state.";
    }
  }
  
  /**
   * Only an unchanged object moves to UPDATED; a NEW one keeps its state, so toString still
   * reports it as new.
   */
  public void update() {
    if (state == NONUPDATED) {
      state = UPDATED;
    }
  }
  
}
