package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds an under-voltage relay: a ProtectionRelay, written as DEExcitationRelay writes one.
 */
public class DEUnderVoltageRelay extends DEExcitationRelay
{
	public DEUnderVoltageRelay(DEConfig configuration)
	{
		super(configuration, "_cimuvrelay");
	}
}
