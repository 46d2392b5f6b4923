package com.hp.sanmgr.cs.harvester.util;

import com.hp.clay.Dbid;
import com.hp.sanmgr.cs.util.resources.Key;

public class ModelLockRequest implements Key {
  
  private Class type;
  private Dbid dbid;
  
  /**
   * Request a lock for this type.
   * @param storableObjectType the type to lock
   */
  public ModelLockRequest(Class storableObjectType) {
    this.type = storableObjectType;
    this.dbid = null;
  }
  
  /**
   * Request a lock on a specific instance of the given type.
   * @param storableObjectType the type
   * @param aDBID the database id of the instance
   */
  public ModelLockRequest(Class storableObjectType, Dbid aDBID) {
    this.type = storableObjectType;
    this.dbid = aDBID;
  }
  
  /**
   * Requests of the same type are equal unless both name
   * different instances; a request without a dbid matches any instance.
   */
  public boolean equals(Object aKey) {
    if (aKey instanceof ModelLockRequest) {
      ModelLockRequest otherKey = (ModelLockRequest) aKey;
      if (this.type != otherKey.type) {
        return false;
      }
      // A null dbid on either side matches any instance, so equality is not transitive: (T,1) and
      // (T,2) both equal (T,null) but not each other.
      if (this.dbid != null && otherKey.dbid != null) {
        if (!dbid.equals(otherKey.dbid)) {
          return false;
        }
      }
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * @see com.hp.sanmgr.cs.util.resources.Key#getType()
   */
  public String getType() {
    return ModelKeyFactory.NAME;
  }
  
  /**
   * Only the type is hashed, so requests equal across null and non-null dbids share a hash.
   */
  public int hashCode() {
    return this.type.hashCode();
  }
  
  /**
   * @see com.hp.sanmgr.cs.util.resources.Key#getResource()
   */
  public Object getResource() {
    return this.dbid;
  }
  
}
