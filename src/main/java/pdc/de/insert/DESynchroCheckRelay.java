package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a synchro-check relay on the device ProtectedDeviceName, with its largest angle
 * difference: a PowerSystemResource and its SynchroCheckRelay row, written as
 * DETransmissionLine writes one.
 */
public class DESynchroCheckRelay extends DETransmissionLine
{
	public DESynchroCheckRelay(DEConfig configuration)
	{
		super(configuration, "_cimsynchkrelay", "RelayName", "SynchroCheckRelay",
			new String[] { "FK_ProtectedDevice", "MaxAngleDifference" });
	}
}
