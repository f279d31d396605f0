package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a series device in the station StationName, a Conductor with its resistance and
 * reactance: a PowerSystemResource and its Conductor row, written as DECapacitor writes one.
 */
public class DESeriesDevice extends DECapacitor
{
	public DESeriesDevice(DEConfig configuration)
	{
		super(configuration, "_cimseries", "SeriesDeviceName", "Conductor",
			new String[] { "Resistance", "Reactance" });
	}
}
