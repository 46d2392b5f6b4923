package com.hp.sanmgr.model;

import com.hp.clay.StorableObject;

import java.util.Iterator;

/**
 * A host of the model: a stored object with a unique id and the network name
 * its services are reached at.
 */
public class Host extends StorableObject
{
	private String uniqueId;
	private String networkName;

	public Host(String aUniqueId, String aNetworkName)
	{
		uniqueId = aUniqueId;
		networkName = aNetworkName;
	}

	public String getNetworkName()
	{
		return networkName;
	}

	/**
	 * @return the stored host with that unique id, or <b>null</b>.
	 */
	public static Host getHostByUniqueId(String id)
	{
		for (Iterator iteration = loadAll(Host.class).iterator(); iteration
				.hasNext();)
		{
			Host host = (Host) iteration.next();
			if (host.uniqueId.equals(id))
				return host;
		}
		return null;
	}
}
