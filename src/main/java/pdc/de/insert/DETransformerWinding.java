package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a winding of the transformer TransformerName on the voltage level VoltageLevelName: one
 * TransformerWinding row, written as DEOtsTitle writes one.
 */
public class DETransformerWinding extends DEOtsTitle
{
	public DETransformerWinding(DEConfig configuration)
	{
		super(configuration, "_wnd", "TransformerWinding",
			new String[] { "FK_Transformer", "FK_VoltageLevel", "WindingNumber" });
	}
}
