package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds an RT field of class PvRTFieldClass on the PV object PvParent, with the text type of the
 * font given, at x,y (30,40 when they are absent).
 */
public class PVRTField extends PVBaseDE
{
	public PVRTField(DEConfig configuration)
	{
		super(configuration, "_pvrtfield");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "PvParent", "PvParentClass", "PvRTFieldClass", "FontName",
			"FontStyle", "FontSize", "FontColor", "x", "y" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		addPVRTField(p, context+_ctxadd, req.getProperty("PvRTFieldClass"),
			req.getProperty("PvParentClass"), req.getProperty("PvParent"), findPVSubType("OneLine"),
			req.getProperty("FontName"), req.getProperty("FontStyle"), req.getProperty("FontSize"),
			req.getProperty("FontColor"), req.getProperty("x"), req.getProperty("y"));
	}
}
