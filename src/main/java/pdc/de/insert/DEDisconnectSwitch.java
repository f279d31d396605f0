package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a disconnect switch in the station StationName, open or closed as NormalOpen says: a
 * PowerSystemResource and its DisconnectSwitch row, written as DECapacitor writes one.
 */
public class DEDisconnectSwitch extends DECapacitor
{
	public DEDisconnectSwitch(DEConfig configuration)
	{
		super(configuration, "_cimdiscsw", "SwitchName", "DisconnectSwitch",
			new String[] { "NormalOpen" });
	}
}
