package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a thermal generating unit with its operating limits: a PowerSystemResource and its
 * ThermalGeneratingUnit row, written as DETransmissionLine writes one.
 */
public class DEThermalGenUnit extends DETransmissionLine
{
	public DEThermalGenUnit(DEConfig configuration)
	{
		super(configuration, "_cimthermgu", "UnitName", "ThermalGeneratingUnit",
			new String[] { "MaximumOperatingMW", "MinimumOperatingMW" });
	}
}
