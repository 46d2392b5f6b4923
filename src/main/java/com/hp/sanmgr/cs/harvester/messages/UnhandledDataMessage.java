package com.hp.sanmgr.cs.harvester.messages;

import com.hp.clay.Dbid;
import com.hp.sanmgr.cs.util.Data;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides the ability to send a full set of data from one part of
 * the harvester to another.
 */
public class UnhandledDataMessage extends BaseMessage
{
  private List allData;
  private final Dbid source;
  
  
  /**
   * Creates a message that collects a series of data artifacts.
   */
  public UnhandledDataMessage(long topic, String message)
  {
    super(topic, message);
    
    // With an unknown source, getSource returns null and toString prints Source 'null'.
    source = null;
    allData = new LinkedList();
  }
  
  
  /**
   * Creates a message that collects a series of data artifacts, use this
   * message when it is known where this message came from.
   */
  public UnhandledDataMessage(long topic, String message, Dbid aSource)
  {
    super(topic, message);
    
    source = aSource;
    allData = new LinkedList();
  }
  
  
  /**
   * Adds a new piece of data to the set of data for this message.
   */
  public void add(Data data)
  {
    // There is no null or duplicate check; entries keep the order they were added in.
    allData.add(data);
  }
  
  
  /**
   * Provides this message's data artifacts.
   */
  public List getData()
  {
    // This is the internal list itself, so callers that add or remove entries change this
    // message's contents.
    return allData;
  }
  
  
  /**
   * Provides the DBID of the object that generated the data associated with this message.
   */
  public Dbid getSource()
  {
    return source;
  }
  
  
  /**
   * Provides a verbose representation of this object as a String.
   */
  public String toString()
  {
    return ("{[ Message: '" + getMessage() + "' : Source '" + source + "']\n") +
           allData.toString() + "}";
  }


}
