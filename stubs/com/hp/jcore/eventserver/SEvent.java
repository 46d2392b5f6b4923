/*
 * Stand-in for JCore's com.hp.jcore.eventserver.SEvent, which no registry
 * serves: one event of a category, with its id and payload.
 */
package com.hp.jcore.eventserver;

/**
 * An event posted on a <code>LocalEventServer</code>.
 */
public class SEvent
{
	private String category;
	private long id;
	private Object payload;

	public SEvent(String aCategory, long anId, Object aPayload)
	{
		category = aCategory;
		id = anId;
		payload = aPayload;
	}

	public String getCategory()
	{
		return category;
	}

	public long getId()
	{
		return id;
	}

	public Object getPayload()
	{
		return payload;
	}
}
