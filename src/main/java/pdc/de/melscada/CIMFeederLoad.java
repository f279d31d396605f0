/*
 * Records a feeder line entry: processInsert reads the feeder number and a load's resource id from
 * the request, then writes them under the caller's context plus "_cimfdrload", with Availability
 * fixed at "0".
 */
package pdc.de.melscada;

import pdc.de.DEConfig;
import pdc.de.Properties;
import pdc.de.insert.CimBaseDE;

public class CIMFeederLoad extends CimBaseDE
{
	public CIMFeederLoad(DEConfig configuration)
	{
		super(configuration, "_cimfdrload");
	}
	
	public String[] getRequiredPropertyNames() {
		String[] req = new String[2];
		req[0] = "FeederNumber";
		req[1] = "CimLoad";
		return req;
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String fdrnumber = req.getProperty("FeederNumber");
		String load = req.getProperty("CimLoad");
		
		String basealias = context+_ctxadd;

		setCDSDef(p, basealias, "FeederLine");
		
		p.setProperty(basealias + ".PK_PowerSystemResource", load);
		p.setProperty(basealias + ".FeederNumber", fdrnumber);
		p.setProperty(basealias + ".Availability", "0");
	}
}
