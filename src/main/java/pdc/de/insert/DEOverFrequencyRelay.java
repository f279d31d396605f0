package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds an over-frequency relay: a ProtectionRelay, written as DEExcitationRelay writes one.
 */
public class DEOverFrequencyRelay extends DEExcitationRelay
{
	public DEOverFrequencyRelay(DEConfig configuration)
	{
		super(configuration, "_cimofrelay");
	}
}
