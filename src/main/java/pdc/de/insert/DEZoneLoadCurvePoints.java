package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a point of the zone load curve ZoneLoadCurveName: one Zone_LoadCurve_Points row, written
 * as DEOtsTitle writes one.
 */
public class DEZoneLoadCurvePoints extends DEOtsTitle
{
	public DEZoneLoadCurvePoints(DEConfig configuration)
	{
		super(configuration, "_ldcrvpt", "Zone_LoadCurve_Points",
			new String[] { "FK_ZoneLoadCurve", "Hour", "LoadFactor" });
	}
}
