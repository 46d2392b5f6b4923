package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;

/**
 * Service connection refused.
 * An IO exception that is thrown when a <b>ConnectionService</b>
 * attempts to connect to another <b>ConnectionService</b> and the
 * connection was refused. 
 * 
 */
public class ServiceConnectionRefused extends IOException {

    /**
     * Constructor ...
     */
    public ServiceConnectionRefused() {
        // no code.
    }

    /**
     * Constructor ...
     * @param message describing exception
     */
    public ServiceConnectionRefused(String message) {
        super(message);
    }

    /**
     * Constructor ...
     * @param message describing exception
     * @param cause exceptional condition
     */
    public ServiceConnectionRefused(String message, Throwable cause) {
        // The cause is attached after super(message). initCause may succeed only once, so the
        // cause cannot be replaced later.
        super(message);
        initCause(cause);
    }

    /**
     * Constructor ...
     * @param cause exceptional condition
     */
    public ServiceConnectionRefused(Throwable cause) {
        // With only a cause, the detail message stays null rather than being taken from the cause.
        initCause(cause);
    }

}
