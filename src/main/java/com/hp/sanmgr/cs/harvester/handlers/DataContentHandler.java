package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.Data;

/**
 * Specifies the type and functionality for any data content handler to process
 * incoming <code>Data</code> instances.
 *
 * @see Data
 *
 */
public interface DataContentHandler extends ContentHandler {

  /**
   * Handles the content in the given <code>Data</code> instance
   *
   * @throws AbortedException if unable to do what's requested
   *
   * @param data The instance containing the content to handle.
   */
  public void handle(Data data) throws AbortedException;
}
