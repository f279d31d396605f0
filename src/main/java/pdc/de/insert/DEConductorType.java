package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a conductor type with its resistance and reactance: a PowerSystemResource and its
 * ConductorType row, written as DETransmissionLine writes one.
 */
public class DEConductorType extends DETransmissionLine
{
	public DEConductorType(DEConfig configuration)
	{
		super(configuration, "_cimcondtype", "ConductorName", "ConductorType",
			new String[] { "Resistance", "Reactance" });
	}
}
