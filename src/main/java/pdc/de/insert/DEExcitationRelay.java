package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds an excitation relay on the device ProtectedDeviceName, with its pickup value and time
 * delay: a PowerSystemResource and its ProtectionRelay row, written as DETransmissionLine writes
 * one. The other protection relays write the same row under their own entry alias.
 */
public class DEExcitationRelay extends DETransmissionLine
{
	public DEExcitationRelay(DEConfig configuration)
	{
		this(configuration, "_cimexcrelay");
	}

	protected DEExcitationRelay(DEConfig configuration, String ctxadd)
	{
		super(configuration, ctxadd, "RelayName", "ProtectionRelay",
			new String[] { "FK_ProtectedDevice", "PickupValue", "TimeDelay" });
	}
}
