package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.Data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides a homogeneous means of parsing and handling a stream of data.
 * This parser ignores the type of incoming stream.  Subclasses must create <code>Data</code>
 * and pass it to <code>handleContent</code> so the registered
 * <code>DataContentHandler</code> instances get to handle the parsed results.
 *
 * @see com.hp.sanmgr.cs.util.Data
 * @see com.hp.sanmgr.cs.harvester.handlers.DataContentHandler
 */
public abstract class AbstractStreamParser extends AbstractAbortable implements StreamParser {

    /**
     * The list's iterators walk a snapshot, so cleanUp can loop without the lock, and a handler
     * added during a pass is only seen by the next pass. Duplicates are allowed, so a handler
     * registered twice is called twice.
     */
    private Collection contentHandlers = new CopyOnWriteArrayList();  // Registered handlers, in registration order.
    private InputStream stream;                             // Stream being parsed.

    /**
    * Super class constructor for the abstract stream parser.
    *
    * @param loggingService the service responsible for logging all output messages dependent on this class.
    */
    protected AbstractStreamParser(LoggingService loggingService) {
        super(loggingService);
    }

    /**
    * Iterates over all content handlers and calls <code>begin</code> so they know
    * parsing is about to start.  If a content handler throws an exception or error
    * the parsing of the stream is halted.
    *
    * @throws AbortedException passes up any aborts.
    * @throws RuntimeException if unable to call <code>begin()</code> on the well-known
    *      <code>ContentHandler</code> instances.
    * @throws Error if unable to call <code>begin()</code> on the well-known
    *      <code>ContentHandler</code> instances.
    *
    * @see ContentHandler#begin
    * @see #endContent
    */
    protected final void beginContent() throws AbortedException {

        // This is used for logging
        DataContentHandler dataHandler = null;

        // dataHandler holds the last handler reached, so the log names the one that threw.
        // Handlers after it never get begin.
        try {
            // Lock the collection.
            synchronized (contentHandlers) {

                Iterator iteration = contentHandlers.iterator();
                while (iteration.hasNext()) {
                    dataHandler = (DataContentHandler) iteration.next();
                    dataHandler.begin();
                }
            }
        } catch (RuntimeException exception) {
            loggingService.log(0, "Content handler '" + dataHandler + "' encountered an '"
                    + exception.getMessage() + "' while begining." + ". Exception was: ", exception);
            // The exception is rethrown after logging so parsing halts. AbortedException is not
            // caught here and passes up without this log entry.
            throw exception;
        } catch (Error exception) {
            loggingService.log(0, "Content handler '" + dataHandler + "' encountered an '"
                    + exception.getMessage() + "' while begining." + ". Exception was: ", exception);
            throw exception;
        }
    }

    /**
    * Closes the stream, if any, and shuts down all registered content handlers.
    */
    protected final void cleanUp() {

        // Close the stream
        if (this.stream != null) {
            // A close failure is only logged, so the handlers below are still shut down.
            try {
                this.stream.close();
            } catch (IOException exception) {
                loggingService.log(0, "Parser type '"
                        + this.getClass().getName() + "' unable to close stream in "
                        + "cleanup.", exception);
            }
        }

        // Let the content handlers know parsing is finished.
        Iterator iteration = contentHandlers.iterator();
        // This loop is not synchronized, so it can run while another thread holds the lock in
        // beginContent, handleContent or endContent.
        while (iteration.hasNext()) {
            ((DataContentHandler) iteration.next()).shutdown();
        }
    }

    /**
    * Iterates over all content handlers and calls <code>end</code> so they know
    * parsing is done.  If a content handler throws an exception or error
    * the parsing of the stream is halted.
    *
    * @throws AbortedException if one of the ContentHandlers throws one.
    * @throws RuntimeException if unable to call <code>end()</code> on the well-known
    *      <code>ContentHandler</code> instances.
    * @throws Error if unable to call <code>end()</code> on the well-known
    *      <code>ContentHandler</code> instances.
    *
    * @see ContentHandler#end
    * @see #beginContent
    */
    protected final void endContent() throws AbortedException {

        // This is used for logging
        DataContentHandler dataHandler = null;

        try {
            // Lock the collection.
            synchronized (contentHandlers) {

                Iterator iteration = contentHandlers.iterator();
                while (iteration.hasNext()) {
                    dataHandler = (DataContentHandler) iteration.next();
                    dataHandler.end();
                }
            }
        } catch (RuntimeException exception) {
            loggingService.log(0, "Content handler '" + dataHandler + "' encountered an '"
                    + exception.getMessage() + "' while ending." + ". Exception was: ", exception);
            throw exception;
        } catch (Error exception) {
            loggingService.log(0, "Content handler '" + dataHandler + "' encountered an '"
                    + exception.getMessage() + "' while ending." + ". Exception was: ", exception);
            throw exception;
        }
    }

    /**
    * Returns the source input stream used by the parser on a given parse.
    *
    * @return The incoming input stream.
    */
    protected final InputStream getStream() {
        // This is null until parse has been called.
        return this.stream;
    }

    /**
    * Returns the input stream as a Reader using a UTF-8 character encoding.  Helper for
    * implementers.  Each call to this results in a <i>new</i> <code>Reader</code>.
    *
    * @throws IOException if unable to get access to the stream.
    */
    protected final Reader getReader() throws IOException {
        // A BufferedReader reads ahead from the stream, so bytes it buffered are lost to a second
        // Reader or to direct reads from getStream. Take one Reader per parse and keep using it.
        return new BufferedReader(new InputStreamReader(stream, "UTF-8"));
    }

    /**
     * Pass the <code>Data</code> off to the appropriate <code>ContentHandler</code>.
     *
     * @param data The content to handle.
     *
     * @throws AbortedException if a handler throws this (aborting what it was doing)
     * @throws RuntimeException if unable to call <code>handle()</code> on the well-known
     *      <code>ContentHandler</code> instances.
     * @throws Error if unable to call <code>handle()</code> on the well-known
     *      <code>ContentHandler</code> instances.
     */
    protected void handleContent(Data data) throws AbortedException {

        // This is used for logging
        DataContentHandler dataHandler = null;

        // Same rule as beginContent: one failing handler stops delivery of this Data to the
        // handlers after it, and the failure is logged and rethrown.
        try {
            // Lock the collection.
            synchronized (contentHandlers) {

                Iterator iteration = contentHandlers.iterator();
                while (iteration.hasNext()) {
                    dataHandler = (DataContentHandler) iteration.next();
                    dataHandler.handle(data);
                }
            }
        } catch (RuntimeException exception) {
            loggingService.log(0, "Content handler '" + dataHandler + "' encountered an '"
                    + exception.getMessage() + "' while handling '" + " '" + data
                    + "'. Exception was: ", exception);
            throw exception;
        } catch (Error exception) {
            loggingService.log(0, "Content handler '" + dataHandler + "' encountered an '"
                    + exception.getMessage() + "' while handling '" + " '" + data +
                    "'. Exception was: ", exception);
            throw exception;
        }
    }

    /**
    * Parses the incoming stream and passes off results to the handlers.  Subclasses
    * must generate the <code>Data</code> and hand it to the
    * <code>handleContent</code> method to ensure parsed results
    * get handled in a timely fashion.
    *
    * @param aStream The input content stream.
    *
    * @throws AbortedException passes up any aborts, as well as ones
    *      thrown by <code>ContentHandler</code> instances.
    *
    * @see #beginContent
    * @see #endContent
    * @see #handleContent
    */
    public final void parse(InputStream aStream) throws AbortedException {
        // The stream must be stored before run so that the subclass's parsing can reach it through
        // getStream or getReader.
        this.stream = aStream;
        this.run();
        // This runs only after run returns.
        this.checkAborted();
    }

    /**
    * Registers a handler instance with the parser.
    *
    * @param handler The <code>ContentHandler</code> to register.
    */
    public final void registerHandler(DataContentHandler handler) {
        // Adding under the same lock makes registration wait for a begin, handle or end pass in
        // progress to finish.
        synchronized (contentHandlers) {
            contentHandlers.add(handler);
        }
    }

    /**
    * Removes the handler instance from the parser
    *
    * @param handler The <code>ContentHandler</code> to remove.
    */
    public void unregisterHandler(DataContentHandler handler) {
        synchronized (contentHandlers) {
            // Only the first matching entry is removed, so a handler registered twice stays
            // registered once.
            contentHandlers.remove(handler);
        }
    }
}
