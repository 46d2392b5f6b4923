/*
 * Stand-in for Clay's com.hp.clay.StorableAttribute, which no registry
 * serves: a named numeric value of a stored object.
 */
package com.hp.clay;

/**
 * A named number held by a <code>StorableObject</code>.
 */
public class StorableAttribute
{
	private String name;
	private Number value;

	public StorableAttribute(String aName, double aValue)
	{
		name = aName;
		value = Double.valueOf(aValue);
	}

	public StorableAttribute(String aName, long aValue)
	{
		name = aName;
		value = Long.valueOf(aValue);
	}

	public String getName()
	{
		return name;
	}

	public void setValue(double aValue)
	{
		value = Double.valueOf(aValue);
	}

	public void setValue(long aValue)
	{
		value = Long.valueOf(aValue);
	}

	public double toDouble()
	{
		return value.doubleValue();
	}
}
