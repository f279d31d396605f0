package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a synchronous machine of the generating unit GeneratingUnitName in the station
 * StationName: a PowerSystemResource and its SynchronousMachine row, written as DECapacitor
 * writes one.
 */
public class DESyncMach extends DECapacitor
{
	public DESyncMach(DEConfig configuration)
	{
		super(configuration, "_cimsyncmach", "MachineName", "SynchronousMachine",
			new String[] { "FK_GeneratingUnit", "RatedMVA" });
	}
}
