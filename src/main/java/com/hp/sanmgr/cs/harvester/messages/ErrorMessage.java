/*
 * Builds an error message whose event payload is an EarEvent made from an error type, severity,
 * source and timestamp; setValue adds entries to that same event, and toEvent hands it out.
 */
package com.hp.sanmgr.cs.harvester.messages;

import com.hp.clay.Dbid;
import com.hp.sanmgr.cs.mm.EarEvent;

import java.util.Date;

public class ErrorMessage extends BaseMessage
{
  public static final String MESSAGE = "ErrorMessage";
  public static final int INFO = 1;
  public static final int WARNING = 2;
  public static final int MINOR = 3;
  public static final int MAJOR = 4;
  public static final int CRITICAL = 5;

  private static final String DEFAULT_CATEGORY = "Capacity";
  private static final long DEFAULT_TOPIC = 0x00001000L;

  private EarEvent event;


  public ErrorMessage(String category, long topic, String errorType, int severity, Dbid source,
                      Date timeStamp)
  {
    // The message text is always the MESSAGE constant; the error type goes only into the event.
    super(category, topic, MESSAGE);
    
    event = new EarEvent(errorType, severity, source, timeStamp);
  }


  public ErrorMessage(String errorType, int severity, Dbid source, Date timeStamp)
  {
    this(DEFAULT_CATEGORY, DEFAULT_TOPIC, errorType, severity, source, timeStamp);
  }
  

  public void setValue(String key, Object data)
  {
    event.setValue(key, data);
  }


  /**
   * Returns the wrapped EarEvent rather than this message, unlike BaseMessage.
   */
  public Object toEvent()
  {
    return event;
  }


}
