package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a phase shifter in the station StationName: a PowerSystemResource and its Transformer
 * row, written as DETransmissionLine writes one. Its windings are PSWinding objects.
 */
public class DEPhaseShifter extends DETransmissionLine
{
	public DEPhaseShifter(DEConfig configuration)
	{
		super(configuration, "_cimphsh", "PhaseShifterName", "Transformer",
			new String[] { "FK_Station" });
	}
}
