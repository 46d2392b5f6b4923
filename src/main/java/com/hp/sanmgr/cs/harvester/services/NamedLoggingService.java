package com.hp.sanmgr.cs.harvester.services;

/**
 * Wraps each message in a fixed prefix and postfix before forwarding. The throwable passes through
 * unchanged.
 */
public class NamedLoggingService implements LoggingService {
    private LoggingService loggingService;
    private String prefix;
    private String postfix;
    
    /**
     * Constructor ...
     * @param aLoggingService is the target service for all log messages 
     * received by this object.  Messages are forwarded to this service to be
     * reformatted and posted as a entries to the target log.
     * @param messagePrefix common message prefix
     * @param messagePostfix common message postfix
     */
    public NamedLoggingService(LoggingService aLoggingService, 
            String messagePrefix, String messagePostfix) {

        loggingService = aLoggingService;
        prefix = messagePrefix;
        postfix = messagePostfix;
    }
    
    /**
     * @see LoggingService#log(int, String)
     */
    public void log(int level, String message) {
        // Example: prefix "[scan] ", postfix "" and message "done" log "[scan] done". A null
        // prefix or postfix appears as the text "null".
        loggingService.log(level, (prefix + message + postfix));
    }

    /**
     * @see LoggingService#log(int, String, Throwable)
     */
    public void log(int level, String message, Throwable throwable) {
        loggingService.log(level, (prefix + message + postfix), throwable);

    }
}
