/*
 * Inserts a free text label from a request. processInsert reads the eight properties listed by
 * getRequiredPropertyNames, takes the OneLine subtype from the configuration and hands everything
 * to addPVLabel under the alias context + "_pvlabel", so context "c1" gives "c1_pvlabel".
 */
package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

public class PVLabel extends PVBaseDE
{
	public PVLabel(DEConfig configuration)
	{
		super(configuration, "_pvlabel");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "PvParent", "Value", "FontName", 
			"FontStyle", "FontSize", "FontColor", "x", "y" };
	}
	
	public void processInsert(Properties p, Properties req, String context)
	{ 
		String onelinesubtype = findPVSubType("OneLine");
		String value = req.getProperty("Value");
		String fkparent = req.getProperty("PvParent");
		String font = req.getProperty("FontName");
		String style = req.getProperty("FontStyle");
		String size = req.getProperty("FontSize");
		String color = req.getProperty("FontColor");
		String x = req.getProperty("x");
		String y = req.getProperty("y");
		
		String basealias = context+_ctxadd;
		addPVLabel(p, basealias, value, fkparent, onelinesubtype, font, style, size, color, x, y);
	}
}
