package pdc.de;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSFactory;

import java.util.Hashtable;
import java.util.Map;

import pdc.de.insert.BulkInsertProcessor;
import pdc.pace.subsys.PaceSubSystem;

/** DEOnline config.
 */
public class DEOnlineConfig extends DEConfig {
	
	/**	CDS used to look up the PV and SO stations of a CIM station.
	 */
	protected CDS _pvcimsta=null;
	/**
	 * These lookup CDSs are fetched on first use and released in finalize only if they were
	 * fetched.
	 */
	protected CDS _findldarea=null;
	protected CDS _findnomkv=null;
	
	/**	Caches of stations set during this session.

		CIMStationPK is the key, PVStationPK (or SOStationPK) is value.
	 */
	protected Hashtable _pvstation=null;
	/**
	 * Both caches stay null until the first setNew call.
	 */
	protected Hashtable _pvsosta=null;

	/** Constructor
	 */
	public DEOnlineConfig(Properties cdsnames
		,Properties cimclassnames
		,Properties pvclassnames
		,Properties pvsubtypes
		,Properties pvtexttype
		,Properties pvrtfield
		,Map pvlabel
		,CDS pvcimstation
		,BulkInsertProcessor insproc
		,PaceSubSystem pss)
	{
		super(cdsnames,cimclassnames,pvclassnames,pvsubtypes,pvtexttype
			,pvrtfield,pvlabel,insproc,pss);
		_pvcimsta=pvcimstation;
	}


	/** Associate PVStation with CIM Station.  A cache that is filled as
		we go along is checked first.
		
		@param cimstation CIM station key
		@return corresponding PV station key
	 */
	public String findPVStation(String cimstation) {

		//	Check the cache
		
		String rval=(_pvstation==null?null:(String)_pvstation.get(cimstation));

		//	Not cached: look it up in the CDS

		if (rval==null) {
			// On a cache miss, cimstation must parse as a long, or NumberFormatException is
			// thrown. A value found in the CDS is not added to the cache. Only setNewPVStation
			// fills it.
			long cimpk=Long.parseLong(cimstation);
			rval=_pvcimsta.getStringValue("FK_PVStation",cimpk);
		}
		
		return rval;
	}

	/** Associate SOStation with CIM Station.  A cache that is filled as
		we go along is checked first.
		
		@param cimstation CIM station key
		@return corresponding SO station key
	 */
	public String findSOStation(String cimstation)
	{

		//	Check the cache
		
		String rval=(_pvsosta==null?null:(String)_pvsosta.get(cimstation));

		//	Not cached: look it up in the CDS

		if (rval==null) {
			// Same rule as findPVStation, using the FK_SOStation column.
			long cimpk=Long.parseLong(cimstation);
			rval=_pvcimsta.getStringValue("FK_SOStation",cimpk);
		}

		return rval;
	}
	
	/** Associate PVStation with CIM Station.
		@param cimstation CIM PK of station
		@param newpvstation PV PK of station
		
	 */
	public void setNewPVStation(String cimstation,String newpvstation) {
		// The cache is created lazily. Hashtable rejects null keys and values, so both arguments
		// must be non-null.
		if (_pvstation==null)
			_pvstation=new Hashtable();

		_pvstation.put(cimstation,newpvstation);
	}
	
	/** Associate SO with CIM Station.
		@param cimstation CIM PK of station
		@param newsostation SO PK of station
	 */
	public void setNewSOStation(String cimstation,String newsostation) {
		if (_pvsosta==null)
			_pvsosta=new Hashtable();

		_pvsosta.put(cimstation,newsostation);
	}

	/** Associate Load Area with Zone.
	 */
	public String findLoadArea(String zone) {
		if (_findldarea==null)
			_findldarea=_pss.getCDS("de_findloadarea");

		long fkz=Long.parseLong(zone);
		return _findldarea.getStringValue("FK_LoadArea",fkz);
	}

	/**
	 * No-op. Load areas are always read from the CDS.
	 */
	public void setNewLoadArea(String zone,String loadarea) {
	}

	/** Associate Nominal KV with VoltageLevel
	 */
	public String findNominalKV(String vlev) {
		if (_findnomkv==null)
			_findnomkv=_pss.getCDS(findCDSName("VoltageLevel"));

		long pkvlev=Long.parseLong(vlev);
		return _findnomkv.getStringValue("ZoneVoltageSetPoint",pkvlev);
	}

	public void setNewNominalKV(String vlev,String nomkv) {
	}

	/** Release CDS
	 */
	protected void finalize() throws Throwable {
		CDSFactory f=_pss.getCDSFactory();
		// _pvcimsta is released without a null check because the constructor always receives it.
		f.releaseCDS(_pvcimsta);
		if (_findldarea!=null)
			f.releaseCDS(_findldarea);
		if (_findnomkv!=null)
			f.releaseCDS(_findnomkv);
		super.finalize();
	}

}
