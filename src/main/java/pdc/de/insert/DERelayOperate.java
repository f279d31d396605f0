package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Names the device OperatedDeviceName that the relay ProtectionRelayName operates: one
 * DeviceOperatedR row, written as DEOtsTitle writes one.
 */
public class DERelayOperate extends DEOtsTitle
{
	public DERelayOperate(DEConfig configuration)
	{
		super(configuration, "_devoperated", "DeviceOperatedR",
			new String[] { "FK_ProtectionRelay", "FK_OperatedDevice" });
	}
}
