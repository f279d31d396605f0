package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds the fuel of the generating unit GeneratingUnitName, with its type and cost: one
 * FossilFuel row, written as DEOtsTitle writes one.
 */
public class DEFuel extends DEOtsTitle
{
	public DEFuel(DEConfig configuration)
	{
		super(configuration, "_fuel", "FossilFuel",
			new String[] { "FK_GeneratingUnit", "FuelType", "FuelCost" });
	}
}
