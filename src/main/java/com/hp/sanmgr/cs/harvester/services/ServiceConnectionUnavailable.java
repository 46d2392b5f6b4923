package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;

/**
 * Service is unavailable.
 * An IO exception that is thrown when a <b>ConnectionService</b>
 * attempts to connect to another <b>ConnectionService</b> and the
 * remote service is unavailable. 
 * 
 */
public class ServiceConnectionUnavailable extends IOException {

    /**
     * Constructor ...
     */
    public ServiceConnectionUnavailable() {
        // no code.
    }

    /**
     * Constructor ...
     * @param message describing exception
     */
    public ServiceConnectionUnavailable(String message) {
        super(message);
    }

    /**
     * Constructor ...
     * @param message describing exception
     * @param cause cause of exceptional condition.
     */
    public ServiceConnectionUnavailable(String message, Throwable cause) {
        // The cause is set once here with initCause. A second initCause on this exception would
        // throw IllegalStateException.
        super(message);
        initCause(cause);
    }

    /**
     * Constructor ...
     * @param cause cause of exceptional condition.
     */
    public ServiceConnectionUnavailable(Throwable cause) {
        // The detail message stays null here. It is not derived from the cause's text.
        initCause(cause);
    }

}
