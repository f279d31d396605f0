package pdc.de;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSFactory;

import java.util.HashMap;
import java.util.Map;

import pdc.de.insert.BulkInsertProcessor;
import pdc.de.insert.DeBaseObject;
import pdc.de.insert.PVSystemOverview;
import pdc.pace.subsys.PaceSubSystem;

/**
    Class<code>DEManager.java</code> is the DE Manager for a
	PaceSubSystem.

	<p>A transaction is signified by a single call to processInsert()
	followed by a call to performInsert().

    <p>The constructor fetches much parameters from CDS's.  A CDS without
    properties is reported on standard output.

    <p>One of the PVDisplay rows must have a name that contains the substring
	"SystemMap"; it is created if it is not found.
 */

public class DEManager {

	/** This paceserver's PaceSubSystem
	 */
	protected PaceSubSystem _pss=null;

	/** An empty HashMap
	 */
	protected HashMap _decim=new HashMap();

	/** The DE configuration object
	 */
	protected DEConfig _deconfig=null;
	
	
	/** This constructs an instance of the manager for a subsys.
	 */
	public DEManager(PaceSubSystem pss,String configname) {
		// _pss must be set before anything else, because performInsert, called further down in
		// this constructor, gets the CDS factory from it.
		_pss=pss;

		//	Sanity check of the station lookup CDS
		
		CDS pvcimsta=pss.getCDS("de2_findpvsta");
		// This is only a warning and construction goes on. This CDS is not released here: it is
		// handed to DEOnlineConfig, which releases it in finalize.
		if (pvcimsta.getPropertyCount()==0)
			System.out.println("CDS alias de2_findpvsta may not be defined");

		//	Fixed CDS names

		Properties cdsnames=makeCDSNames();

		//	Index CDS structs by name

		Properties pvsubtype=indexCDSByName(pss,"de2_pvsubtype","TypeName");
		// Each map goes from a name value to the row's primary key as a decimal string, e.g.
		// "Breaker" -> "42". If a name repeats, the later row wins and Properties reports the
		// duplicate.
		Properties pvclass=indexCDSByName(pss,"de2_pvclass","ClassName");
		Properties cimclass=indexCDSByName(pss,"de2_cimclass","ClassName");
		// Text types are keyed by attribute combination, not by name. See makePVTextTypes.
		Properties pvtexttype=makePVTextTypes(pss);
		Properties pvrtfield=makePVRTField();
		Map pvlabel=makePVLabelProps();

		//	Get insert processor for this subsys
		
		BulkInsertProcessor insproc=new BulkInsertProcessor(pss);

		//	Create the DEConfig

		_deconfig=new DEOnlineConfig(cdsnames,cimclass,pvclass,pvsubtype
					,pvtexttype,pvrtfield,pvlabel,pvcimsta,insproc,pss);

		//	Find PV system overview

		String pvsysover=findPVSystemOverview(pss);
		// _deconfig must exist before this point, because PVSystemOverview is built from it. If no
		// display row matches, one is inserted and the lookup runs again, so setSystemOverview
		// always gets the result of the later lookup.
		if (pvsysover==null) {
			
			//	If PVSystemOverview not found, instantiate to create
			
			Properties insprop=new Properties();
			
			// insprop starts empty and is filled only by this object. The CIM request properties
			// are null here.
			PVSystemOverview sover=new PVSystemOverview(_deconfig);
			sover.processInsert(insprop,null,"pvsover");
			// performInsert syncs the CDS factory, and this sync happens before the second
			// findPVSystemOverview call.
			performInsert(insprop);
			pvsysover=findPVSystemOverview(pss);
		}
		_deconfig.setSystemOverview(pvsysover);
	}

    /** Route PV Label object to its DeBaseObject
     */
    private Map makePVLabelProps() {
        // Every type except ACLine shares the PSRLabel object.
        String deflabel="PSRLabel";
        HashMap hs=new HashMap();
        hs.put("ACLine","ACLineLabel");
        hs.put("BusSection",deflabel);
        hs.put("Capacitor",deflabel);
        hs.put("Reactor",deflabel);
        hs.put("Generator",deflabel);
        hs.put("Load",deflabel);
        hs.put("Series",deflabel);
        hs.put("SOLine",deflabel);
        hs.put("SOStation",deflabel);
        hs.put("Transformer",deflabel);
        hs.put("TransmissionLine",deflabel);
        hs.put("PhaseShifter",deflabel);
        hs.put("Breaker",deflabel);
        hs.put("Switch",deflabel);
        hs.put("Ground",deflabel);
        return hs;
    }

    /** Route PV RTField object to its DeBaseObject
     */
    private Properties makePVRTField() {
        // Types without an entry here, such as SOStation or Breaker, have no RTField object.
        Properties r=new Properties();
        r.setProperty("ACLine","RTFieldACLine");
        r.setProperty("BusSection","RTFieldBusSection");
        r.setProperty("Capacitor","RTFieldCapacitor");
        r.setProperty("Reactor","RTFieldReactor");
        r.setProperty("Generator","RTFieldGenerator");
        r.setProperty("Load","RTFieldLoad");
        r.setProperty("Series","RTFieldSeries");
        r.setProperty("SOLine","RTFieldSOLine");
        r.setProperty("Transformer","RTFieldTransformer");
        r.setProperty("PhaseShifter","RTFieldPhaseShifter");
        return r;
    }

	/** Construct dictionary from combination of fields to pvtexttype key.
		The key of the result is the concatenation of color, fontStyle,
		fontSize and fontName; the value is PK_PVTextType of CDS
		de2_pvtexttype.

		<b>Keep in sync with CDS de2_pvtexttype</b>
	 */
	protected Properties makePVTextTypes(PaceSubSystem pss)
	{
		CDS pvtt=pss.getCDS("de2_pvtexttype");
		// The resource count is narrowed to int for the loop.
		int nres=(int)pvtt.getResourceCount();
		Properties r=new Properties();
		for (int ires=0;ires<nres;++ires) {
			long pk=pvtt.getResourceSpec(ires);
			// The key is the four values joined with no separator. For example, color "255",
			// fontStyle "1", fontSize "12" and fontName "Arial" give "255112Arial". A lookup must
			// build its key the same way.
			String key=pvtt.getStringValue("color",pk);
			key+=pvtt.getStringValue("fontStyle",pk);
			key+=pvtt.getStringValue("fontSize",pk);
			key+=pvtt.getStringValue("fontName",pk);
			r.setProperty(key,pvtt.getStringValue("PK_PVTextType",pk));
		}
		pvtt.getCDSFactory().releaseCDS(pvtt);
		return r;
	}

	/** Insert new objects into an empty properties object.
	 */
	public void processInsert(String dename,Properties cimreqprop
		,Properties insprop)
	{
		// This is the first half of a transaction. insprop only collects rows, and nothing reaches
		// the database until performInsert is called.
		DeBaseObject de=_deconfig.getDEObject(dename);
		de.processInsert(insprop,cimreqprop,"");
		 
	}

	/** Once insprop properties is created, perform db operation
	 */
	public void performInsert(Properties insprop) {
		// Every insert is followed by a factory-wide sync, so callers need no sync of their own.
		BulkInsertProcessor ip=_deconfig.getInsertProcessor();
		ip.insert(insprop);

		//	After inserts, a sync should always be done.
		
		CDSFactory fct=_pss.getCDSFactory();
		fct.sync();
	}


	/** Process deletes
	 */
	public void processDelete(String dename,String objid) 
	{
		// The delete is synced at once, unlike inserts, which are batched until performInsert.
		_deconfig.getDEObject(dename).processDelete(objid);

		//	Sync after the delete
		
		CDSFactory fct=_pss.getCDSFactory();
		fct.sync();
	}

	/** Get required property names
	 */
	public String[] getRequiredPropertyNames(String dename) {
		DeBaseObject ag=_deconfig.getDEObject(dename);
		// Returns null when dename has no DE object.
		String[] p=null;
		if (ag!=null)
			p=ag.getRequiredPropertyNames();
		return p;
	}

	/** Index CDS primary keys by the value of the given property of cds.
	 */
	private Properties indexCDSByName(PaceSubSystem pss,String cdsname
			,String property)
	{
		Properties r=new Properties();
		CDS cds=pss.getCDS(cdsname);
		// Only a warning. Any rows the CDS has are still indexed.
		if (cds.getPropertyCount()==0)
			System.out.println("CDS "+cdsname+" has no properties.  "
							+"Make sure it is set up in an alias file"
				);
		int nres=(int)cds.getResourceCount();
		long[] pk=new long[nres];
		boolean[] isnull=new boolean[nres];
		String[] name=new String[nres];
		// The key and value arrays are filled in two batch calls and both are sized by the same
		// count, so index ires refers to one row in both.
		cds.getResourceSpecs(pk,0,nres);
		cds.getStringValues(property,pk,nres,name,isnull);
		for (int ires=0;ires<nres;++ires)
			r.setProperty(name[ires],String.valueOf(pk[ires]));
		// Released here because only the map outlives this call.
		cds.getCDSFactory().releaseCDS(cds);
		return r;
	}

	/** Fetch the system overview display from CDS de2_pvdisplay.

		@return primary key of the first de2_pvdisplay row whose name
			contains "SystemMap", or null if there is none
	 */
	private String findPVSystemOverview(PaceSubSystem pss) {
		String r=null;

		CDS cds=pss.getCDS("de2_pvdisplay");

		//	Search for the PVDisplay named as the system map
		
		int nres=(int)cds.getResourceCount();
		long[] pk=new long[nres];
		boolean[] isnull=new boolean[nres];
		String[] name=new String[nres];
		cds.getResourceSpecs(pk,0,nres);
		cds.getStringValues("name",pk,nres,name,isnull);

		// The loop stops at the first row whose name contains "SystemMap", in the order
		// getResourceSpecs returns.
		for (int ires=0;ires<nres && r==null;++ires)
			if (name[ires].indexOf("SystemMap")!=-1)
				r=String.valueOf(pk[ires]);
		cds.getCDSFactory().releaseCDS(cds);

		return r;
	}

	/** CDS names for extraction

	 */
	private Properties makeCDSNames() {
		Properties cn=new Properties();

		// Keys are class names resolved through findCDSName, e.g. "VoltageLevel" -> "de2_vlev". A
		// repeated key is reported by Properties, and the later value wins.
		cn.setProperty("TransmissionLine","de2_tline");
		cn.setProperty("Breaker","de2_breaker");
		cn.setProperty("Switch","de2_switch");
		cn.setProperty("DisconnectSwitch","de2_discsw");
		cn.setProperty("Fuse","de2_fuse");
		cn.setProperty("ACLineSegment","de2_aclineseg");
		cn.setProperty("ConductingEquipment","de2_condequip");
		cn.setProperty("Conductor","de2_conductor");
		cn.setProperty("PowerSystemResource","de2_psr");
		cn.setProperty("PowerSysResPowerSysRes","de2_psr2psr");
		cn.setProperty("Terminal","de2_terminal");
		cn.setProperty("DeviceStatus","de2_devstat");
		cn.setProperty("Measurement","de2_measurement");
		cn.setProperty("MeasurementValue","de2_measval");
		
		cn.setProperty("PVtoPV","de2_pv2pv");
		cn.setProperty("PVObject","de2_pvobject");
		cn.setProperty("PVConnector","de2_pvconnector");
		cn.setProperty("PVSOConnector","de2_pvsoconnector");
		cn.setProperty("PVPoint","de2_pvpoint");
		cn.setProperty("PVPSR","de2_pvpsr");
		cn.setProperty("PVTransmissionLine","de2_pvtransline");
		cn.setProperty("PVSOLine","de2_pvsoline");
		cn.setProperty("PVACLine","de2_pvacline");
		cn.setProperty("PVBreaker","de2_pvbreaker");
		cn.setProperty("PVSwitch","de2_pvswitch");

		cn.setProperty("ConnectivityNode","de2_cnode");
		cn.setProperty("BusBarSection","de2_bus");
		cn.setProperty("PVBus","de2_pvbus");
		cn.setProperty("Junction","de2_junction");
		cn.setProperty("PVJunction","de2_pvjunction");
		cn.setProperty("PVNode","de2_pvnode");
		cn.setProperty("OTS_NodeExt","de2_otsnode");

		cn.setProperty("Station","de2_station");
		cn.setProperty("PVDisplay","de2_pvdisplay");
		cn.setProperty("PVStation","de2_pvstation");
		cn.setProperty("PVSOStation","de2_pvsostation");
		cn.setProperty("VoltageLevel","de2_vlev");
		cn.setProperty("LoadGroup","de2_otsldgrp");

		cn.setProperty("PVLoad","de2_pvload");
		cn.setProperty("EnergyConsumer","de2_egycons");
		cn.setProperty("StationSupply","de2_load");
		cn.setProperty("OTS_LoadGroupLoad","de2_otsload");
		cn.setProperty("FeederLoad","de2_feeder");
		cn.setProperty("OTS_FeederLoad","de2_otsfeeder");

		cn.setProperty("Transformer","de2_xfr");
		cn.setProperty("TransformerWinding","de2_wnd");
		cn.setProperty("PVTransformer","de2_pvxfr");
		cn.setProperty("TapChanger","de2_tap");

		cn.setProperty("CapacitorBank","de2_cap");
		cn.setProperty("ReactorBank","de2_reac");

		cn.setProperty("PVCapacitor","de2_pvcap");
		cn.setProperty("PVReactor","de2_pvreac");

		cn.setProperty("Jumper","de2_jumper");

		cn.setProperty("PVSeriesDevice","de2_pvseries");

		cn.setProperty("GeneratingUnit","de2_genunit");
		cn.setProperty("GenUnitOpSpec","de2_genunitopspec");
		cn.setProperty("ThermalGeneratingUnit","de2_thermgenunit");
		cn.setProperty("HydroGeneratingUnit","de2_hydrogenunit");
		cn.setProperty("OTS_GenUnitValveCtrl","de2_otsguvlvctrl");
		cn.setProperty("SynchronousMachine","de2_syncmach");
		cn.setProperty("OTS_GenUnitExt","de2_otsguext");
		cn.setProperty("PVGenerator","de2_pvgenunit");

		cn.setProperty("CurveSchedule","de2_crvsched");
		cn.setProperty("Curve_SchedData","de2_crvscheddata");
		cn.setProperty("MVArCapabilityCurve","de2_mvarcapcrv");
		cn.setProperty("PrimeMover","de2_primemover");

		cn.setProperty("HydroTurbine","de2_hydroturbine");
		cn.setProperty("SteamTurbine","de2_steamturbine");
		cn.setProperty("CombustionTurbine","de2_combturbine");
		cn.setProperty("Transformer_LtcControl","de2_ltc");
		cn.setProperty("OTS_GenUnitCtrlBreaker","de2_otsctrlbkr");

		cn.setProperty("FossilFuel","de2_fuel");
		cn.setProperty("GeneratingUnit_HeatRate","de2_guheatrate");
		cn.setProperty("Reservoir","de2_reservoir");
		cn.setProperty("HydroPowerPlant","de2_hydroplant");

		cn.setProperty("ConductorType","de2_condtype");
		cn.setProperty("DeviceProtectedR","de2_deviceprotectedr");
		cn.setProperty("ProtectionRelay","de2_protrelay");
		cn.setProperty("DeviceOperatedR","de2_devoperated");
		cn.setProperty("SynchroCheckRelay","de2_syncheckrelay");
		cn.setProperty("Recloser","de2_recloser");

		cn.setProperty("OTS_TitleData","de2_otstitle");
		cn.setProperty("OTS_ModelingParameters","de2_otsmodelparm");
		cn.setProperty("InterchangeArea","de2_intcharea");
		cn.setProperty("ControlArea","de2_ctrlarea");
		cn.setProperty("OTS_ControlArea","de2_otsctrlarea");
		cn.setProperty("Zone","de2_zone");
		cn.setProperty("LoadArea","de2_loadarea");
		cn.setProperty("Zone_LoadCurve","de2_ldcrv");
		cn.setProperty("Zone_LoadCurve_Points","de2_ldcrvpt");
		cn.setProperty("OTS_FeederVFSensitivity","de2_otsvfsens");
		cn.setProperty("OTS_LoadManagementFactors","de2_otsmgmtfact");
		cn.setProperty("OTS_VRegSwitchShuntParms","de2_otsvregparm");
		cn.setProperty("OTS_FeederColdLoadParm","de2_otscldparm");
 
        cn.setProperty("Company","de2_company");

		cn.setProperty("SyncMachPrimeMover","de2_smpm");

        cn.setProperty("PVLabel","de2_pvlabel");
        cn.setProperty("PVPSRLabel","de2_pvpsrlabel");
		cn.setProperty("PVLabelRow","de2_pvlabelrow");
        cn.setProperty("PVRTField","de2_pvrtfield");
 
		cn.setProperty("Ground","de2_ground");
		cn.setProperty("PVGround","de2_pvground");
		cn.setProperty("UniSub","de2_unisub");
		cn.setProperty("FeederLine","de2_fdrline");
		cn.setProperty("PVTransformer3","de2_pvxfr3");
		cn.setProperty("UniSubType","de2_unisubtype");

 		cn.setProperty("TransmissionMethod","de2_transmeth");

		cn.setProperty("Capacity","de2_capacity");
		cn.setProperty("PV_VLColor","de2_pvvlcolor");
		cn.setProperty("OTS_CircuitBreaker","de2_otscircbkr");				
		
		return cn;
	}


}
