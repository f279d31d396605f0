package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a ground with one connector in the station StationName; its PV object is
 * ctx+"_ground_pvground".
 */
public class DEGround extends DEBusBarSection
{
	public DEGround(DEConfig configuration)
	{
		super(configuration, "_ground", "GroundName", "Ground", "Ground", "24", 1);
	}
}
