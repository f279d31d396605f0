package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a reservoir with its full supply level: a PowerSystemResource and its Reservoir row,
 * written as DETransmissionLine writes one.
 */
public class DEReservoir extends DETransmissionLine
{
	public DEReservoir(DEConfig configuration)
	{
		super(configuration, "_cimreservoir", "ReservoirName", "Reservoir",
			new String[] { "FullSupplyLevel" });
	}
}
