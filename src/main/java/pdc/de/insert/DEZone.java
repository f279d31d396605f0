package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a zone, which PowerSystemResources name as ZoneName: one Zone row, written as DEOtsTitle
 * writes one.
 */
public class DEZone extends DEOtsTitle
{
	public DEZone(DEConfig configuration)
	{
		super(configuration, "_zone", "Zone", new String[] { "name" });
	}
}
