package com.hp.sanmgr.cs.harvester.messages;

/**
 * This object is published into the message system by Monitors that received a
 * message they could not handle. This message will likely be passed from the 
 * failing monitor to the logging system.
 */
public class FailedHandleMessage extends BaseMessage
{
  public final static String DEFAULT_CATEGORY = "Harvester";
  public final static long DEFAULT_TOPIC = 0x00000001L;
  
  private Message failedMessage;

  
  /**
   * Constructor passing in the descriptive message that apears in the logs,
   * and the message that failed to be processed
   */
  public FailedHandleMessage(String aMessage, Message aFailedMessage)
  {
    // Category and topic are always the class defaults; only the descriptive text differs between
    // instances.
    super(DEFAULT_CATEGORY, DEFAULT_TOPIC, aMessage);
    // Stored as given with no null check, so getFailedMessage may return null.
    failedMessage = aFailedMessage;
  }


  /**
   * Provides the failed message back to the caller.
   */
  public Message getFailedMessage()
  {
    return failedMessage;
  }


}
