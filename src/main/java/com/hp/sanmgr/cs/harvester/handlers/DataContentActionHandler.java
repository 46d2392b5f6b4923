package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.Data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handler for driving a list of <code>Data</code> instances over content handlers.
 *
 * @see AbstractStreamParser
 * @see Data
 */
public class DataContentActionHandler extends ContentActionHandler {

  /**
   * This is a copy taken at construction. It is never cleared, so a second handleAction replays
   * all of it.
   */
  private List unhandledData;

  /**
   * Primary constructor.
   *
   * @param anActionSequence definition for which sequencing to use.
   * @param priority Value to be used in creating groups of these shared on a common priority.
   * @param loggingService the logger to use reporting progress.
   * @param data the List containing <code>Data</code> instances to handle.
   * @param handlers the <code>ContentHandler</code> instances to drive.
   * @param dataContentHandlers the <code>DataContentHandler</code> instances to drive.
   */
  public DataContentActionHandler(ActionSequence anActionSequence, int priority,
      LoggingService loggingService, List data, List handlers, List dataContentHandlers) {

    // Plain handlers come first, then data handlers, and begin and end follow that order.
    super(anActionSequence, priority, loggingService,
        combineLists(handlers, dataContentHandlers));

    // This runs after the super constructor, so a null data list throws only after handlers have
    // been registered.
    this.unhandledData = new ArrayList(data);
  }

  /**
   * Alternate constructor to allow setting the name.
   *
   * @param commonName a shared name for this instance.
   * @param priority Value to be used in creating groups of these shared on a common priority.
   * @param loggingService the logger to use reporting progress.
   * @param data the List containing <code>Data</code> instances to handle.
   * @param handlers the <code>ContentHandler</code> instances to drive.
   * @param dataContentHandlers the <code>DataContentHandler</code> instances to drive.
   */
  public DataContentActionHandler(String commonName, int priority,
      LoggingService loggingService, List data, List handlers, List dataContentHandlers) {

    super(commonName, priority, loggingService,
        combineLists(handlers, dataContentHandlers));

    this.unhandledData = new ArrayList(data);
  }

  /**
   * Neither list may be null, unlike the null handler list that ContentActionHandler accepts.
   */
  private static List combineLists(List handlers, List dataHandlers) {
    List allHandlers = new ArrayList(handlers.size() + dataHandlers.size());
    allHandlers.addAll(handlers);
    allHandlers.addAll(dataHandlers);
    return allHandlers;
  }

  /**
   * Handles the actions of an incoming <code>Data</code> instance.
   * It calls the <code>begin</code> on the content handlers first,
   * then drives each <code>Data</code> instance to each data content handler,
   * and when those are done, calls <code>end</code> on each
   * content handler.  The messages of the content handlers are
   * collected afterwards.
   *
   * @throws AbortedException if unable to call <code>begin</code> on the
   *      <code>ContentHandler</code> instances, handle the <code>Data</code>
   *      instances, or call the <code>end</code> on the <code>ContentHandler</code>
   *      instances.
   */
  public void handleAction() throws AbortedException {

    // The abort check runs here and before each Data item. No check runs inside the begin or end
    // loops, or between handlers for one item.
    this.checkAborted();
    try {
      // Tell all content handlers the stream is starting.
      Iterator handlers = this.contentHandlers.iterator();
      while (handlers.hasNext()) {
        ContentHandler handler = (ContentHandler) handlers.next();
        handler.begin();
      }

      // Drive the data over those handlers next.
      Iterator iteration = this.unhandledData.iterator();
      // Each Data goes to all data handlers before the next Data starts.
      while (iteration.hasNext()) {
        this.checkAborted();
        Data data = (Data) iteration.next();

        handlers = this.contentHandlers.iterator();
        while (handlers.hasNext()) {
          ContentHandler handler = (ContentHandler) handlers.next();
          // Plain ContentHandlers in the combined list only get begin and end.
          if (handler instanceof DataContentHandler) {
            ((DataContentHandler) handler).handle(data);
          }
        }
      }

      // Finally, tell all content handlers they are done.
      handlers = this.contentHandlers.iterator();
      while (handlers.hasNext()) {
        ContentHandler handler = (ContentHandler) handlers.next();
        handler.end();
      }
    } finally {
      // Makes sure any messages stored get output
      Iterator handlers = this.contentHandlers.iterator();
      // This runs on failure too, so messages from handlers that never began are still gathered.
      while (handlers.hasNext()) {
        ContentHandler handler = (ContentHandler) handlers.next();
        addMessages(handler.getMessages());
        addErrorMessages(handler.errorMessages());
      }
    }
  }
}
