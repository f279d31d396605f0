package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a winding of the phase shifter TransformerName on the voltage level VoltageLevelName:
 * one TransformerWinding row, written as DEOtsTitle writes one.
 */
public class DEPSWinding extends DEOtsTitle
{
	public DEPSWinding(DEConfig configuration)
	{
		super(configuration, "_pswnd", "TransformerWinding",
			new String[] { "FK_Transformer", "FK_VoltageLevel", "WindingNumber" });
	}
}
