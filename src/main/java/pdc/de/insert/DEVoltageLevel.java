package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a voltage level of the station StationName, with the set point findNominalKV reads: a
 * PowerSystemResource and its VoltageLevel row, written as DETransmissionLine writes one.
 */
public class DEVoltageLevel extends DETransmissionLine
{
	public DEVoltageLevel(DEConfig configuration)
	{
		super(configuration, "_cimvlev", "LevelName", "VoltageLevel",
			new String[] { "FK_Station", "ZoneVoltageSetPoint" });
	}
}
