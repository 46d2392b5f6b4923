/*
 * Sends every action handler to a single task queue, either supplied by the caller or built here
 * from the min, max, history, thread name and timeout values. Each handler's name, priority and
 * timeout go with the listeners, and the queue's result is returned.
 */
package com.hp.sanmgr.cs.harvester.services;

import com.hp.clay.util.TaskQueue;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;

import java.util.List;

public class SimpleQueuingServiceBridge implements QueuingService {
    private TaskQueue processingQueue;
    
    /**
     * Constructor ...
     * @param aTaskQueue all pending tasks.
     */
    public SimpleQueuingServiceBridge(TaskQueue aTaskQueue) {
        processingQueue = aTaskQueue;
    }

    /**
     * Constructor ...
     * @param threadName base name for threads allocated to process processing queue
     */
    public SimpleQueuingServiceBridge(int min, int max, int history, String threadName, long timeout) {
        // The values are passed to the TaskQueue constructor in the order received.
        processingQueue = new TaskQueue(min, max, history, threadName, timeout);
    }

    public boolean addHandler(ActionHandler handler, List listeners) {
        return processingQueue.add(handler,
                handler.getName(), null, handler.getPriority(), 
                handler.getTimeOut(), true, listeners);
    }
}
