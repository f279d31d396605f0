package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a fuse in the station StationName, open or closed as NormalOpen says: a
 * PowerSystemResource and its Fuse row, written as DECapacitor writes one.
 */
public class DEFuse extends DECapacitor
{
	public DEFuse(DEConfig configuration)
	{
		super(configuration, "_cimfuse", "FuseName", "Fuse", new String[] { "NormalOpen" });
	}
}
