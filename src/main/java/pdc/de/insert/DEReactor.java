package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a reactor bank in the station StationName, with its nominal MVAr: a PowerSystemResource
 * and its ReactorBank row, written as DECapacitor writes one.
 */
public class DEReactor extends DECapacitor
{
	public DEReactor(DEConfig configuration)
	{
		super(configuration, "_cimreac", "ReactorName", "ReactorBank",
			new String[] { "NominalMVAr" });
	}
}
