package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.FailedLockOperation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A basic data set action handler. These action handlers take input data as a
 * set of input streams, parse each stream, and give the resulting parse events
 * to a set of data content handlers for all streams and other content handlers
 * for more general events.
 */
public class DataSetActionHandler extends ContentActionHandler {

    /** The name for the default stream handler. This is a reserved name. */
    public static final String DEFAULT = "default";

    /**
     * This flag is set when we have successfully handled all data sets, used
     * for determining if we have fully handled the data.
     */
    private volatile boolean handleComplete;

    /**
     * A map from stream names to content handlers for those names. These
     * content handlers are used to handle the data in these streams in the way
     * specific for those handlers.
     */
    private Map dataContentHandlers;

    /** A map from the stream name to the stream parser use. */
    private Map parsers;

    /** The data set reader used for getting and reading each data set (stream). */
    private DataSetReader reader;

    /** The string buffer for writing log message. */
    private StringBuffer logMessage;

    /** The starting string of log messages associated with this handler. */
    private String messagePrefix;

    /**
     * Constructs a DataSetActionHandler with the specified ActionSequence,
     * DataSetReader, and content handlers, with the specified priority and
     * logging service.
     * 
     * @param anActionSequence
     *            The ActionSequence to use.
     * @param aReader
     *            The DataSetReader used for getting and reading each data set
     *            (stream).
     * @param allContentHandlers
     *            The list of content handlers to use for data set(s).
     * @param priority
     *            The initial priority for this action handler.
     * @param loggingService
     *            The logging service to be used for logging messages.
     */
    public DataSetActionHandler(ActionSequence anActionSequence,
            DataSetReader aReader, List allContentHandlers, int priority,
            LoggingService loggingService) {
        // This constructor does not assign contentHandlers itself, unlike the name-based one,
        // which replaces it with a copy of allContentHandlers.
        super(anActionSequence, priority, loggingService, allContentHandlers);
        reader = aReader;
        dataContentHandlers = new HashMap();
        parsers = new HashMap();
        handleComplete = false;
        // The prefix is built once. logMessage is then reused as a scratch buffer by every logging
        // step, each of which resets it with setLength(0), so the steps of one handler must not
        // log concurrently.
        logMessage = new StringBuffer();
        logMessage.append("Action handler '");
        logMessage.append(getName());
        logMessage.append("' ");
        messagePrefix = logMessage.toString();
    }

    /**
     * Constructs a DataSetActionHandler with the specified name, DataSetReader,
     * and content handlers, with the specified priority and logging service.
     * 
     * @param commonName
     *            The name of this action handler.
     * @param aReader
     *            The DataSetReader used for getting and reading each data set
     *            (stream).
     * @param allContentHandlers
     *            The list of content handlers to use for data set(s).
     * @param priority
     *            The initial priority for this action handler.
     * @param loggingService
     *            The logging service to be used for logging messages.
     */
    public DataSetActionHandler(String commonName, DataSetReader aReader,
            List allContentHandlers, int priority, LoggingService loggingService) {
        super(commonName, priority, loggingService, allContentHandlers);
        reader = aReader;
        // A null list gives an empty handler list. Otherwise a copy is taken, so later changes to
        // the caller's list are not seen here.
        if (allContentHandlers == null) {
            contentHandlers = new LinkedList();
        } else {
            contentHandlers = new ArrayList(allContentHandlers);
        }
        dataContentHandlers = new HashMap();
        parsers = new HashMap();
        handleComplete = false;
        logMessage = new StringBuffer();
        logMessage.append("Action handler '");
        logMessage.append(getName());
        logMessage.append("' ");
        messagePrefix = logMessage.toString();
    }

    /**
     * Only acts when handleAction did not finish. handleComplete is set only after a run with no
     * exception, so after a successful run this does nothing. On the abort path the reader is
     * closed again here after handleAction's finally block has already closed it.
     */
    public final void cleanUp() {
        // The state is captured before cleanup so that an AbortedException from an already aborted
        // handler is expected and stays silent. Only one raised by cleanup itself is logged.
        boolean wasAborted = isAborted();
		try {
			if (!handleComplete) {
				// An exception from any step skips the remaining ones: if close() throws, no
				// parser is aborted and no content handler is shut down.
				reader.close();
				Iterator iteration = parsers.values().iterator();
				while (iteration.hasNext())
					((StreamParser) iteration.next()).abort();
				iteration = contentHandlers.iterator();
				while (iteration.hasNext()) {
					((ContentHandler) iteration.next()).shutdown();
				}
			}
		} catch (AbortedException exception) {
			if (!wasAborted) {
				loggingService.log(3,
								    new StringBuffer().append(getName()).append(" encountered an aborted exception while ").append(
												    "attempting cleanup.").toString());
				loggingService.log(5,
								    "Associated exception:", exception);
			}
		}
    }

    /**
     * Order matters. The reader is opened and every content handler's begin() runs before any data
     * set is read, and end() runs only after all data sets succeed. On an abort, end() is skipped
     * but the finally block still runs.
     */
    public final void handleAction() throws AbortedException {
        checkAborted();
        logMessage.setLength(0);
        logMessage.append(messagePrefix);
        logMessage.append("begining to handle data.");
        loggingService.log(6, logMessage.toString());
        try {
        	reader.open();
        	Iterator iteration = contentHandlers.iterator();
        	while (iteration.hasNext())
        		((ContentHandler) iteration.next()).begin();

            // An empty set processes no data sets, but begin() and end() are still called on every
            // content handler.
            Collection dataSets = reader.getDataSetNames();
            logMessage.setLength(0);
            logMessage.append(messagePrefix);
            logMessage.append("processing data set names: '");
            logMessage.append(dataSets);
            logMessage.append("'.");
            loggingService.log(5, logMessage.toString());
            iteration = dataSets.iterator();
            while (iteration.hasNext()) {
                String name = (String) iteration.next();
                // Either lookup may be null; handleDataSet then falls back to the DEFAULT entries.
                StreamParser parser = (StreamParser) parsers.get(name);
                List handlers = (List) dataContentHandlers.get(name);
                handleDataSet(name, parser, handlers);
            }
            logMessage.setLength(0);
            logMessage.append(messagePrefix);
            logMessage.append("' completed processing all data sets.");
            loggingService.log(6, logMessage.toString());
			iteration = contentHandlers.iterator();
			while (iteration.hasNext())
				((ContentHandler) iteration.next()).end();
        } finally {
            // we do this in the event that we get aborted
            Iterator iteration = contentHandlers.iterator();
            while (iteration.hasNext()) {
                ContentHandler handler = (ContentHandler) iteration.next();
                addMessages(handler.getMessages());
                addErrorMessages(handler.errorMessages());
            }
            loggingService.log(6, "Closing data set reader.");
            reader.close();
        }
        loggingService.log(6, "Completed handling data.");
        // Set last, so cleanUp sees false whenever any step above threw.
        handleComplete = true;
    }

    /**
     * Gets the input stream from the data set reader, and uses the parser to
     * parse this stream, and sending the data from that parse to the data
     * stream content handlers.
     * 
     * @param name
     *            The data set identifier.
     * @param parser
     *            The parser to use for this stream.
     * @param handlers
     *            The data content handlers this stream will send it's data to.
     * @throws AbortedException
     *             If this action handler has been aborted.
     */
    private void handleData(String name, StreamParser parser, List handlers)
            throws AbortedException {
        try {
            // A null stream skips parsing. The finally block still unregisters the handlers, which
            // is a no-op for a StreamParser since they were never registered.
            InputStream stream = reader.getInputStream(name);
            if (stream == null) {
                return;
            }
            // Handlers are registered just before parsing and always unregistered in finally. The
            // DEFAULT parser is shared across data sets and must not carry one set's handlers into
            // the next.
            Iterator iteration = handlers.iterator();
            while (iteration.hasNext())
                parser.registerHandler((DataContentHandler) iteration.next());
            parser.parse(stream);
            // Reached only when parse() returns normally.
            stream.close();
        } catch (AbortedException exception) {
            loggingService.log(7, new StringBuffer().append(getName()).append(
                    " encountered an aborted exception while parsing data.").toString());
            loggingService.log(7, "Associated exception:",
                    exception);
            throw exception;
        } catch (IOException exception) {
            loggingService.log(3, new StringBuffer().append(getName()).append(
                    " encountered an I/O exception while ").append(
                    " attempting to close stream.").toString());
            loggingService.log(5, "Associated exception:",
                    exception);
            throw new AbortedException(exception);
        } finally {
            // Runs for every outcome, so each data content handler's messages are gathered once
            // per data set it handled.
            Iterator iteration = handlers.iterator();
            while (iteration.hasNext()) {
                DataContentHandler contentHandler = (DataContentHandler) iteration.next();
                parser.unregisterHandler(contentHandler);
                addMessages(contentHandler.getMessages());
                addErrorMessages(contentHandler.errorMessages());
            }
        }
    }

    /**
     * Handles this particular data set. If no parser or no handlers are
     * registered for the name, the default ones are used; if still none are
     * available, the data set is skipped.
     * 
     * @param name
     *            The name of the dataset.
     * @param parser
     *            The parser to use for this data set.
     * @param handlers
     *            The data content handlers this data set will send it's data
     *            to.
     * @throws AbortedException
     *             If this action handler has been aborted.
     */
    private void handleDataSet(String name, StreamParser parser, List handlers)
            throws AbortedException {
        checkAborted();
        logMessage.setLength(0);
        logMessage.append(messagePrefix);
        logMessage.append("processing data set '");
        logMessage.append(name);
        logMessage.append("'.");
        loggingService.log(5, logMessage.toString());
        // Parser and handlers fall back independently. Example: parsers {"default": P}, handlers
        // {"x": [H]}. Data set "x" is parsed by P into [H]; data set "y" is skipped because there
        // is no "default" handler list.
        if (parser == null) {
            parser = (StreamParser) parsers.get(DEFAULT);
        }
        if (handlers == null) {
            handlers = (List) dataContentHandlers.get(DEFAULT);
        }
        if ((parser == null) || (handlers == null)) {
            logMessage.setLength(0);
            logMessage.append(messagePrefix);
            logMessage.append("skipping data set name '");
            logMessage.append(name);
            logMessage.append("'.");
            loggingService.log(3, logMessage.toString());
        } else {
            handleData(name, parser, handlers);
        }
        logMessage.setLength(0);
        logMessage.append(messagePrefix);
        logMessage.append("completed processing data set '");
        logMessage.append(name);
        logMessage.append("'.");
        loggingService.log(6, logMessage.toString());
    }

    /**
     * Gets a single list of all the data stream content handlers.
     * 
     * @return A list of data stream content handlers.
     */
    private List getDataContentHandlers() {
        // A handler registered under two names appears twice here, so lock() and unlock() reach it
        // twice.
        List allContentHandlers = new LinkedList();
        Iterator iteration = dataContentHandlers.values().iterator();
        while (iteration.hasNext()) {
            allContentHandlers.addAll((List) iteration.next());
        }
        return allContentHandlers;
    }

    /**
     * Data content handlers are locked before general content handlers. A FailedLockOperation
     * stops at the failing handler, leaving later ones unlocked; runAbortable still calls unlock()
     * on all of them.
     */
    public final void lock() throws FailedLockOperation {
        Iterator iteration = getDataContentHandlers().iterator();
        while (iteration.hasNext()) {
            ((DataContentHandler) iteration.next()).lock();
        }
        iteration = contentHandlers.iterator();
        while (iteration.hasNext()) {
            ((ContentHandler) iteration.next()).lock();
        }
        logMessage.setLength(0);
        logMessage.append(messagePrefix);
        logMessage.append("locking resources.");
        loggingService.log(6, logMessage.toString());
    }

    /**
     * Each failure is logged and rethrown as an AbortedException. The finally block unlocks even
     * when lock() failed partway.
     */
    public void runAbortable() throws AbortedException {
        try {
            checkAborted();
            lock();
            handle();
        } catch (AbortedException exception) {
            loggingService.log(4,
                    new StringBuffer().append("DataSet action handler '").append(
                            getName()).append("' aborting.").toString());
            loggingService.log(5, "Associated exception:",
                    exception);
            throw exception;
        } catch (FailedLockOperation exception) {
            loggingService.log(4,
                    new StringBuffer().append("DataSet action handler '").append(
                            getName()).append("' aborting due to failure to to ").append(
                            "get resource lock.").toString());
            loggingService.log(5, "Associated exception:",
                    exception);
            throw new AbortedException(exception);
        } finally {
            try {
                // An unlock failure is only logged, so it never replaces the exception already
                // propagating from the try block.
                unlock();
            } catch (FailedLockOperation exception) {
                loggingService.log(3,
                        new StringBuffer().append("DataSet action handler '").append(
                                getName()).append("' failed to release its lock.").toString());
                loggingService.log(5,
                        "Associated exception:", exception);
            }
        }
    }

    /**
     * Registers a list of content handlers for a given data set name (or the
     * default data set). Subsequent calls using the same name replace the
     * previous list.
     * 
     * @param name
     *            The data set name to be used.
     * @param handlers
     *            A list of content handlers to register for this data set name.
     */
    public final void setDataContentHandlers(String name, List handlers) {
        // The map stores a copy, and a null list throws NullPointerException before anything is
        // registered. Calling again with the same name replaces the stored list.
        dataContentHandlers.put(name, new ArrayList(handlers));
        registerContentHandlers(handlers);
    }

    /**
     * Assigns a stream parser for a particular data set name. This method
     * replaces any previous parser for that name (including the default name).
     * 
     * @param name
     *            The name to associate this parser with.
     * @param aParser
     *            The stream parser to use during parsing.
     */
    public final void setParser(String name, StreamParser aParser) {
        // Registering under DEFAULT sets the fallback parser for data sets with no parser of their
        // own.
        parsers.put(name, aParser);
    }

    public final void unlock() throws FailedLockOperation {
        logMessage.setLength(0);
        logMessage.append(messagePrefix);
        logMessage.append("' unlocking resources.");
        loggingService.log(6, logMessage.toString());
        // Data content handlers are unlocked first, and the failure from that call is passed into
        // the call for the content handlers. Any resulting failure is thrown only after both
        // groups have been processed.
        FailedLockOperation failure = unlockEach(contentHandlers,
                unlockEach(getDataContentHandlers(), null));
        if (failure != null) {
            throw failure;
        }
    }
}
