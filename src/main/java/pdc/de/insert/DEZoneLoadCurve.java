package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a load curve of the zone ZoneName for a type of day: one Zone_LoadCurve row, written as
 * DEOtsTitle writes one. Its points are ZoneLoadCurvePoints objects.
 */
public class DEZoneLoadCurve extends DEOtsTitle
{
	public DEZoneLoadCurve(DEConfig configuration)
	{
		super(configuration, "_ldcrv", "Zone_LoadCurve", new String[] { "FK_Zone", "DayType" });
	}
}
