package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a hydro generating unit with its operating limits: a PowerSystemResource and its
 * HydroGeneratingUnit row, written as DETransmissionLine writes one.
 */
public class DEHydroGenUnit extends DETransmissionLine
{
	public DEHydroGenUnit(DEConfig configuration)
	{
		super(configuration, "_cimhydrogu", "UnitName", "HydroGeneratingUnit",
			new String[] { "MaximumOperatingMW", "MinimumOperatingMW" });
	}
}
