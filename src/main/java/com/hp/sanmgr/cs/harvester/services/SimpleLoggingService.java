package com.hp.sanmgr.cs.harvester.services;

/**
 * Simple Log File
 *  
 */
public class SimpleLoggingService implements LoggingService {
    /**
     * When false, every log call is silently dropped.
     */
    private boolean toStndOut;
    
    /**
     * Constructor ...
     */
    public SimpleLoggingService() {

        this.toStndOut = true;
     }

    /**
     * Constructor ...
     * @param toOut Directs log file to standard out.
     */
    public SimpleLoggingService(boolean toOut) {

        this.toStndOut = toOut;
    }
    
    /**
     * @see LoggingService#log(int, String)
     */
    public synchronized void log(int level, String message) {
        // The level is ignored and every message is printed.
        if(this.toStndOut) {
            System.out.println(message);
        }
    }
    
    /**
     * @see LoggingService#log(int, String, Throwable)
     */
    public synchronized void log(int level, String message, Throwable throwable) {
        if(this.toStndOut) {
            System.out.println(message);
            if(throwable != null) {
                // The stack trace goes to standard error while the message goes to standard out,
                // so the two may appear out of order.
                throwable.printStackTrace();
            }
        }
    }
  
}
