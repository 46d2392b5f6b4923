package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.clay.util.Transaction;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.FailedLockOperation;

import java.util.Collection;
import java.util.List;

/**
 * Transaction for action-handling. Handles the
 * {@link ActionHandler}interface in a generic manner:
 * <ul>
 * <li>All handler methods call the same methods in the given (contained)
 * handler, except for {@link #runAbortable()}.
 * <li>The {@link #runAbortable()}method does not call it's super method,
 * instead, the handling of the contained handler is done in a "transaction".
 * Upon successful completion, this
 * changes the state to "committed" and returns without error, at which point
 * the commitTransaction() method will return <TT>true</TT>. If not complete,
 * then the method will throw an AbortedException, and commitTransaction()
 * will return <TT>false</TT>.
 * </ul>
 */
public final class TransactionActionHandler extends AbstractAbortable 
		implements ActionHandler, Transaction {

	/** The handler to wrap in a transaction-type environment. */
	private ActionHandler handler;

    /** Flag to register the commit transaction status. */
    private volatile boolean commitTransaction;

	/**
	 * Constructs the transactional action handler with the specified handler to
	 * wrap in the transactional environment for the handlers methods.
	 * 
	 * @param aHandler
	 *            The handler to wrap.
	 * @param loggingService
	 *            The logging service to use for handler logging.
	 */
	public TransactionActionHandler(ActionHandler aHandler,
									 LoggingService loggingService) {
		super(loggingService);
		handler = aHandler;
        commitTransaction = false;
	}

	/**
	 * {@link AbstractAbortable#abort()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public boolean abort() {
		// The wrapped handler is aborted first. The return value reflects only this wrapper's own
		// abort state.
		handler.abort();
		return super.abort();
	}

	/**
	 * {@link ActionHandler#cleanUp()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public void cleanUp() {
		handler.cleanUp();
	}

	/**
	 * {@link ActionHandler#equals} This calls the same method on the wrapped
	 * handler.
	 */
	public boolean equals(Object aActionHandler) {
		// Equality and hashCode both come from the wrapped handler, so they stay consistent with
		// each other.
		return handler.equals(aActionHandler);
	}

	/**
	 * {@link ActionHandler#errorMessages()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public Collection errorMessages() {
		return handler.errorMessages();
	}

    /**
     * Determines whether the transaction has committed correctly. If the
     * handler was handled correctly and the method returned without throwing
     * an AbortedException, then the transaction committed correctly. If a
     * exception was thrown indicating that handler was not handled correctly,
     * it will return <TT>false</TT>.
     * 
     * @return <TT>true</TT> iff the handler's handle() method was
     *              completed correctly.
     */
    public boolean commitTransaction() {
        return commitTransaction;
    }

	/**
	 * {@link ActionHandler#getActionSequence()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public ActionSequence getActionSequence() {
		return handler.getActionSequence();
	}

	/**
	 * {@link ActionHandler#getListeners()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public List getListeners() {
		return handler.getListeners();
	}

	/**
	 * {@link Object#hashCode()}
	 * <p>
	 * This gets the hash code of the wrapped handler.
	 */
	public int hashCode() {
		return handler.hashCode();
	}

	/**
	 * {@link ActionHandler#getName()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public String getName() {
		return handler.getName();
	}

	/**
	 * {@link ActionHandler#getPriority()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public int getPriority() {
		return handler.getPriority();
	}

	/**
	 * {@link ActionHandler#getTimeOut()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public long getTimeOut() {
		return handler.getTimeOut();
	}

	/**
	 * {@link ActionHandler#handle()}
	 * <p>
	 * This calls the same method on the wrapped handler but without
	 * ensuring it is in a transaction.
	 */
	public void handle() throws AbortedException {
		// Leaves commitTransaction untouched; only runAbortable() records a commit.
		handler.handle();
	}

	/**
	 * {@link ActionHandler#lock()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public void lock() throws FailedLockOperation {
		handler.lock();
	}

	/**
	 * {@link com.hp.sanmgr.cs.util.resources.Resource#release()}
	 * <p>
	 * This simply calls unlock() on the wrapped handler.
	 */
	public void release() {
		try {
			handler.unlock();
		} catch (FailedLockOperation exception) {
			// The failure is logged and swallowed, since release() cannot throw it.
			loggingService.log(3,
							    "Failed to release lock.");
		}
	}

	/**
	 * {@link com.hp.sanmgr.cs.util.resources.Resource#reserve()}
	 * <p>
	 * This checks for an abort, then calls lock() on the wrapped handler.
	 */
	public boolean reserve() {
		try {
			// An aborted transaction takes no locks. Both an abort and a lock failure are reported
			// as false.
			checkAborted();
			handler.lock();
			return true;
		} catch (FailedLockOperation exception) {
			return false;
		} catch (AbortedException exception) {
			return false;
		}
	}

	/**
	 * Overridden method to implement transactional semantics for the wrapped
	 * handler's {@link ActionHandler#handle()}method. At completion fo this
	 * method, the {@link #commitTransaction()}method can be called to
	 * determine the success of this method.
	 * 
	 * @throws AbortedException
	 *             If the method encounters an error.
	 */
	public void runAbortable() throws AbortedException {
        // Calls handle() directly, without lock() or unlock().
        try {
    		handler.handle();
    		// Reached only if handle() returned normally. Nothing here resets the flag, so once
    		// true it stays true through later failed runs.
    		commitTransaction = true;
        } catch (AbortedException exception) {
            throw exception;
        }
	}

	/**
	 * {@link Object#toString()}
	 * <p>
	 * This returns the same method on the wrapped handler.
	 */
	public String toString() {
		return handler.toString();
	}

	/**
	 * {@link ActionHandler#unhandledMessages()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public Collection unhandledMessages() {
		return handler.unhandledMessages();
	}

	/**
	 * {@link ActionHandler#unlock()}
	 * <p>
	 * This calls the same method on the wrapped handler.
	 */
	public void unlock() throws FailedLockOperation {
		handler.unlock();
	}
}
