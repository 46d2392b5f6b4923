/*
 * Routes each action handler to one of two queues by its type: handlers that also implement
 * Transaction go to the transaction queue, and all others go to the task queue. Both calls pass
 * the handler's name, priority and timeout plus the caller's listeners, and the queue's boolean
 * result is returned to the caller unchanged.
 */
package com.hp.sanmgr.cs.harvester.services;

import com.hp.clay.util.TaskQueue;
import com.hp.clay.util.Transaction;
import com.hp.clay.util.TransactionQueue;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;

import java.util.List;

public class QueuingServiceBridge implements QueuingService {
    private TaskQueue processingQueue;
    private TransactionQueue transactionQueue;
    
    /**
     * Constructor ...
     * @param aTransactionQueue queue for handlers that are transactions.
     * @param aTaskQueue queue for all other handlers.
     */
    public QueuingServiceBridge(TransactionQueue aTransactionQueue, TaskQueue aTaskQueue) {
        processingQueue = aTaskQueue;
        transactionQueue = aTransactionQueue;
    }
    
    /**
     * @see QueuingService#addHandler(com.hp.sanmgr.cs.harvester.handlers.ActionHandler, java.util.List)
     */
    public boolean addHandler(ActionHandler handler, List listeners) {
        boolean addedHandler = false;
        
        // The cast below is reached only for handlers that pass this check, so a Transaction
        // handler never lands on the task queue.
        if (handler instanceof Transaction) {
            addedHandler = transactionQueue.add((Transaction)handler,
                    handler.getName(), null,
                    handler.getPriority(), handler.getTimeOut(), true, listeners);
        } else {
            addedHandler = processingQueue.add(handler, 
                    handler.getName(), null, handler.getPriority(), 
                    handler.getTimeOut(), true, listeners);
        }
        return addedHandler;
    }
}
