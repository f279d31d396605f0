package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds an over-voltage relay: a ProtectionRelay, written as DEExcitationRelay writes one.
 */
public class DEOverVoltageRelay extends DEExcitationRelay
{
	public DEOverVoltageRelay(DEConfig configuration)
	{
		super(configuration, "_cimovrelay");
	}
}
