/*
 * Stand-in for Clay's com.hp.clay.ModelEvent, which no registry serves: a
 * repository change and the object it concerns.
 */
package com.hp.clay;

/**
 * A change to a model object.
 */
public class ModelEvent
{
	private RepositoryEvent event;
	private Object object;

	public ModelEvent(RepositoryEvent anEvent, Object anObject)
	{
		event = anEvent;
		object = anObject;
	}

	public RepositoryEvent getEvent()
	{
		return event;
	}

	public Object getObject()
	{
		return object;
	}
}
