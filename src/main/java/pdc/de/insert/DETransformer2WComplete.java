package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a two-winding transformer in the station StationName: the transformer, a winding on each
 * of HighSideVoltageLevel and LowSideVoltageLevel, and its PV object with one connector per
 * winding.
 */
public class DETransformer2WComplete extends PVBaseDE
{
	public DETransformer2WComplete(DEConfig configuration)
	{
		super(configuration, "_xfr2w");
	}

	protected DETransformer2WComplete(DEConfig configuration, String ctxadd)
	{
		super(configuration, ctxadd);
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "TransformerName", "CompanyName", "ZoneName", "StationName",
			"HighSideVoltageLevel", "LowSideVoltageLevel" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		addTransformer(p, req, context+_ctxadd, "_pvxfr", "Transformer", "24",
			new String[] { req.getProperty("HighSideVoltageLevel"), req.getProperty("LowSideVoltageLevel") });
	}

	/** Winding i (from 1) is on voltage level vlevs[i-1] and is drawn by connector i. */
	protected void addTransformer(Properties p, Properties req, String basectx, String pvadd,
		String pvclass, String width, String[] vlevs)
	{
		String cimalias = basectx+"_cimxfr";
		String psrid = addCimPSR(p, cimalias, "Transformer", req.getProperty("TransformerName"), req);
		p.setProperty(cimalias+".FK_Station", req.getProperty("StationName"));
		String[] terminals = new String[vlevs.length];
		for (int i = 0; i < vlevs.length; i++)
		{
			String walias = cimalias+"_wnd"+(i+1);
			setCDSDef(p, walias, "TransformerWinding");
			p.setProperty(walias+".FK_Transformer", psrid);
			p.setProperty(walias+".FK_VoltageLevel", vlevs[i]);
			p.setProperty(walias+".WindingNumber", String.valueOf(i+1));
			terminals[i] = psrid;
		}
		addPVPSR(p, basectx+pvadd, pvclass, findPVStation(req.getProperty("StationName")), psrid,
			vlevs.length, terminals, width, "24", "0", findPVSubType("OneLine"));
	}
}
