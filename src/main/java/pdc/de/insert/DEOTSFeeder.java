package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a feeder of the load group LoadGroupName in the station StationName: a
 * PowerSystemResource and its OTS_FeederLoad row, written as DECapacitor writes one.
 */
public class DEOTSFeeder extends DECapacitor
{
	public DEOTSFeeder(DEConfig configuration)
	{
		super(configuration, "_cimotsfeeder", "FeederName", "OTS_FeederLoad",
			new String[] { "FK_LoadGroup" });
	}
}
