package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds the load tap changer control of the winding TransformerWindingName: one
 * Transformer_LtcControl row, written as DEOtsTitle writes one.
 */
public class DEOtsLtc extends DEOtsTitle
{
	public DEOtsLtc(DEConfig configuration)
	{
		super(configuration, "_ltc", "Transformer_LtcControl",
			new String[] { "FK_TransformerWinding", "TargetVoltage", "VoltageDeadband" });
	}
}
