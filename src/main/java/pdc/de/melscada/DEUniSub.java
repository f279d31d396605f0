/*
 * Builds a whole unit substation from one request. It copies the request into a new set, usreq,
 * and picks a layout from the capacity and earth settings. It then inserts the matching
 * UniSubSingle, UniSubGround or UniSubCombo object, and reuses usreq to insert one or two
 * DEFeederLoad feeders on that substation's bus. CDS lookups turn the capacity and type ids into
 * mnemonics, which also choose the real-time field class. The feeders rely on the station and bus
 * alias names of the substation inserted first.
 */
package pdc.de.melscada;

import com.rallazo.ccapi.cds.CDS;

import pdc.de.DEConfig;
import pdc.de.Properties;
import pdc.de.insert.DeBaseObject;

public class DEUniSub extends DEUniSubBase
{
	public DEUniSub(DEConfig configuration)
	{
		super(configuration, "_deunisub");
	}

	public String[] getRequiredPropertyNames() {
		String[] rval = new String[15];
		rval[0] = "UniSubName";
		rval[1] = "Abbreviation";
		rval[2] = "VoltageLevel";

		rval[3] = "Zone";
		rval[4] = "Company";
		
		rval[5] = "UniSubType";
		rval[6] = "TransmissionMethod";
		
		rval[7] = "Capacity";

		rval[8] = "HasEarth";
		rval[9] = "HasFeederBreaker";
		
		rval[10] = "SubAddress";
		rval[11] = "SpecialPosition";

		rval[12] = "PSUnitNo";
		rval[13] = "CHNo";
		rval[14] = "IsVSControl";
		return rval;
	}

	public void processInsert(Properties insprop, Properties required, String context) {
		generateTemplate(insprop);
		
		// PV labels and RT fields are switched off in the shared configuration before any
		// sub-insert runs.
		_config.setPVPSRLabelEnabled(false);
		_config.setPVRTFieldEnabled(false);
		
		Properties	usreq = new Properties();

		String usname = required.getProperty("UniSubName");
		String abbr = required.getProperty("Abbreviation");

		String zone = required.getProperty("Zone");
		String company = required.getProperty("Company");
		
		String vlev1 = required.getProperty("VoltageLevel");
		String vlev2 = vlev1;
		String vlev3 = vlev1;

		String ustype = required.getProperty("UniSubType");		
		String tmeth = required.getProperty("TransmissionMethod");
		
		String cap = required.getProperty("Capacity");
		// The bus position defaults to 260, 220 when not supplied, and the feeders are placed
		// relative to it.
		String busx = required.getProperty("BusX", "260");
		String busy = required.getProperty("BusY", "220");
		
		String hasEarth = required.getProperty("HasEarth");
		
		String subaddr = required.getProperty("SubAddress");
		String spcpos = required.getProperty("SpecialPosition");
		
		String psno = required.getProperty("PSUnitNo");
		String chno = required.getProperty("CHNo");
		
		String isvscnt = required.getProperty("IsVSControl");

		usreq.setProperty("UniSubName", usname);
		usreq.setProperty("Abbreviation", abbr);

		usreq.setProperty("VoltageLevel1", vlev1);
		usreq.setProperty("VoltageLevel2", vlev2);
		usreq.setProperty("VoltageLevel3", vlev3);

		usreq.setProperty("Zone", zone);
		usreq.setProperty("Company", company);		
		
		usreq.setProperty("HasEarth", hasEarth);
		
		usreq.setProperty("UniSubType",ustype);
		usreq.setProperty("TransmissionMethod", tmeth);
		
		usreq.setProperty("Capacity", cap);

		usreq.setProperty("SubAddress", subaddr);
		
		usreq.setProperty("BusX", busx);
		usreq.setProperty("BusY", busy);

		usreq.setProperty("SpecialPosition", spcpos);
		
		usreq.setProperty("PSUnitNo", psno);
		usreq.setProperty("CHNo", chno);

		usreq.setProperty("IsVSControl", isvscnt);
		
		String stabase=null;
		String usubctxadd=null;
		String usubpat = null;

		CDS ccds = _config.getSubSystem().getCDS(_config.findCDSName("Capacity"));		
		// Capacity and UniSubType must be numeric ids, or Long.parseLong throws
		// NumberFormatException; the mnemonic, not the id, drives the choices below.
		String cname = ccds.getStringValue("Mnemonic", Long.parseLong(cap));

		CDS ustypecds = _config.getSubSystem().getCDS(_config.findCDSName("UniSubType"));
		String ustypename = ustypecds.getStringValue("Mnemonic", Long.parseLong(ustype));
		
		// A capacity mnemonic starting with "3" gives one feeder, with Combo if it ends in "tion"
		// and otherwise Ground or Single by HasEarth; any other capacity gives Ground or Single
		// with two feeders. For example, a mnemonic starting "6" with HasEarth "TRUE" gives Ground
		// and two feeders.
		int nfdr = 1;
		if (cname.startsWith("3"))
		{
			if (!cname.endsWith("tion"))
			{
				if (hasEarth.equalsIgnoreCase("true"))
				{
					usubpat = "Ground";
				}
				else
				{
					usubpat = "Single";
				}
			}
			else
			{
				usubpat = "Combo";
			}			
		}
		else
		{
			if (hasEarth.equalsIgnoreCase("true"))
			{
				usubpat = "Ground";
			}
			else
			{
				usubpat = "Single";
			}			
			nfdr = 2;
		}				
		
		String txrtfieldclass = findTXRTFieldClass(cname, ustypename, usubpat);
		
		// TXRTFieldClass is set only when a class was found, so an unmatched type leaves it
		// absent.
		if (txrtfieldclass != null)
		{
			usreq.setProperty("TXRTFieldClass", txrtfieldclass);
		}
	
		if (usubpat.endsWith("Single"))
		{
			DeBaseObject usub = _config.getDEObject("UniSubSingle");
			
			usub.processInsert(insprop, usreq, context);
			// stabase is the station alias that the chosen object writes under; DEFeederLoad turns
			// it into a station reference and a measurement key.
			stabase = context + "_usubsingle_station_cimstation_PSR";		
			usubctxadd = usub.getCtxAdd();
		}
		else if (usubpat.endsWith("Ground"))
		{
			DeBaseObject usub = _config.getDEObject("UniSubGround");
			
			usub.processInsert(insprop, usreq, context);
			stabase = context + "_usubground_station_cimstation_PSR";				
			usubctxadd = usub.getCtxAdd();
		}
		else if (usubpat.endsWith("Combo"))
		{
			DeBaseObject usub = _config.getDEObject("UniSubCombo");
			
			usub.processInsert(insprop, usreq, context);
			stabase = context + "_usubcombo_station_cimstation_PSR";
			usubctxadd = usub.getCtxAdd();
		}
		
		usreq.setProperty("FeederLoadName", usname);
		// HasFeederBreaker "true" in any case gives "With", which makes DEFeederLoad build a
		// breaker; anything else gives "No".
		usreq.setProperty("FeederLoadPattern", 
			required.getProperty("HasFeederBreaker").equalsIgnoreCase("true")?
			"With" : "No");
		usreq.setProperty("LoadGroup", "1");
		usreq.setProperty("StationBase", stabase);
		
		
		usreq.setProperty("VoltageLevel", vlev2);
		// The feeders attach to the inserted substation's bus, named by context plus that object's
		// context suffix.
		String pvbusid = "_$" + context + usubctxadd + "_bus_bus_pvbus_PVOBJ" + ".PK_PVObject";
		usreq.setProperty("UniSubBus", pvbusid);
		
		DeBaseObject fdrload = _config.getDEObject("DEFeederLoad");		
		if (nfdr == 1)
		{
			usreq.setProperty("TemplateBase", "T.FeederLoad1.Feeder1");
			
			usreq.setProperty("FeederNumber", "F1");
			usreq.setProperty("XOffset", "0");
			fdrload.processInsert(insprop, usreq, context);			
		}
		else if (nfdr == 2)
		{
			// Two feeders sit 140 either side of the bus x, each under its own context suffix so
			// their aliases stay apart.
			usreq.setProperty("TemplateBase", "T.FeederLoad2.Feeder1");
			usreq.setProperty("XOffset", "-140");
			
			usreq.setProperty("FeederNumber", "F1");
			// Because usreq is reused, "false" also applies to the second feeder; with one feeder
			// the property is unset, and DEFeederLoad defaults it to "true".
			usreq.setProperty("DirectBusConnector", "false");
			fdrload.processInsert(insprop, usreq, context+"_fdrid1");			
			
			usreq.replaceProperty("TemplateBase", "T.FeederLoad2.Feeder2");

			usreq.replaceProperty("XOffset", "140");
			usreq.replaceProperty("FeederNumber", "F2");
			fdrload.processInsert(insprop, usreq, context+"_fdrid2");			
		}	
	}
	
	/**
	 * Picks the class by first match: a Combo layout, then a type mnemonic containing "Modified"
	 * or "equivalent", then one starting "New" or "Old", split by whether the capacity starts with
	 * "6"; otherwise null. For example, "New..." with capacity "3..." gives RTFieldNewType3mva.
	 */
	public String findTXRTFieldClass(String cname, String ustypename, String usubpat)
	{
		String rval = null;
		
		if (usubpat.endsWith("Combo"))
		{
			rval = "RTFieldNewTypeEqcomb";
		}
		else if (ustypename.indexOf("Modified") > -1)
		{
			rval = "RTFieldModified";
		}
		else if (ustypename.indexOf("equivalent") > -1)
		{
			rval = "RTFieldNewTypeEq";
		}
		else if (ustypename.startsWith("New"))
		{
			if (cname.startsWith("6"))
			{
				rval = "RTFieldNewType6mva";
			}
			else
			{
				rval = "RTFieldNewType3mva";			
			}
		}
		else if (ustypename.startsWith("Old"))
		{
			if (cname.startsWith("6"))
			{
				rval = "RTFieldOldType6mva";
			}
			else
			{
				rval = "RTFieldOldType3mva";			
			}
		}		
		return rval;
	}
	
	/**
	 * Positions of the station name and three RT fields along the top row, all at y 10.
	 */
	protected String[][] getTemplate()
	{
		String[][] templates =
		{
			{ "T.UniSub.StationName.x", "10" },
			{ "T.UniSub.StationName.y", "10" },
			{ "T.UniSub.RTFieldIsRemote.x", "175" },
			{ "T.UniSub.RTFieldIsRemote.y", "10" },			
			{ "T.UniSub.RTFieldIsAlarmDisabled.x", "365" },
			{ "T.UniSub.RTFieldIsAlarmDisabled.y", "10" },
			{ "T.UniSub.RTFieldIsSelected.x", "645" },
			{ "T.UniSub.RTFieldIsSelected.y", "10" }
		};
		return templates;
	}		
}
