package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;

/**
 * Timeout exception.
 * An IO exception that is thrown when a <b>ConnectionService</b>
 * attempts to connect to another <b>ConnectionService</b> and the
 * attempt times out.
 * 
 */
public class ServiceTimeoutException extends IOException {

    /**
     * Constructor ...
     */
    public ServiceTimeoutException() {
        // no code.
    }

    /**
     * Constructor ...
     * @param message describing exception
     */
    public ServiceTimeoutException(String message) {
        super(message);
    }

    /**
     * Constructor ...
     * @param message describing exception
     * @param cause cause of exceptional condition.
     */
    public ServiceTimeoutException(String message, Throwable cause) {
        // The message goes to super and the cause is attached afterwards. initCause can succeed
        // only once per exception.
        super(message);
        initCause(cause);
    }

    /**
     * Constructor ...
     * @param cause cause of exceptional condition.
     */
    public ServiceTimeoutException(Throwable cause) {
        // Only the cause is recorded. getMessage() returns null, not the cause's description.
        initCause(cause);
    }

}
