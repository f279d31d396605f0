package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a feeder voltage and frequency sensitivity, which feeders name as SensitivityFactor: one
 * OTS_FeederVFSensitivity row, written as DEOtsTitle writes one.
 */
public class DEOtsFeederVFSensitivity extends DEOtsTitle
{
	public DEOtsFeederVFSensitivity(DEConfig configuration)
	{
		super(configuration, "_otsvfsens", "OTS_FeederVFSensitivity",
			new String[] { "VoltageSensitivity", "FrequencySensitivity" });
	}
}
