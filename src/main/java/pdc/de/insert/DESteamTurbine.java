package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a steam turbine with its rating: a PowerSystemResource and its SteamTurbine row, written as
 * DETransmissionLine writes one. AttachToSyncMach attaches it to a synchronous machine.
 */
public class DESteamTurbine extends DETransmissionLine
{
	public DESteamTurbine(DEConfig configuration)
	{
		super(configuration, "_cimsteamturb", "TurbineName", "SteamTurbine",
			new String[] { "PrimeMoverRating" });
	}
}
