package com.hp.sanmgr.cs.harvester.services;

import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;

import java.util.List;

/**
 * Acceptance is reported by the return value, not by an exception, so callers must check it.
 */
public interface QueuingService {

    /**
     * Adds specified handler to the processing queue. The 
     * underlying queue may be blocking or non-blocking depending
     * upon the queue strategy (e.g. an unbounded queue will be non-blocking
     * while a bounded queue will be blocking).
     * @param handler to be placed on the queue.
     * @param listeners objects to be notified of processing completion, failure, etc.
     * @return boolean status indicating addition (true if added, false for failure)
     */
    public boolean addHandler(ActionHandler handler, List listeners);

}
