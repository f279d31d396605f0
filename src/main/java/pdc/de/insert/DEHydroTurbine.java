package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a hydro turbine with its rating: a PowerSystemResource and its HydroTurbine row, written as
 * DETransmissionLine writes one. AttachToSyncMach attaches it to a synchronous machine.
 */
public class DEHydroTurbine extends DETransmissionLine
{
	public DEHydroTurbine(DEConfig configuration)
	{
		super(configuration, "_cimhydroturb", "TurbineName", "HydroTurbine",
			new String[] { "PrimeMoverRating" });
	}
}
