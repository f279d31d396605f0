package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds feeder cold load pickup parameters, which feeders name as ColdLoadPickupFactor: one
 * OTS_FeederColdLoadParm row, written as DEOtsTitle writes one.
 */
public class DEOtsColdLoadParm extends DEOtsTitle
{
	public DEOtsColdLoadParm(DEConfig configuration)
	{
		super(configuration, "_otscldparm", "OTS_FeederColdLoadParm",
			new String[] { "PickupFactor", "DecayTime" });
	}
}
