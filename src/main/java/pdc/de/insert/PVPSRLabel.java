/*
 * Inserts a label attached to a power system resource. processInsert reads the parent, font
 * attributes and label class from the request and calls addPVPSRLabel with the OneLine subtype
 * under the alias context + "_pvpsrlabel".
 */
package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

public class PVPSRLabel extends PVBaseDE
{

	public PVPSRLabel(DEConfig configuration)
	{
		super(configuration, "_pvpsrlabel");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "PvParent", "FontName", 
			"FontStyle", "FontSize", "FontColor", "PVLabelClass" };
	}
	
	public void processInsert(Properties p, Properties req, String context)
	{ 
		String onelinesubtype = findPVSubType("OneLine");
		String fkparent = req.getProperty("PvParent");
		String font = req.getProperty("FontName");
		String style = req.getProperty("FontStyle");
		String size = req.getProperty("FontSize");
		String color = req.getProperty("FontColor");
		String pvlabelclass = req.getProperty("PVLabelClass") ;
		// A missing class defaults to "PVPSRLabel", and addPVPSRLabel still replaces it with
		// "PSRLabel" if the configuration cannot resolve that name.
		if (pvlabelclass == null) pvlabelclass = "PVPSRLabel";
		
		String basealias = context+_ctxadd;
		addPVPSRLabel(p, basealias, fkparent, onelinesubtype, font, style, size, color, pvlabelclass);
	}
}
