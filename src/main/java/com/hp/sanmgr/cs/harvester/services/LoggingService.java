package com.hp.sanmgr.cs.harvester.services;

/**
 * Sink for levelled log text. Each implementation decides what the level means: the shown ones
 * pass it on or ignore it.
 */
public interface LoggingService {

    /**
     * Logs the given string data using a default logging context.
     * @param level of severity
     * @param data String to be logged.
     */
    public void log(int level, String data);
    /**
     * Logs the given string and associated exception data using a default
     * logging context.
     * @param level of severity
     * @param data String to be logged.
     * @param throwable exception associated with log contents.
     */
    public void log(int level, String data, Throwable throwable);
}
