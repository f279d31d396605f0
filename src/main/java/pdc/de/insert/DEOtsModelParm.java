package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds the OTS modelling parameters: base MVA and nominal frequency: one OTS_ModelingParameters
 * row, written as DEOtsTitle writes one.
 */
public class DEOtsModelParm extends DEOtsTitle
{
	public DEOtsModelParm(DEConfig configuration)
	{
		super(configuration, "_otsmodelparm", "OTS_ModelingParameters",
			new String[] { "BaseMVA", "NominalFrequency" });
	}
}
