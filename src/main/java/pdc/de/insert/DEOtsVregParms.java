package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds voltage-regulating switched shunt parameters, which feeders name as VRegSwitchShuntParm:
 * one OTS_VRegSwitchShuntParms row, written as DEOtsTitle writes one.
 */
public class DEOtsVregParms extends DEOtsTitle
{
	public DEOtsVregParms(DEConfig configuration)
	{
		super(configuration, "_otsvregparm", "OTS_VRegSwitchShuntParms",
			new String[] { "SwitchOnVoltage", "SwitchOffVoltage" });
	}
}
