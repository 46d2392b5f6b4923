/*
 * Holds an error event's type, severity, source and time stamp, which only the constructor sets,
 * plus named values added afterwards. toString renders all of them.
 */
package com.hp.sanmgr.cs.mm;

import com.hp.clay.Dbid;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error event: its type, severity, source and time, and the named values
 * set on it.
 */
public class EarEvent implements Serializable
{
	private String errorType;
	private int severity;
	private Dbid source;
	private Date timeStamp;
	/**
	 * The map keeps insertion order, so toString lists values in the order they were set. Setting
	 * a key again replaces its value but keeps its position.
	 */
	private Map values = new LinkedHashMap();

	public EarEvent(String anErrorType, int aSeverity, Dbid aSource,
			Date aTimeStamp)
	{
		errorType = anErrorType;
		severity = aSeverity;
		source = aSource;
		timeStamp = aTimeStamp;
	}

	public void setValue(String key, Object data)
	{
		values.put(key, data);
	}

	public String toString()
	{
		return "EarEvent: '" + errorType + "' Severity: '" + severity
				+ "' Source: '" + source + "' Time: '" + timeStamp
				+ "' Values: " + values;
	}
}
