/*
 * Lays out and inserts one feeder on a unit substation bus: an optional circuit breaker and
 * junction node, then a load, the wires between them, labels and two real-time fields, and finally
 * a CIMFeederLoad record tying the feeder number to the new load. Each part is inserted by a
 * configured object from one shared request set, eqreq, which grows step by step. Later steps read
 * earlier parts' ids back from p by alias name. Positions come from BusX, BusY and XOffset, and
 * the real-time field positions come from the template table.
 */
package pdc.de.melscada;

import pdc.de.DEConfig;
import pdc.de.PVTextAttribute;
import pdc.de.Properties;
import pdc.de.insert.DeBaseObject;

public class DEFeederLoad extends DEUniSubBase
{
	public DEFeederLoad(DEConfig configuration)
	{
		super(configuration, "_defeederload");
	}
	
	public String[] getRequiredPropertyNames() {
		String[] req = new String[12];		
		req[0] = "FeederLoadPattern";
		req[1] = "VoltageLevel";
		req[2] = "LoadGroup";
		req[3] = "Zone";
		req[4] = "Company";
		req[5] = "StationBase";
		req[6] = "BusX";
		req[7] = "BusY";
		req[8] = "UniSubBus";
		req[9] = "FeederNumber";
		req[10] = "DirectBusConnector";
		req[11] = "XOffset";
		return req;
	}

	public void processInsert(Properties p, Properties required, String context)
	{
		generateTemplate(p);
		
		String vlev = required.getProperty("VoltageLevel");

		String stabase = required.getProperty("StationBase");
		// staid is a "_$" reference to the station's PK_PowerSystemResource rather than a literal
		// id; it serves as the station name and for finding the PV station.
		String staid = "_$" + stabase + ".PK_PowerSystemResource";
		
		String bkrid = "";
		
		String basectx = context+_ctxadd;
		
		Properties eqreq = new Properties();
		eqreq.setProperty("CompanyName", required.getProperty("Company"));
		eqreq.setProperty("ZoneName", required.getProperty("Zone"));		
		eqreq.setProperty("StationName", staid);
		eqreq.setProperty("VoltageLevelName", vlev);

		String xofs = required.getProperty("XOffset");
		String usubBusx = required.getProperty("BusX");
		int iusBusx = Integer.parseInt(usubBusx);
		
		// Feeder x is the bus x shifted by XOffset, and equipment sits 12 to its left: BusX 260
		// with XOffset -140 gives busx 120 and eqx 108. Non-numeric values make parseInt throw
		// NumberFormatException.
		int ibusx = iusBusx + Integer.parseInt(xofs);
		String busx = String.valueOf(ibusx);

		String busy = required.getProperty("BusY");

		int ibusy = Integer.parseInt(busy);

		int ieqx = ibusx - 12;
		String eqx = String.valueOf(ieqx);

		String pvnode1 = "";
		
		String fdrid = required.getProperty("FeederNumber");
		String fdrpattern = required.getProperty("FeederLoadPattern");
		int loady = 0;
		
		// Any pattern containing "No" skips the breaker. With a breaker, the column is breaker at
		// BusY+28, junction at +70 and load at +88 (BusY 220 gives 248, 290, 308); without one,
		// the load sits at +28.
		if (fdrpattern.indexOf("No") == -1)
		{		
			DeBaseObject bkr = _config.getDEObject("CircuitBreaker");
			
			eqreq.setProperty("NormalOpen", "0");			
		
			bkr.processInsert(p, eqreq, basectx);

			// The breaker id is read back from p under the alias its insert used; it stays empty
			// when no breaker is built, which skips the fdrld2bkr link below.
			bkrid = p.getProperty(basectx + bkr.getCtxAdd() + "_CimPsr");

			String pvobj = basectx + "_breaker_pvbreaker_PVOBJ";
			
			setEquipment(p, pvobj, eqx, String.valueOf(ibusy + 28));
			
			// Points the feeder breaker status measurement for this station and feeder, e.g.
			// <stabase>_Status_F1Fault_FeederBreakerStatus, at the breaker.
			String measid = stabase + "_Status_" + fdrid + "Fault_FeederBreakerStatus" + ".FK_Terminal";
			p.setProperty(measid, bkrid);
			
			PVTextAttribute tt = _config.getLabelTextAttrib("Breaker");
			addPVPSRLabel(p, basectx + "_bkr", "_$" + pvobj + ".PK_PVObject", tt, String.valueOf(ibusx - 80), String.valueOf(ibusy + 34));
			
			String node1ctx = basectx + "_fdrnode1";
			DeBaseObject node = _config.getDEObject("Junction");
			
			node.processInsert(p, eqreq, node1ctx);
			
			pvnode1 = node1ctx + "_junction_pvjunction_PVOBJ";
			
			setNode(p, pvnode1, busx, String.valueOf(ibusy+70));
			
			loady = ibusy + 88;
		}
		else
		{
			loady = ibusy + 28;
		}			
		
		DeBaseObject load = _config.getDEObject("Load");

		eqreq.setProperty("LoadGroupName", required.getProperty("LoadGroup"));
		eqreq.setProperty("SensitivityFactor", "1");
		eqreq.setProperty("ManagementFactor", "1");
		eqreq.setProperty("VRegSwitchShuntParm", "1");
		eqreq.setProperty("ColdLoadPickupFactor", "1");
						
		load.processInsert(p, eqreq, basectx);

		String loadid = p.getProperty(basectx + load.getCtxAdd() + "_CimPsr");

		String pvobj = basectx + "_loadfdr_pvload_PVOBJ"; 

		setEquipment(p, pvobj, eqx, String.valueOf(loady));
		
		if (bkrid.length() > 0)
		{
			addPsr2Psr(p, "fdrld2bkr", basectx, bkrid, loadid);		
		}

		PVTextAttribute tt = _config.getLabelTextAttrib("Load");
		addPVPSRLabel(p, basectx + "_ld", "_$" + pvobj + ".PK_PVObject", tt, String.valueOf(ibusx - 32), String.valueOf(ibusy + 123));

		tt = _config.getRTFieldTextAttrib("Load");
		tt._color = "cyan";				
		
		// TemplateBase "T.FeederLoad2.Feeder1" yields "_$T.FeederLoad2.Feeder1RTField.x" and ".y",
		// which match keys in getTemplate.
		String tmplbase = "_$" + required.getProperty("TemplateBase") + "RTField";
		addPVRTField(p, basectx + "_ldrtf", _config.findPVStation(staid), "Station", "RTFieldFeeder" + fdrid, tt, tmplbase + ".x", tmplbase + ".y");
		
		int t = 0;
		int t2 = 0;
		String pvid = null;
		
		String direct = required.getProperty("DirectBusConnector", "true");

		if (fdrpattern.indexOf("No") == -1)
		{		
			t = ibusy + 28;
			
			// xmid is the integer midpoint between feeder x and bus x, used for the breaker-to-bus
			// wire; feeder x 120 and bus x 260 give 190 in either branch.
			int xmid;
			if (ibusx < iusBusx)
			{
				xmid = ibusx + ((iusBusx-ibusx)/2);
			}
			else
			{
				xmid = ibusx - ((ibusx-iusBusx)/2);
			}		
		
			// Only this wire uses DirectBusConnector (default "true", and "false" in the
			// two-feeder layout); every other wire passes "true".
			makeConnection(p, basectx + "_breaker_pvbreaker", 1, required.getProperty("UniSubBus"), "T1", ibusx, iusBusx, xmid, t, ibusy, ibusy, direct);
			
			t = ibusy + 51;
			t2 = ibusy + 70;
			
			pvid = "_$" + pvnode1 + ".PK_PVObject";
			
			// Breaker terminal 2 runs down to the junction, and load terminal 1 joins the same
			// junction, forming one column at busx.
			makeConnection(p, basectx + "_breaker_pvbreaker", 2, pvid, "T1", ibusx, ibusx, ibusx, t, t2, ibusy, "true");
			
			t = ibusy + 88;
			t2 = ibusy + 70;
			
			makeConnection(p, basectx + "_loadfdr_pvload", 1, pvid, "T1", ibusx, ibusx, ibusx, t, t2, t2, "true");			
		}
		else
		{
			t = ibusy + 28;
			
			makeConnection(p, basectx + "_loadfdr_pvload", 1, required.getProperty("UniSubBus"), "T1", ibusx, ibusx, ibusx, t, ibusy, ibusy, "true");			
		}

		tt = _config.getRTFieldTextAttrib("Load");
		tt._color = "cyan";				
		
		tmplbase = "_$" + required.getProperty("TemplateBase") + "FailureRTField";
		addPVRTField(p, basectx + "_fdrfailrtf", _config.findPVStation(staid), "Station", "RTFieldFeeder" + fdrid + "Failure", tt, tmplbase + ".x", tmplbase + ".y");

		Properties usreq = new Properties();
		usreq.setProperty("FeederNumber", required.getProperty("FeederNumber", ""));
		usreq.setProperty("CimLoad", loadid);

		// The feeder record comes last because it needs loadid, which is read back after the load
		// insert.
		DeBaseObject usub = _config.getDEObject("CIMFeederLoad");
		
		usub.processInsert(p, usreq, basectx);				
	}
	
	/**
	 * Maps template keys to x and y positions for the feeder RT fields: one set for FeederLoad1,
	 * and two sets 280 apart in x for FeederLoad2.
	 */
	protected String[][] getTemplate()
	{
		String[][] templates =
		{
			{ "T.FeederLoad1.Feeder1RTField.x", "290" },
			{ "T.FeederLoad1.Feeder1RTField.y", "250" },
			{ "T.FeederLoad1.Feeder1FailureRTField.x", "218" },
			{ "T.FeederLoad1.Feeder1FailureRTField.y", "367" },
			
			{ "T.FeederLoad2.Feeder1RTField.x", "150" },
			{ "T.FeederLoad2.Feeder1RTField.y", "250" },
			{ "T.FeederLoad2.Feeder2RTField.x", "430" },
			{ "T.FeederLoad2.Feeder2RTField.y", "250" },
			
			{ "T.FeederLoad2.Feeder1FailureRTField.x", "78" },
			{ "T.FeederLoad2.Feeder1FailureRTField.y", "367" },
			{ "T.FeederLoad2.Feeder2FailureRTField.x", "358" },
			{ "T.FeederLoad2.Feeder2FailureRTField.y", "367" },
			
		};
		return templates;
	}		
}
