package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.util.AbortedException;

import java.io.InputStream;
import java.util.Set;

/**
 * A data set reader, used by a DataSetActionHandler, reads a set of data
 * streams, but may return only a subset of those streams for reading, or may
 * request input streams for names not returned. The streams are only read one
 * at a time, although the reader is not constrained to do this; thus all
 * streams should be be independent of each other. All other methods define a
 * life cycle for the data set reader: open() is called before any other
 * methods, and close() is called last.
 */
public interface DataSetReader {

    /**
     * Closes the data set reader
     * 
     * @throws AbortedException
     *             The action handler using this file reader has been aborted.
     */
    public void close() throws AbortedException;

    /**
     * Gets the data set names held by this reader. It is up to the user of this
     * method to determine which of these streams will be processed. The data
     * set reader assumes that all these names are valid names for
     * getInputStream().
     * 
     * @return A collection of the data set names. The implementing class should
     *         return an empty collection if no streams can be obtained.
     * @throws AbortedException
     *             The action handler using this file reader has been aborted.
     */
    public Set getDataSetNames() throws AbortedException;

    /**
     * Gets the input stream specified by a data set name. The input stream must
     * be closed by the DataSetActionHandler. No new inputstream will be
     * requested until the current stream has been closed. Only one input stream
     * will be open at a time.
     * 
     * @param aDataSetName
     *            The data set name of the desired stream.
     * @return An input stream for the given name.
     * @throws AbortedException
     *             The action handler using this file reader has been aborted.
     * @throws IllegalArgumentException
     *             The name is not recognized as a valid data set name.
     */
    public InputStream getInputStream(String aDataSetName)
            throws AbortedException, IllegalArgumentException;

    /**
     * Open the data set reader to prepare for the reading of the data set.
     * 
     * @throws AbortedException
     *             The action handler using this file reader has been aborted.
     */
    public void open() throws AbortedException;
}
