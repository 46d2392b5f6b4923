package com.hp.sanmgr.cs.harvester.messages;

/**
 * This BaseMessage class only carries a String message, no additional data is associated with the
 * message.
 */
public class BaseMessage implements Message, java.io.Serializable
{
  private String category;
  private String message;
  private long topic;


  /**
   * Constructor accepting a topic and String message.
   */
  public BaseMessage(long aTopic, String aMessage)
  {
    // Category stays null with this constructor, so getCategory returns null and toString prints
    // Category: 'null'.
    topic = aTopic;
    message = aMessage;
  }


  /**
   * Constructor accepting any possible value.
   */
  public BaseMessage(String aCategory, long aTopic, String aMessage)
  {
    category = aCategory;
    topic = aTopic;
    message = aMessage;
  }


  /**
   * Provides the category for the message.
   */
  public String getCategory()
  {
    return category;
  }


  /**
   * Provides the String message behind the message.
   */
  public String getMessage()
  {
    return message;
  }


  /**
   * Provides the topic behind the message.
   */
  public long getTopic()
  {
    return topic;
  }


  /**
   * Provides an event data object representing this message.
   */
  public Object toEvent()
  {
    // A plain message is its own event payload; subclasses such as ErrorMessage return a separate
    // object instead.
    return this;
  }


  /**
   * Provides a verbose representation of this object as a String.
   */
  public String toString()
  {
    return "Category: '" + category + "' " + "Topic: '" + topic + "' " + "Message: '" + message +
           "'";
  }


}
