package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.FailedLockOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Handler for processing content directly passed in and without being
 * processed through a more detailed parsing mechanism.
 * <p>It's the <code>ContentHandler</code> instance's responsibility
 * to ensure all the content is properly processed.  This class simply
 * drives the generic ContentHandler instances.
 */
public class ContentActionHandler extends AbstractActionHandler {
  
  /**
   * This is a copy of the constructor's list, but getContentHandlers hands it out directly.
   * Changes made through that accessor reach every loop below.
   */
  protected List contentHandlers;
  
  /**
   * Primary constructor.
   *
   * @param anActionSequence definition for which sequencing to use.
   * @param priority Value to be used in creating groups of these shared on a common priority.
   * @param loggingService the logger to use reporting progress.
   * @param dataContentHandlers the <code>DataContentHandler</code> instances to drive.
   */
  public ContentActionHandler(ActionSequence anActionSequence, int priority,
      LoggingService loggingService, List dataContentHandlers) {

    super(anActionSequence, priority, loggingService);

    // A null list gives an empty handler list. Otherwise the caller's list is copied.
    if (dataContentHandlers == null) {
      this.contentHandlers = new LinkedList();
    } else {
      this.contentHandlers = new ArrayList(dataContentHandlers);
    }
    // This runs inside the constructor. An override in a subclass runs before that subclass's own
    // fields are initialized.
    registerContentHandlers(this.contentHandlers);
  }

  /**
   * Alternate constructor to allow setting the name.
   *
   * @param commonName a shared name for this instance.
   * @param priority Value to be used in creating groups of these shared on a common priority.
   * @param loggingService the logger to use reporting progress.
   * @param dataContentHandlers the <code>DataContentHandler</code> instances to drive.
   */
  public ContentActionHandler(String commonName, int priority,
      LoggingService loggingService, List dataContentHandlers) {

    super(commonName, priority, loggingService);

    this.contentHandlers = dataContentHandlers == null ? new LinkedList()
        : new ArrayList(dataContentHandlers);
    registerContentHandlers(this.contentHandlers);
  }

  public void cleanUp() {
    Iterator handlers = contentHandlers.iterator();
    while (handlers.hasNext()) {
      ((ContentHandler) handlers.next()).shutdown();
    }
  }

  /**
   * Returns the List of <code>ContentHandlers</code> instances supported by
   * this instance.  This is a direct accessor for this value, rather
   * than providing a copy of it.
   *
   * @return The List of ContentHandlers known to this instance.
   */
  public List getContentHandlers() {
      return contentHandlers;
  }

  /**
   * Handles the action by calling <code>begin</code>, followed by
   * <code>end</code> on registered <code>ContentHandler</code> instances.
   * Messages and error messages of the handlers are collected afterwards.
   *
   * @throws AbortedException if unable to call <code>begin()</code> or
   *      <code>end()</code> on a <code>ContentHandler</code> instance.
   */
  public void handleAction() throws AbortedException {
    // Every handler gets begin before any handler gets end.
    checkAborted();
    try {

      Iterator handlers = contentHandlers.iterator();
      while (handlers.hasNext()) {
        ((ContentHandler) handlers.next()).begin();
        // An abort here leaves some handlers begun and none ended.
        this.checkAborted();
      }

      handlers = contentHandlers.iterator();
      while (handlers.hasNext()) {
        ((ContentHandler) handlers.next()).end();
        this.checkAborted();
      }
    } finally {
      // Messages are collected even on failure, from every handler including those that never
      // began.
      Iterator handlers = contentHandlers.iterator();
      while (handlers.hasNext()) {
        ContentHandler handler = (ContentHandler) handlers.next();
        addMessages(handler.getMessages());
        addErrorMessages(handler.errorMessages());
      }
    }
  }

  /**
   * Handlers are locked in order. If one fails, the earlier ones stay locked until runAbortable's
   * finally calls unlock, which also reaches handlers that were never locked.
   */
  public void lock() throws FailedLockOperation {
    Iterator iteration = this.contentHandlers.iterator();
    while (iteration.hasNext()) {
      ((ContentHandler) iteration.next()).lock();
    }
    StringBuffer logMessage = new StringBuffer();
    logMessage.append("Action handler '");
    logMessage.append(this.getName());
    logMessage.append("' locking resources.");
    this.loggingService.log(6, logMessage.toString());
  }

  protected void registerContentHandlers(Collection contentHandlerCollection) {
    Iterator iteration = contentHandlerCollection.iterator();
    while (iteration.hasNext()) {
      ContentHandler contentHandler = (ContentHandler) iteration.next();
      contentHandler.setActionHandler(this);
    }
  }

  /**
   * Primary method that drives the handling of content.  Calls
   * <code>lock</code>, followed by <code>handle</code>, and <code>unlock</code>.
   * In addition, logging of messages is done.
   *
   * @throws AbortedException if unable to complete the content processing.
   */
  public void runAbortable() throws AbortedException {
    try {
      this.checkAborted();
      this.lock();
      this.handle();
    } catch (AbortedException exception) {
      loggingService.log(7, "Data action handler '" + getName() + "' aborting.");
      loggingService.log(7, "Associated exception:", exception);
      throw exception;
    } catch (FailedLockOperation exception) {
      loggingService.log(4, "Data action handler '"
          + getName() + "' aborting due to failure to to get resource lock.");
      loggingService.log(5, "Associated exception:", exception);
      // A lock failure is wrapped so callers see only AbortedException.
      throw new AbortedException(exception);
    } finally {
      // unlock runs even when the abort check or lock failed first. Its failure is only logged, so
      // it does not replace the exception already being thrown.
      try {
        this.unlock();
      } catch (FailedLockOperation exception) {
        loggingService.log(4, "Data action handler '" + getName()
            + "' unable to release resource lock.");
        loggingService.log(5, "Associated exception:", exception);
      }
    }
  }

  public void unlock() throws FailedLockOperation {
    StringBuffer logMessage = new StringBuffer();
    logMessage.append("Action handler '");
    logMessage.append(this.getName());
    logMessage.append("' unlocking resources.");
    this.loggingService.log(6, logMessage.toString());

    // Every handler is asked to unlock even after a failure. Only the last failure is thrown, and
    // earlier ones are dropped.
    FailedLockOperation failure = unlockEach(this.contentHandlers, null);
    if (failure != null) {
      throw failure;
    }
  }

  /**
   * Unlocks each of the content handlers, going on past those that fail.
   *
   * @param handlers the <code>ContentHandler</code> instances to unlock.
   * @param failure the failure so far, or <code>null</code>.
   * @return the last failure, or <code>failure</code> if none failed.
   */
  protected static FailedLockOperation unlockEach(Collection handlers,
      FailedLockOperation failure) {
    // failure carries a failure from an earlier call, so callers can chain several collections and
    // still report one failure.
    Iterator iteration = handlers.iterator();
    while (iteration.hasNext()) {
      try {
        ((ContentHandler) iteration.next()).unlock();
      } catch (FailedLockOperation exception) {
        failure = exception;
      }
    }
    return failure;
  }
}
