package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a tap changer on the winding TransformerWindingName, with its highest and lowest step: a
 * PowerSystemResource and its TapChanger row, written as DETransmissionLine writes one.
 */
public class DETapChanger extends DETransmissionLine
{
	public DETapChanger(DEConfig configuration)
	{
		super(configuration, "_cimtap", "TapChangerName", "TapChanger",
			new String[] { "FK_TransformerWinding", "HighStep", "LowStep" });
	}
}
