package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a synchronous condenser, a SynchronousMachine of no generating unit, in the station
 * StationName: a PowerSystemResource and its SynchronousMachine row, written as DECapacitor
 * writes one.
 */
public class DESynchronousCondenser extends DECapacitor
{
	public DESynchronousCondenser(DEConfig configuration)
	{
		super(configuration, "_cimsynccond", "CondenserName", "SynchronousMachine",
			new String[] { "RatedMVA" });
	}
}
