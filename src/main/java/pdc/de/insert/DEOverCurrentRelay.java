package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds an over-current relay: a ProtectionRelay, written as DEExcitationRelay writes one.
 */
public class DEOverCurrentRelay extends DEExcitationRelay
{
	public DEOverCurrentRelay(DEConfig configuration)
	{
		super(configuration, "_cimocrelay");
	}
}
