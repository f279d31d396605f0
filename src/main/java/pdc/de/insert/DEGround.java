package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a ground with one connector in the station StationName; its PV object is
 * ctx+"_ground_pvground".
 */
public class DEGround extends PVBaseDE
{
	public DEGround(DEConfig configuration)
	{
		super(configuration, "_ground");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "GroundName", "CompanyName", "ZoneName", "StationName", "VoltageLevelName" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String basectx = context+_ctxadd;
		String cimalias = basectx+"_cimground";
		String psrid = addCimPSR(p, cimalias, "Ground", req.getProperty("GroundName"), req);
		setContainer(p, cimalias, req);

		addPVPSR(p, basectx+"_pvground", "Ground", findPVStation(req.getProperty("StationName")),
			psrid, 1, new String[] { psrid }, "24", "24", "0", findPVSubType("OneLine"));
	}
}
