package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a feeder load with one connector in the station StationName, with its load group and
 * its OTS factors. The reference to its new PSR key is handed back as ctx+"_loadfdr_CimPsr".
 */
public class DELoadFeeder extends PVBaseDE
{
	/** request names that are written as columns of the same name */
	protected static final String[] FACTORS = { "SensitivityFactor", "ManagementFactor",
		"VRegSwitchShuntParm", "ColdLoadPickupFactor" };

	public DELoadFeeder(DEConfig configuration)
	{
		super(configuration, "_loadfdr");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "CompanyName", "ZoneName", "StationName", "VoltageLevelName",
			"LoadGroupName", FACTORS[0], FACTORS[1], FACTORS[2], FACTORS[3] };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String basectx = context+_ctxadd;
		String cimalias = basectx+"_cimload";
		String psrid = addCimPSR(p, cimalias, "FeederLoad", null, req);
		setContainer(p, cimalias, req);
		p.setProperty(cimalias+".FK_LoadGroup", req.getProperty("LoadGroupName"));
		for (int i = 0; i < FACTORS.length; i++)
			p.setProperty(cimalias+"."+FACTORS[i], req.getProperty(FACTORS[i]));
		p.setProperty(basectx+"_CimPsr", psrid);

		addPVPSR(p, basectx+"_pvload", "Load", findPVStation(req.getProperty("StationName")),
			psrid, 1, new String[] { psrid }, "24", "24", "0", findPVSubType("OneLine"));
	}
}
