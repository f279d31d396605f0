package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a volts-per-hertz relay: a ProtectionRelay, written as DEExcitationRelay writes one.
 */
public class DEVoltageFrequencyRelay extends DEExcitationRelay
{
	public DEVoltageFrequencyRelay(DEConfig configuration)
	{
		super(configuration, "_cimvfrelay");
	}
}
