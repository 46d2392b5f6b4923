/*
 * Stand-in for Clay's com.hp.clay.RepositoryEvent, which no registry serves:
 * one change in the repository.
 */
package com.hp.clay;

import java.util.List;

/**
 * A repository change. Its type bits: 1 object create, 2 object update, 4
 * object delete, 0x10 attribute create, 0x20 attribute update, 0x40
 * attribute delete.
 */
public class RepositoryEvent
{
	private long type;
	private String attributeName;
	private List changedFields;

	public RepositoryEvent(long aType, String anAttributeName,
			List allChangedFields)
	{
		type = aType;
		attributeName = anAttributeName;
		changedFields = allChangedFields;
	}

	public long getType()
	{
		return type;
	}

	/**
	 * @return the attribute changed, or <b>null</b> for an object change.
	 */
	public String getAttributeName()
	{
		return attributeName;
	}

	/**
	 * @return the fields an object update changed.
	 */
	public List getChangedFields()
	{
		return changedFields;
	}
}
