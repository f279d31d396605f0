package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds the colour the displays draw the voltage level VoltageLevelName in: one PV_VLColor row,
 * written as DEOtsTitle writes one.
 */
public class DEPVVLColor extends DEOtsTitle
{
	public DEPVVLColor(DEConfig configuration)
	{
		super(configuration, "_pvvlcolor", "PV_VLColor",
			new String[] { "FK_VoltageLevel", "color" });
	}
}
