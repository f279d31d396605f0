package pdc.de;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import pdc.de.insert.BulkInsertProcessor;
import pdc.de.insert.DeBaseObject;
import pdc.de.insert.MeasInsertMgr;
import pdc.pace.subsys.PaceSubSystem;

/**
 * This class serves as the root for the table of CIM Class to PV Class
 * translation classes. It contains the abstract methods which specific 
 * subclasses for each translation table will implement.
 */
public abstract class DEConfig {

    /** holds data for translating PV Subtype abbrevs to words */
    protected Properties _pvsubtype=null;
    /** holds data for translating PV Class */
    protected Properties _pvclass=null;
    /** holds data for the Measurement values */
    protected MeasInsertMgr _measins=null;
    /** holds data for translating CIM Class to PV Class */
    protected Properties _cimclass=null;
    /** holds data for translating CDSName to PV ID/OL */
    protected Properties _cdsnames=null;
    /** holds names of fonts for Lines and Text in PV Station */
    protected Properties _pvtt=null;
    /** allows classes to report their Insert/Modify operations */
    protected BulkInsertProcessor _insproc=null;
    /** gives clients access to the basic SubSystem */
    protected PaceSubSystem _pss=null;
    /** holds pairs of names and their DeBaseObject instance for that DENAME */
    protected HashMap _deobject=new HashMap();
    /** holds pairs of names and classnames which can be instantated per DENAME */
    protected HashMap _declass=new HashMap();
    /** holds translation from PVClass to RT Field Schema Class Name */
    protected Properties _pvrtfield=null;
    /** holds the label Class for each PV Class */
    protected Map _pvlabel=null;
    /** holds the new PV id for the System Overview template */
    protected String _pvsysover=null;
    /** holds flag if PSRLabel created */
    protected boolean _enablepsrlabel=true;
    /** holds flag if RTField created */
    protected boolean _enablertfield=true;

    /**
    * Creates object with translation data. Not all values are required so a null for that parameter may
    * be passed if the data is not accessed during this session.
    * @param cdsnames table for translating a CDSName found in the network
    *      to a PV id either OL: or _
    * @param cimclassnames table for translating a CIM Class to a PV class
    * @param pvclassnames table for translating a PV Class to a PV CDS Class name
    * @param pvsubtypes table for translating a letter code to a PV Subtype
    * @param pvtexttype table for translating a font spec such lb12 to PVTextType
    * @param pvrtfield table for translating a PVClass to a RT Field Schema Class name
    * @param pvlabel	table for translating a PVClass to a Label Class
    * @param insproc allows clients to see the results of bulk inserts 
    *      and other processing
    * @param pss gives access to the core subsystem SchemaFactory, CDSFactory,
    *   	EventPool, etc.
    */
    public DEConfig(Properties cdsnames, Properties cimclassnames,
            Properties pvclassnames, Properties pvsubtypes,
            Properties pvtexttype, Properties pvrtfield, Map pvlabel,
            BulkInsertProcessor insproc, PaceSubSystem pss) {
        _cdsnames=cdsnames;
        _cimclass=cimclassnames;
        _pvclass=pvclassnames;
        _pvsubtype=pvsubtypes;
		_pvtt = pvtexttype;
        _insproc=insproc;
        // MeasInsertMgr receives this before _pss, _pvrtfield and _pvlabel are assigned and before
        // the class table is loaded, so anything it reads from this during its own construction
        // still sees those fields null. With no subsystem, _measins stays null.
        _measins=
                (pss==null) ? null : new MeasInsertMgr(pss.getCDSFactory(),
                this);
        _pss=pss;
		_pvrtfield = pvrtfield;
		_pvlabel = pvlabel;
        // Runs from the constructor, so an override in a subclass executes before that subclass's
        // own field initializers. _declass already exists here because it is initialized at its
        // declaration.
        loadDEClassHash();
    }
    
    /**
     * Returns the same object as getSubSystem. This is null when the config was built without a
     * subsystem.
     */
    public PaceSubSystem getPaceSubsystem() {
        return _pss;
    }

    /** Translates a CDSName to a PV id. If no translation available it returns
    * null.
    * @param cdsname the value found in imported files
    */
    public String findCDSName(String cdsname) {
        // Throws NullPointerException if this config was built with a null cdsnames table. A
        // missing entry is logged and returns null.
        String r=_cdsnames.getProperty(cdsname);
        if (r==null) System.out.println("No translation for cdsname: "+cdsname);
        return r;
    }

    /** Translates a CIM Class to a PV Class. If no translation available it returns
    * null.
    * @param classname the CIM Class name
    */
    public String findCIMClass(String classname) {
        // Unlike the other lookups, a missing entry is not logged. A null table throws
        // NullPointerException.
        return _cimclass.getProperty(classname);
    }

    /** passes the CIM Measurement Object to the Measurment Manager for addition to the data store.
    * @param alias an identifying name for error reporting
    * @param cimclass the CIM class name
    * @param p	the list of values making up the CIM object
    */
    public void addCIMMeas(String alias, String cimclass, Properties p) {
        // Throws NullPointerException when the config was built without a subsystem, because
        // _measins is then null.
        _measins.performInsert(alias, cimclass, p);
    }

    /** Translates a PV Class to a PV CDS Class name. If no translation available it returns
    * null.
    * Ex.: PS:BREAKER - PSWDN:HIPA:BKR
    * @param classname the PV Class name from the converted data
    */
    public String findPVClass(String classname) {
        // Throws NullPointerException if the pvclassnames table was null. A missing entry is
        // logged and returns null.
        String r=_pvclass.getProperty(classname);
        if (r==null)
            System.out.println("***** PV Class not found: "+classname);
        return r;
    }

    /** Translates a PV Subtype spec to a word. If no translation available it returns
    * null.
    * Ex.: Q - QUEBEC line
    * @param subtype the PV subtype spec from the converted data
    */
    public String findPVSubType(String subtype) {
        // Throws NullPointerException if the pvsubtypes table was null.
        String r=_pvsubtype.getProperty(subtype);
        if (r==null)
            System.out.println("PV Subtype not found: "+subtype);
        return r;
    }

    /** Returns the insert processor. This is used by classes under this object to
    *	report the success or failure of their bulk insert operation. It is the same
    * one that is constructed and passed to this object on construction. 
    */
    public BulkInsertProcessor getInsertProcessor() {
        return _insproc;
    }

    /** Returns the subsystem. Mostly this should be used to get access to 
    	the
    	CDDSchemaFactory 	
    	CDSFactory
    	LinkFactory
    	PoolEventFactory 
     */
    public PaceSubSystem getSubSystem() {
        return _pss;
    }

    /**
    * This abstract method takes in the station name based on PV Subtype name
    * Ex.:	"Q" returns "QUEBEC"
    * @param station	the abbrev station name in the converted data
    */
    public abstract String findPVStation(String station);

    /**
    * This abstract method takes in the station name based on MV90 station name
    * Ex.:	"Q" returns "QUEBEC"
    * @param station	the abbrev station name found in the MV90 data
    */
    public abstract String findSOStation(String station);

    /**
    * This abstract method adds to the list of translations a new station code 
    	to full station name translation. No check is performed if this 
    	translation already exists for the supplied parameter values.
    * @param oldStation	the abbrev station name in the converted data
    * @param newStation	the full station name in the converted data
    */
    public abstract void setNewPVStation(String oldStation, String newStation);

    /**
    * This abstract method adds to the list of translations a new MV90 station code
    	to full station name translation.
    * @param oldStation	the abbrev station name found in the MV90 data
    * @param newStation	the full station name found in the MV90 data
    */
    public abstract void setNewSOStation(String oldStation, String newStation);

    /**
    * This abstract method takes in the load grouping name based on rep name
    * Ex.:	"W" returns "WARWICK"
    * @param area	the abbrev station name in the MV90 data
    */
    public abstract String findLoadArea(String area);

    /**
    * This abstract method adds to the list of translations a new code station name 
    	to get to full station name. No check is performed if this 
    	translation already exists for the supplied parameter values.
    * @param oldStation	the abbrev station name in the converted data
    * @param newStation	the full station name in the converted data
    */
    public abstract void setNewLoadArea(String oldStation, String newStation);

    /**
    * This abstract method takes in the kv value based on PV Subtype letter
    * Ex.:	"U" returns 230000
    * @param kv	the letter in the converted data
    */
    public abstract String findNominalKV(String kv);

    /**
    * This abstract method adds to the list of translations a new code kv value. 
    	No check is performed if this 
    	translation already exists for the supplied parameter values.
    * @param oldKV	the letter in the converted data
    * @param newKV	the kv value for that letter
    */
    public abstract void setNewNominalKV(String oldKV, String newKV);

    /** 
    	Finds the PVTextType index into PVTextStyle table. The lookup key is
    	built from: color, style, size, family. If no entry is found the
    	lookup is retried with the Courier family.
    * @param family	the full family
    * @param style	bold or plain
    * @param size 	the fontsize
    * @param color	the index into palette color
    */
    public String findPVTextType(String family, String style, String size, String color) {
		String rval=null; 

		// The key is the four values joined with no separator. For example, color "3", style
		// "bold", size "12" and family "Arial" give "3bold12Arial". A null argument contributes
		// the text "null" to the key.
		rval=(String)_pvtt.get(color+style+size+family);
		if (rval==null) {
			System.out.println("Font spec not found in PVTextType, trying Courier");
			// Only the family is replaced in the retry. The result can still be null if no Courier
			// entry exists for that color, style and size.
			rval=(String)_pvtt.get(color+style+size+"Courier");
		}
		return rval;
    }

	/**
	 * gets/sets the id of the derived PV ID for the System Overview grsource
	 */
	public String getSystemOverview() {return _pvsysover;}
	/**
	 * Null until set. Nothing in this class sets it.
	 */
	public void setSystemOverview(String id) {_pvsysover = id;}

	/**
	 * selects the appropriate DeBaseObject per the dename value. This determines
	 * the algorithm and inherited classes for the de object. 
	 */
	public DeBaseObject getDEObject(String dename) {
		// Objects are created once per dename and then reused from the cache. A failed creation is
		// not cached, so every later call for that dename retries it and prints the message again.
		DeBaseObject obj = (DeBaseObject)_deobject.get(dename);
		if (obj == null) {
			try {
				obj = makeDeObject(dename);
				_deobject.put(dename, obj);
			} catch(Exception e) {
				System.out.println("DEConfig.getDEObject can not load object for "
					+dename+": "+e);
			}
		} 
		return obj;
	}
	protected DeBaseObject makeDeObject(String dename) 
		throws ClassNotFoundException,SecurityException,NoSuchMethodException,
			IllegalArgumentException,InstantiationException,IllegalAccessException,
			InvocationTargetException {

		DeBaseObject obj = null;
		String clname = (String)_declass.get(dename);
		// Class names are resolved only here, on first request, so a misspelled entry in the table
		// surfaces only when its dename is first asked for.
		Class clazz = Class.forName(clname);
		Class[] parmTypes = new Class[1];
		parmTypes[0] = DEConfig.class;
		Object [] initData = new Object[1];
		initData[0] = this;
		// getConstructor finds only a public constructor whose single parameter is declared
		// exactly as DEConfig. A constructor taking a subclass of DEConfig is not matched and
		// gives NoSuchMethodException.
		Constructor ctor = clazz.getConstructor(parmTypes);
		// An exception thrown inside the target constructor arrives wrapped in
		// InvocationTargetException.
		obj = (DeBaseObject)ctor.newInstance(initData);
		return obj;
	}
	/**
	 * Keys are the dename values getDEObject accepts, and values are fully qualified class names.
	 * A later put with the same key replaces the earlier one.
	 */
	protected void loadDEClassHash() {
		_declass.put("TransmissionLine","pdc.de.insert.DETransmissionLine");
		_declass.put("CircuitBreaker","pdc.de.insert.DEBreaker");
		_declass.put("DisconnectSwitch","pdc.de.insert.DEDisconnectSwitch");
		_declass.put("Fuse","pdc.de.insert.DEFuse");
		_declass.put("Bus","pdc.de.insert.DEBusBarSection");
		_declass.put("Junction","pdc.de.insert.DEJunction");
		_declass.put("Substation","pdc.de.insert.DEStation");
		_declass.put("VoltageLevel","pdc.de.insert.DEVoltageLevel");
		_declass.put("LoadGroup","pdc.de.insert.DELoadGroup");
		_declass.put("Load","pdc.de.insert.DELoadFeeder");
		_declass.put("Feeder","pdc.de.insert.DEOTSFeeder");
		_declass.put("Transformer2W","pdc.de.insert.DETransformer2WComplete");
		_declass.put("TapChanger","pdc.de.insert.DETapChanger");
		_declass.put("PhaseShifter","pdc.de.insert.DEPhaseShifter");
		_declass.put("PSWinding","pdc.de.insert.DEPSWinding");
		_declass.put("Capacitor","pdc.de.insert.DECapacitor");
		_declass.put("Reactor","pdc.de.insert.DEReactor");
		_declass.put("SeriesDevice","pdc.de.insert.DESeriesDevice");
		_declass.put("ThermalGenUnit","pdc.de.insert.DEThermalGenUnit");
		_declass.put("HydroGenUnit","pdc.de.insert.DEHydroGenUnit");
		_declass.put("SynchronousCondenser","pdc.de.insert.DESynchronousCondenser");
		_declass.put("SynchronousMachine","pdc.de.insert.DESyncMach");
		_declass.put("MVArCapabilityCurve","pdc.de.insert.DEMVArCapabilityCurve");
		_declass.put("MVArCapCurveData","pdc.de.insert.DEMVArCapCurveData");
		_declass.put("HydroTurbine","pdc.de.insert.DEHydroTurbine");
		_declass.put("SteamTurbine","pdc.de.insert.DESteamTurbine");
		_declass.put("CombustionTurbine","pdc.de.insert.DECombustionTurbine");
		_declass.put("AttachToSyncMach","pdc.de.insert.DEAttachToSyncMach");
		_declass.put("LTC","pdc.de.insert.DEOtsLtc");
		_declass.put("SyncMachCtrlBkr","pdc.de.insert.DESyncMachCtrlBkr");
		_declass.put("Fuel","pdc.de.insert.DEFuel");
		_declass.put("HeatRateCurve","pdc.de.insert.DEHeatRateCurve");
		_declass.put("Reservoir","pdc.de.insert.DEReservoir");
		_declass.put("ConductorType","pdc.de.insert.DEConductorType");
		_declass.put("ExcitationRelay", "pdc.de.insert.DEExcitationRelay");
		_declass.put("OverVoltageRelay", "pdc.de.insert.DEOverVoltageRelay");
		_declass.put("UnderVoltageRelay", "pdc.de.insert.DEUnderVoltageRelay");
		_declass.put("VoltageFrequencyRelay", "pdc.de.insert.DEVoltageFrequencyRelay");
		_declass.put("OverFrequencyRelay", "pdc.de.insert.DEOverFrequencyRelay");
		_declass.put("UnderFrequencyRelay", "pdc.de.insert.DEUnderFrequencyRelay");
		_declass.put("OverCurrentRelay", "pdc.de.insert.DEOverCurrentRelay");
		_declass.put("SynchroCheckRelay", "pdc.de.insert.DESynchroCheckRelay");
		_declass.put("ReclosureRelay", "pdc.de.insert.DEReclosureRelay");
		_declass.put("RelayOperate", "pdc.de.insert.DERelayOperate");
		_declass.put("OtsTitle", "pdc.de.insert.DEOtsTitle");
		_declass.put("OtsModelParm", "pdc.de.insert.DEOtsModelParm");
		_declass.put("ControlArea","pdc.de.insert.DEControlArea");
		_declass.put("ZoneLoadCurve","pdc.de.insert.DEZoneLoadCurve");
		_declass.put("Zone","pdc.de.insert.DEZone");
		_declass.put("ZoneLoadCurvePoints","pdc.de.insert.DEZoneLoadCurvePoints");
		_declass.put("OtsFeederVFSensitivity", "pdc.de.insert.DEOtsFeederVFSensitivity");	
		_declass.put("OtsManagementFactors", "pdc.de.insert.DEOtsManagementFactors");						
		_declass.put("OtsVregParms", "pdc.de.insert.DEOtsVregParms");			
		_declass.put("OtsColdLoadParm", "pdc.de.insert.DEOtsColdLoadParm");
		_declass.put("Company","pdc.de.insert.DECompany");
		_declass.put("TransformerWinding","pdc.de.insert.DETransformerWinding");
		_declass.put("PVPSRLabel", "pdc.de.insert.PVPSRLabel");
		_declass.put("PVRTField", "pdc.de.insert.PVRTField");
		_declass.put("Ground", "pdc.de.insert.DEGround");
		_declass.put("CIMUniSub", "pdc.de.melscada.CIMUniSub");
		_declass.put("MelscadaUnisub", "pdc.de.melscada.DEUniSub");
		_declass.put("UniSubSingle", "pdc.de.melscada.DEUniSubSingle");
		_declass.put("UniSubGround", "pdc.de.melscada.DEUniSubGround");
		_declass.put("UniSubCombo", "pdc.de.melscada.DEUniSubCombo");
		_declass.put("DEFeederLoad", "pdc.de.melscada.DEFeederLoad");
		_declass.put("CIMFeederLoad", "pdc.de.melscada.CIMFeederLoad");
		_declass.put("PVLabel", "pdc.de.insert.PVLabel");
		_declass.put("Transformer3W","pdc.de.insert.DETransformer3WComplete");
		_declass.put("PVVLColor","pdc.de.insert.DEPVVLColor");
		_declass.put("HeatRateCurve","pdc.de.insert.DEHeatRateCurve");
	}

	/**
	 * Allows the creation and maintenance mechanism to enable or disable
	 * the PVPSRLabel and PVRTField objects for all objects for this conversion.
	 * This is useful when the DEObjects are used to locate devices and the PSRLabel
	 * is not needed. By setting these to false only the additional object is not
	 * created. Returns the previous value.
	 */
	public boolean setPVPSRLabelEnabled(boolean enable) {
		// Returns the prior setting so a caller can restore it after a temporary change. While the
		// setting is false, getPVLabelClass returns null for every class.
		boolean oldval = _enablepsrlabel;
		if (_enablepsrlabel != enable) {
			_enablepsrlabel = enable;
		}
		return oldval;
	}
	public boolean setPVRTFieldEnabled(boolean enable) {
		// Returns the prior setting. While the setting is false, findPVRTField returns null for
		// every class.
		boolean oldval = _enablertfield;
		if (_enablertfield != enable) {
			_enablertfield = enable;
		}
		return oldval;
	}

	/**
	 * Gets the PV Label class name for this subclass implementation.
	 */
	public String getPVLabelClass(String classname) {
		// Null means no label is created. That happens when no label map was supplied, when labels
		// are disabled, or when the class has no entry.
		return (_pvlabel == null) ? null : 
			(_enablepsrlabel) ? (String)_pvlabel.get(classname) : null;
	}
	/**
	 * Returns the RT Field Schema Class for this PVClass.
	 */
	public String findPVRTField(String classname) {
		// Null when no table was supplied, when RT fields are disabled, or when the class has no
		// entry.
		return (_pvrtfield == null) ? null : 
			(_enablertfield) ? _pvrtfield.getProperty(classname) : null;
	}

    /**
    * Takes in the PV Class name and returns the text attributes
    * for the PV Station for that set of labels. The default returns
    * an empty attribute; subclasses may override.
    */
    public PVTextAttribute getLabelTextAttrib(String classname) {
        // Returns a new instance on every call, so a caller may change it without affecting other
        // callers.
        return new PVTextAttribute();	//to override
    }
    /**
    * Takes in the PV Class name and returns the text attributes
    * for the PV Station for that set of RTFields. The default returns
    * an empty attribute; subclasses may override.
    */
    public PVTextAttribute getRTFieldTextAttrib(String classname) {
        // Returns a new instance on every call, as getLabelTextAttrib does.
        return new PVTextAttribute();	//to override
    }
}
