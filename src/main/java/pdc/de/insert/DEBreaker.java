package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a circuit breaker with two connectors in the station StationName. The reference to its
 * new PSR key is handed back as ctx+"_breaker_CimPsr".
 */
public class DEBreaker extends PVBaseDE
{
	public DEBreaker(DEConfig configuration)
	{
		super(configuration, "_breaker");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "BreakerName", "CompanyName", "ZoneName", "StationName",
			"VoltageLevelName", "NormalOpen" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String basectx = context+_ctxadd;
		String cimalias = basectx+"_cimbreaker";
		String psrid = addCimPSR(p, cimalias, "Breaker", req.getProperty("BreakerName"), req);
		setContainer(p, cimalias, req);
		p.setProperty(cimalias+".NormalOpen", req.getProperty("NormalOpen"));
		p.setProperty(basectx+"_CimPsr", psrid);

		addPVPSR(p, basectx+"_pvbreaker", "Breaker", findPVStation(req.getProperty("StationName")),
			psrid, 2, new String[] { psrid, psrid }, "24", "23", "0", findPVSubType("OneLine"));
	}
}
