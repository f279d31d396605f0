package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Names the breaker BreakerName that controls the generating unit GeneratingUnitName: one
 * OTS_GenUnitCtrlBreaker row, written as DEOtsTitle writes one.
 */
public class DESyncMachCtrlBkr extends DEOtsTitle
{
	public DESyncMachCtrlBkr(DEConfig configuration)
	{
		super(configuration, "_otsctrlbkr", "OTS_GenUnitCtrlBreaker",
			new String[] { "FK_GeneratingUnit", "FK_Breaker" });
	}
}
