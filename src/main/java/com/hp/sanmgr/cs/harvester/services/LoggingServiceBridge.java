package com.hp.sanmgr.cs.harvester.services;

import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.logger.LocalLoggerService;
import com.hp.jcore.logger.Tracer;

/**
 * Routes both log forms to one JCore tracer, which is obtained once at construction.
 */
public class LoggingServiceBridge implements LoggingService  {
    private Tracer logger;
    
    /**
     * Constructor...
     * @param manager is the component manager for this process context.
     * @param category is the name using which log files will be created.
     * @param name is the base name for each entry in the log files.
     * @param logProperties is the property file to use.
     */
    public LoggingServiceBridge(ComponentMgr manager, String category, 
            String name, String logProperties) {

        LocalLoggerService jcoreLogger = 
            LocalLoggerService.getLocalLoggerService(manager);

        // The argument order differs from this constructor's: the tracer takes the category, then
        // the properties file, then the name.
        this.logger = jcoreLogger.
            getTracer(category, logProperties, name);
    }
    


    /**
     * @see LoggingService#log(int, java.lang.String)
     */
    public void log(int level, String message) {
        logger.trace(level, message);
    }

    
    /**
     * @see LoggingService#log(int, java.lang.String, java.lang.Throwable)
     */
    public void log(int level, String message, Throwable throwable) {
        logger.stackTrace(level, message, throwable);
    }
}
