package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a point of the curve CurveScheduleName (an MVArCapabilityCurve), MW with lowest and highest
 * MVAr: one Curve_SchedData row, written as DEOtsTitle writes one.
 */
public class DEMVArCapCurveData extends DEOtsTitle
{
	public DEMVArCapCurveData(DEConfig configuration)
	{
		super(configuration, "_crvscheddata", "Curve_SchedData",
			new String[] { "FK_CurveSchedule", "XValue", "Y1Value", "Y2Value" });
	}
}
