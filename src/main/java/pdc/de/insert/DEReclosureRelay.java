package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a recloser on the device ProtectedDeviceName, with its reclosure delay: a
 * PowerSystemResource and its Recloser row, written as DETransmissionLine writes one.
 */
public class DEReclosureRelay extends DETransmissionLine
{
	public DEReclosureRelay(DEConfig configuration)
	{
		super(configuration, "_cimrecloser", "RelayName", "Recloser",
			new String[] { "FK_ProtectedDevice", "ReclosureDelay" });
	}
}
