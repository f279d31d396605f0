/*
 * Writes one UniSub record for a station and links it to a voltage level. processInsert copies the
 * request's station id, type, transmission method, capacity, address, position, abbreviation and
 * unit numbers into properties under the caller's context plus "_cimunisub". It then ties the
 * station to its voltage level through a "vl2unisub" relation.
 */
package pdc.de.melscada;

import pdc.de.DEConfig;
import pdc.de.Properties;
import pdc.de.insert.CimBaseDE;

public class CIMUniSub extends CimBaseDE
{
	public CIMUniSub(DEConfig configuration)
	{
		super(configuration, "_cimunisub");
	}
	
	public String[] getRequiredPropertyNames() {
		String[] req = new String[15];
		req[0] = "CimStation";
		req[1] = "UniSubType";
		req[2] = "TransmissionMethod";		
		req[3] = "Capacity";
		req[4] = "HasEarth";
		req[5] = "Company";
		req[6] = "Zone";
		req[7] = "Station";
		req[8] = "VoltageLevel";		
		req[9] = "SubAddress";
		req[10] = "SpecialPosition";		
		req[11] = "Abbreviation";
		req[12] = "PSUnitNo"; 
		req[13] = "CHNo"; 
		req[14] = "IsVSControl";		
		
		return req;
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String psrid = req.getProperty("CimStation");
		String ustype = req.getProperty("UniSubType");
		String tmeth = req.getProperty("TransmissionMethod");		
		String cap = req.getProperty("Capacity");
		String gnd = req.getProperty("HasEarth");
		// HasEarth becomes "1" only for "true" in any letter case, and any other text such as
		// "yes" yields "0"; IsVSControl below follows the same rule.
		String hasEarth = gnd.equalsIgnoreCase("true")? "1" : "0";
		
		String vlev = req.getProperty("VoltageLevel");
		
		String sadr = req.getProperty("SubAddress");
		String spcpos = req.getProperty("SpecialPosition");
		
		String abbr = req.getProperty("Abbreviation");
		
		String psno = req.getProperty("PSUnitNo");
		String chno = req.getProperty("CHNo");
		
		String vsc = req.getProperty("IsVSControl");
		String isvscnt = vsc.equalsIgnoreCase("true")? "1" : "0";
		
		String basealias = context+_ctxadd;

		setCDSDef(p, basealias, "UniSub");
		
		p.setProperty(basealias + ".PK_PowerSystemResource", psrid);
		p.setProperty(basealias + ".FK_UniSubType", ustype);
		p.setProperty(basealias + ".FK_TransmissionMethod", tmeth);
		p.setProperty(basealias + ".FK_Capacity", cap);
		p.setProperty(basealias + ".HasEarth", hasEarth);
		p.setProperty(basealias + ".UniSubAddress", sadr);		
		p.setProperty(basealias + ".SpecialPosition", spcpos);

		p.setProperty(basealias + ".Abbreviation", abbr);

		p.setProperty(basealias + ".PSUnitNo", psno);
		p.setProperty(basealias + ".CHNo", chno);

		p.setProperty(basealias + ".IsVSControl", isvscnt);
		
		// The voltage level read from the request is used only here, as the second id of the
		// relation, with the station id as the first.
		addPsr2Psr(p, "vl2unisub", basealias, psrid, vlev);
	}
}
