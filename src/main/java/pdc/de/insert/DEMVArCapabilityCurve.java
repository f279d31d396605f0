package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds the MVAr capability curve of the generating unit GeneratingUnitName: a
 * PowerSystemResource and its MVArCapabilityCurve row, written as DETransmissionLine writes one.
 * Its points are MVArCapCurveData objects.
 */
public class DEMVArCapabilityCurve extends DETransmissionLine
{
	public DEMVArCapabilityCurve(DEConfig configuration)
	{
		super(configuration, "_cimmvarcrv", "CurveName", "MVArCapabilityCurve",
			new String[] { "FK_GeneratingUnit" });
	}
}
