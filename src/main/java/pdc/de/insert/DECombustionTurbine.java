package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a combustion turbine with its rating: a PowerSystemResource and its CombustionTurbine
 * row, written as DETransmissionLine writes one. AttachToSyncMach attaches it to a synchronous
 * machine.
 */
public class DECombustionTurbine extends DETransmissionLine
{
	public DECombustionTurbine(DEConfig configuration)
	{
		super(configuration, "_cimcombturb", "TurbineName", "CombustionTurbine",
			new String[] { "PrimeMoverRating" });
	}
}
