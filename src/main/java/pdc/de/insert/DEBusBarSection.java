package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a bus bar section in the station StationName; its PV object is ctx+"_bus_pvbus".
 */
public class DEBusBarSection extends PVBaseDE
{
	public DEBusBarSection(DEConfig configuration)
	{
		super(configuration, "_bus");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "BusName", "CompanyName", "ZoneName", "StationName", "VoltageLevelName" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String basectx = context+_ctxadd;
		String cimalias = basectx+"_cimbus";
		String psrid = addCimPSR(p, cimalias, "BusBarSection", req.getProperty("BusName"), req);
		setContainer(p, cimalias, req);

		addPVPSR(p, basectx+"_pvbus", "BusSection", findPVStation(req.getProperty("StationName")),
			psrid, 0, null, "0", "0", "0", findPVSubType("OneLine"));
	}
}
