package com.hp.sanmgr.cs.harvester.messages;

/**
 * This interface provides the means to pass messages from one part of the harvester to another.
 * Simple messages of just a String with no additional information are supported, as are messages
 * that contain data.
 */
public interface Message
{


  /**
   * Provides the category for the message.
   */
  public String getCategory();


  /**
   * Provides the String message behind the message.
   */
  public String getMessage();


  /**
   * Provides the topic behind the message.
   */
  public long getTopic();


  /**
   * Provides an event data object representing this message.
   */
  public Object toEvent();


}
