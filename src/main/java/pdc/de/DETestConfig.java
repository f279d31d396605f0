package pdc.de;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pdc.de.insert.BulkInsertProcessor;
import pdc.de.insert.DeBaseObject;
import pdc.pace.subsys.PaceSubSystem;

/**
	Test version of <code>DEOnlineConfig</code>
 */
public class DETestConfig extends DEConfig {

	/** Constructor for test mode
	 */
	public DETestConfig(Properties cdsnames
		,Properties cimclassnames
		,Properties pvclassnames
		,Properties pvsubtypes
		,Properties pvtexttype
		,Properties pvrtfield
		,Map pvlabel
		,BulkInsertProcessor insproc
		,PaceSubSystem pss)
	{
		super(cdsnames,cimclassnames,pvclassnames,pvsubtypes,pvtexttype
			,pvrtfield,pvlabel,insproc,pss);
	}

	/** Standalone test driver.
	 */
	public static void main(String[] args) {

		// Every argument is null, so this relies on the superclass filling _declass without any
		// configuration or subsystem.
		DEConfig c=new DETestConfig(null,null,null,null,null,null,null,null
			,null);
		HashMap h=c._declass;

		Properties insprop=new Properties();
		Iterator ci=h.keySet().iterator();
		while (ci.hasNext()) {
			DeBaseObject o=c.getDEObject((String)ci.next());
			// Every DE object writes its template into the same insprop. A key written twice is
			// reported, and the later value is kept.
			o.generateTemplate(insprop);
		}

		try {
			String fn=null;
			boolean done=false;
			// Arguments are read in pairs and the first "-f" wins. The file name is the argument
			// that follows it.
			for (int iarg=0;iarg<args.length && !done;iarg+=2) {
				if (args[iarg].equals("-f")) {
					fn=args[iarg+1];
					done=true;
				}
			}
			// A fixed default path is used when no "-f" is given.
			if (fn==null)
				fn="/home/tester/pv.properties";
			FileOutputStream fos=new FileOutputStream(fn);
			BufferedOutputStream bos=new BufferedOutputStream(fos);
			PrintStream ps=new PrintStream(bos);
			insprop.list(ps);
			// close flushes the buffered stream. Without it the listing could be lost.
			ps.close();

		} catch (Exception e) {
			// Any failure, including an unwritable file, is only printed.
			System.out.println("Caught top-level exception: " +e);
		}
	}

	/** Associate PVStation with CIM Station.
		Not supported in test mode; always null
		@param cimstation CIM PK of station
		@return null
	 */
	public String findPVStation(String cimstation) {
		// In test mode there is no station lookup, so callers always get null.
		return null;
	}

	/** Associate SOStation with CIM Station.
		Not supported in test mode; always null
		@param cimstation CIM station PK
		@return null
	 */
	public String findSOStation(String cimstation)
	{
		return null;
	} 

	/** Associate PVStation with CIM Station.
		Not supported in test mode 
		@param cimstation CIM PK of station
		@param newpvstation PV PK of station
		
	 */
	public void setNewPVStation(String cimstation,String newpvstation) {
	}

	/** Associate SO with CIM Station.
		Not supported in test mode
		
		@param cimstation CIM PK of station
		@param newsostation SO PK of station
	 */
	public void setNewSOStation(String cimstation,String newsostation) {
	}

	public String findLoadArea(String zone) {
		return null;
	}

	public void setNewLoadArea(String zone,String loadarea) {
	}

	public String findNominalKV(String vlev) {
		return null;
	}

	public void setNewNominalKV(String vlev,String nomkv) {
	}

}
