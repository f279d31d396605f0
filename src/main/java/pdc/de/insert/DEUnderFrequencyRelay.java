package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds an under-frequency relay: a ProtectionRelay, written as DEExcitationRelay writes one.
 */
public class DEUnderFrequencyRelay extends DEExcitationRelay
{
	public DEUnderFrequencyRelay(DEConfig configuration)
	{
		super(configuration, "_cimufrelay");
	}
}
