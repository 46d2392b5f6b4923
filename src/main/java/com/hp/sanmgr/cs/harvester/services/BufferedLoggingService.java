package com.hp.sanmgr.cs.harvester.services;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Forwards every message to the wrapped service and keeps a copy of the text. The copy only grows
 * until clearBuffer is called.
 */
public class BufferedLoggingService implements LoggingService {
    private LoggingService loggingService;
    private StringBuffer buffer;
    
    /**
     * Constructor ...
     * @param aLoggingService is the target service for all log messages 
     * received by this object.  Messages are forwarded to this service to be
     * processed and added to this service's buffer.
     */
    public BufferedLoggingService(LoggingService aLoggingService) {
        loggingService = aLoggingService;
        buffer = new StringBuffer();
    }
    
    /**
     * Clear the current contents of the buffer 
     */
    public void clearBuffer() {
        buffer.setLength(0);
    }
    
    /**
     * Get the current contents of the buffer. 
     * @return String representing the buffers current content
     */
    public String getBuffer() {
        return buffer.toString();
    }
    
    /**
     * @see LoggingService#log(int, java.lang.String)
     */
    public void log(int level, String message) {
        // The message is forwarded before it is buffered, so if the target throws, nothing is
        // buffered.
        loggingService.log(level, message);
        buffer.append(message + "\n");
    }

    /**
     * @see LoggingService#log(int, java.lang.String, java.lang.Throwable)
     */
    public void log(int level, String message, Throwable throwable) {
        loggingService.log(level, message, throwable);

        buffer.append(message + "\n");
        StringWriter writer = new StringWriter();
        PrintWriter stringWriter = new PrintWriter(writer);
        // The throwable must be non-null. Its stack trace is written into the buffer after the
        // message line.
        throwable.printStackTrace(stringWriter);
        buffer.append(writer.getBuffer().toString() + "\n");
    }

}
