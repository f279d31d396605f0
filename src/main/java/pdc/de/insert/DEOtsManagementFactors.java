package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds load management factors, which feeders name as ManagementFactor: one
 * OTS_LoadManagementFactors row, written as DEOtsTitle writes one.
 */
public class DEOtsManagementFactors extends DEOtsTitle
{
	public DEOtsManagementFactors(DEConfig configuration)
	{
		super(configuration, "_otsmgmtfact", "OTS_LoadManagementFactors",
			new String[] { "VoltageReductionFactor", "LoadShedFactor" });
	}
}
