package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a junction in the station StationName. Its PV object ctx+"_junction_pvjunction" is a node
 * that connectors end on; the entry ctx+"_junction_pvjunction_NODE" holds its length (0, a
 * point, until the caller sets it).
 */
public class DEJunction extends PVBaseDE
{
	public DEJunction(DEConfig configuration)
	{
		super(configuration, "_junction");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "CompanyName", "ZoneName", "StationName", "VoltageLevelName" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String basectx = context+_ctxadd;
		String cimalias = basectx+"_cimjunction";
		String psrid = addCimPSR(p, cimalias, "Junction", null, req);
		setContainer(p, cimalias, req);

		String pvalias = basectx+"_pvjunction";
		addPVPSR(p, pvalias, "Junction", findPVStation(req.getProperty("StationName")), psrid,
			0, null, "0", "0", "0", findPVSubType("OneLine"));
		String nodealias = pvalias+"_NODE";
		setCDSDef(p, nodealias, "PVNode");
		p.setProperty(nodealias+".PK_PVObject", makePVObjReference(pvalias));
		p.setProperty(nodealias+".length", "0");
	}
}
