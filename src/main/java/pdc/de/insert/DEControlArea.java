package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a control area with its net interchange: a PowerSystemResource and its ControlArea row,
 * written as DETransmissionLine writes one.
 */
public class DEControlArea extends DETransmissionLine
{
	public DEControlArea(DEConfig configuration)
	{
		super(configuration, "_cimctrlarea", "AreaName", "ControlArea",
			new String[] { "NetInterchange" });
	}
}
