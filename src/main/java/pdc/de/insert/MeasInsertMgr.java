package pdc.de.insert;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSFactory;

import java.util.Hashtable;
import java.util.Vector;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds the measurement points of CIM objects. The points of each CIM class are read once from
 * the CDS de2_measdef (ClassName, MeasurementType, MeasGroup, Name).
 */
public class MeasInsertMgr
{
	/** CIM class name to Vector of {MeasurementType, MeasGroup, Name} */
	protected Hashtable _points = new Hashtable();
	/** CDS of the Measurement entries */
	protected String _meascds = null;

	public MeasInsertMgr(CDSFactory f, DEConfig config)
	{
		_meascds = config.findCDSName("Measurement");
		CDS cds = f.getCDS("de2_measdef", true);
		int nres = (int)cds.getResourceCount();
		for (int i = 0; i < nres; i++)
		{
			long pk = cds.getResourceSpec(i);
			String cl = cds.getStringValue("ClassName", pk);
			Vector v = (Vector)_points.get(cl);
			if (v == null)
			{
				v = new Vector();
				_points.put(cl, v);
			}
			v.addElement(new String[] { cds.getStringValue("MeasurementType", pk),
				cds.getStringValue("MeasGroup", pk), cds.getStringValue("Name", pk) });
		}
		f.releaseCDS(cds);
	}

	/**
	 * Adds to p one Measurement entry per point of cimclass, named
	 * alias+"_"+MeasurementType+"_"+MeasGroup+"_"+Name, whose FK_PowerSystemResource is the key of
	 * the entry alias.
	 * @param alias the PSR entry the points belong to
	 * @param cimclass the CIM class name
	 * @param p the property set being collected
	 */
	public void performInsert(String alias, String cimclass, Properties p)
	{
		Vector v = (Vector)_points.get(cimclass);
		for (int i = 0; v != null && i < v.size(); i++)
		{
			String[] pt = (String[])v.elementAt(i);
			String malias = alias+"_"+pt[0]+"_"+pt[1]+"_"+pt[2];
			p.setProperty(malias+BulkInsertProcessor.CDSDEF, _meascds);
			p.setProperty(malias+".FK_PowerSystemResource", "_$"+alias+".PK_PowerSystemResource");
			p.setProperty(malias+".MeasurementType", pt[0]);
			p.setProperty(malias+".MeasGroup", pt[1]);
			p.setProperty(malias+".name", pt[2]);
		}
	}
}
