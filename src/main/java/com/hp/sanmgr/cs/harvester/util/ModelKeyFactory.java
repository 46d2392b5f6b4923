/*
 * Turns a descriptor holding a class under TYPE and an optional dbid under INSTANCE into a
 * ModelLockRequest key, and gives each resource a new read-write lock.
 */
package com.hp.sanmgr.cs.harvester.util;

import com.hp.clay.Dbid;
import com.hp.sanmgr.cs.util.resources.Key;
import com.hp.sanmgr.cs.util.resources.KeyDescriptor;
import com.hp.sanmgr.cs.util.resources.KeyFactoryAdapter;
import com.hp.sanmgr.cs.util.resources.Lock;
import com.hp.sanmgr.cs.util.resources.ThreadAwareReadWriteLock;

public final class ModelKeyFactory extends KeyFactoryAdapter {
  
  public final static String NAME = "ModelKeyFactory";
  public final static String TYPE = "ModelObjectType";
  public final static String INSTANCE = "ModelObjectDbid";
  
  public Key getKey(KeyDescriptor descriptor) throws IllegalArgumentException {
    try {
      Class type = (Class) descriptor.get(TYPE);
      Dbid instance = (Dbid) descriptor.get(INSTANCE);
      // A null dbid is accepted and gives a request that matches every instance of the type; only
      // a missing type is rejected.
      if (type == null) {
        throw new IllegalArgumentException("No type specified.");
      }
      return new ModelLockRequest(type, instance);
    }
    catch (ClassCastException exception) {
      throw new IllegalArgumentException("Invalid class type");
    }
  }
  
  public Lock getLock(Object resource) throws IllegalArgumentException {
    return new ThreadAwareReadWriteLock();
  }
  
}
