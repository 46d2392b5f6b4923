package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.jcore.util.Abortable;
import com.hp.sanmgr.cs.util.AbortedException;

import java.io.InputStream;

/**
 * A generic interface for the parsing of data that is sent to a set of data
 * stream handlers. Data stream handlers register them with a stream parser,
 * which uses those handlers to handle the data from the input stream read.
 * These data stream handlers transform the data from input stream into data
 * model objects. The StreamParser allows another class to connect the abstract
 * stream data to a sequence of data stream handlers.
 */
public interface StreamParser extends Abortable {

    /**
     * Parses the given input stream sending data from the input stream to all
     * registered handlers.
     * 
     * @param aStream
     *            The stream to parse. If this is <TT>null</TT>, then it will
     *            simply do nothing.
     * @throws AbortedException
     *             If the parsing has been aborted.
     */
    public void parse(InputStream aStream) throws AbortedException;

    /**
     * Registers a DataContentHandler with this StreamParser. All methods on a
     * DataContentHandler MUST be sequentially.
     * 
     * @param aHandler
     *            A DataContentHandler to send events from this parser to. If
     *            the given handler is <TT>null</TT>, then nothing will happen.
     *            If the same handler is registered several times without being
     *            unregistered inbetweeen, then it will receive the same update
     *            events the same number of times see on each of its registered
     *            interfaces.
     */
    public void registerHandler(DataContentHandler aHandler);

    /**
     * Unregisters a DataContentHandler with this StreamParser.
     * 
     * @param aHandler
     *            A DataContentHandler to send events from this parser to. If
     *            the given handler is <TT>null</TT>, then nothing will happen.
     *            If the given handler was not registered, or the same handler
     *            has been registered several times, then it will do nothing.
     *            Note that if duplicate handlers are registered, then it will
     *            need to be unregistered as many times as it was registered in
     *            order to completely unregister that handler.
     */
    public void unregisterHandler(DataContentHandler aHandler);
}
