package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a station: its CIM Station entry ctx+"_station_cimstation" with its PSR and
 * measurement points, and its PV station under the system overview. The reference to the new
 * station key is handed back as ctx+"_station_CimStation", and the PV station is registered for
 * findPVStation under that reference.
 */
public class DEStation extends PVBaseDE
{
	public DEStation(DEConfig configuration)
	{
		super(configuration, "_station");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "StationName", "CompanyName", "ZoneName" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String basectx = context+_ctxadd;
		String cimalias = basectx+"_cimstation";
		String psrid = addCimPSR(p, cimalias, "Station", req.getProperty("StationName"), req);
		_config.addCIMMeas(cimalias+"_PSR", "Station", p);
		p.setProperty(basectx+"_CimStation", psrid);

		String pvalias = basectx+"_pvstation";
		addPVPSR(p, pvalias, "Station", getSystemOverview(), psrid, 0, null,
			"800", "500", "0", findPVSubType("OneLine"));
		setNewPVStation(psrid, makePVObjReference(pvalias));
	}
}
