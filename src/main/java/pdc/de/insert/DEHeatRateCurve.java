package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a point of the heat rate curve of the generating unit GeneratingUnitName: one
 * GeneratingUnit_HeatRate row, written as DEOtsTitle writes one.
 */
public class DEHeatRateCurve extends DEOtsTitle
{
	public DEHeatRateCurve(DEConfig configuration)
	{
		super(configuration, "_guheatrate", "GeneratingUnit_HeatRate",
			new String[] { "FK_GeneratingUnit", "MW", "HeatRate" });
	}
}
