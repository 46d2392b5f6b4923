package com.hp.sanmgr.cs.harvester.util;

import com.hp.sanmgr.cs.util.AbortedException;

/**
 * ExternalAbortException indicates to the caller that the
 * Harvester has been aborted by the external process.
 */
public class ExternalAbortException extends AbortedException {
  
  /**
   * Carries a fixed message; callers tell this abort apart by its type.
   */
  public ExternalAbortException() {
    super("Aborted by external process.");
  }
  
}
