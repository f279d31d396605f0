package pdc.de.insert;

import com.rallazo.ccapi.cds.CDS;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pdc.de.Properties;
import pdc.pace.subsys.PaceSubSystem;

/**
 * Writes a property set collected by the DE objects into the CDSs. An entry alias is declared
 * by the key alias+CDSDEF, whose value is its CDS name; its columns are the keys
 * alias+"."+column. A value "_$"+key stands for the value of key, so an entry is inserted once
 * the keys its references name exist: its new key and resolved values are written back into the
 * set, e.g. "A_PVOBJ.PK_PVObject" holds the key of the new row afterwards.
 */
public class BulkInsertProcessor
{
	/** suffix of the key that declares an entry */
	public static final String CDSDEF = "._CDS";

	protected PaceSubSystem _pss = null;

	public BulkInsertProcessor(PaceSubSystem pss)
	{
		_pss = pss;
	}

	/**
	 * Inserts every entry of p. An entry whose references cannot be resolved is reported and
	 * left out, with the entries that refer to it.
	 */
	public void insert(Properties p)
	{
		Hashtable cdsname = new Hashtable();
		Hashtable columns = new Hashtable();
		for (Enumeration e = p.keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			if (key.endsWith(CDSDEF))
			{
				String alias = key.substring(0, key.length()-CDSDEF.length());
				cdsname.put(alias, p.getProperty(key));
				columns.put(alias, new Vector());
			}
		}
		for (Enumeration e = p.keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			int dot = key.indexOf('.');
			if (dot < 0 || key.endsWith(CDSDEF))
				continue;
			Vector cols = (Vector)columns.get(key.substring(0, dot));
			String col = key.substring(dot+1);
			if (cols != null)
				cols.addElement(col);
			else if (col.indexOf('.') < 0)
				System.out.println("BulkInsertProcessor: no entry for "+key);
		}

		// Each pass inserts the entries whose references are all resolved, until none is left
		// or a pass makes no progress.
		Vector todo = new Vector(cdsname.keySet());
		boolean progress = true;
		while (progress && todo.size() > 0)
		{
			progress = false;
			for (int i = 0; i < todo.size(); )
			{
				String alias = (String)todo.elementAt(i);
				Hashtable values = resolveEntry(p, alias, (Vector)columns.get(alias));
				if (values == null)
				{
					i++;
					continue;
				}
				insertEntry(p, alias, (String)cdsname.get(alias), values);
				todo.removeElementAt(i);
				progress = true;
			}
		}
		for (int i = 0; i < todo.size(); i++)
			System.out.println("BulkInsertProcessor: "+todo.elementAt(i)+" not inserted, unresolved reference");
	}

	/** Returns the column values of alias, or null while one of them is not resolved. */
	protected Hashtable resolveEntry(Properties p, String alias, Vector cols)
	{
		Hashtable values = new Hashtable();
		for (int i = 0; i < cols.size(); i++)
		{
			String col = (String)cols.elementAt(i);
			String v = resolve(p, p.getProperty(alias+"."+col));
			if (v == null)
				return null;
			values.put(col, v);
		}
		return values;
	}

	/**
	 * Follows "_$" references. Returns null for a key that is missing, such as the key of an
	 * entry not inserted yet, or in a loop.
	 */
	protected String resolve(Properties p, String v)
	{
		for (int n = 0; v != null && v.startsWith("_$"); n++)
			v = n > p.size() ? null : p.getProperty(v.substring(2));
		return v;
	}

	/** Adds the row of alias to its CDS and writes its key and values back into p. */
	protected void insertEntry(Properties p, String alias, String cdsname, Hashtable values)
	{
		CDS cds = _pss.getCDS(cdsname);
		CDS req = cds.getResourceRequiredProperties();
		if (req.getResourceCount() == 0)
			req.addResource(null);
		long r0 = req.getResourceSpec(0);
		Vector later = new Vector();
		for (Enumeration e = values.keys(); e.hasMoreElements(); )
		{
			String col = (String)e.nextElement();
			if (req.hasProperty(col))
				req.setStringValue(col, r0, (String)values.get(col));
			else
				later.addElement(col);
		}
		long spec = cds.addResource(req);
		for (int i = 0; i < later.size(); i++)
		{
			String col = (String)later.elementAt(i);
			cds.setStringValue(col, spec, (String)values.get(col));
		}

		for (Enumeration e = values.keys(); e.hasMoreElements(); )
		{
			String col = (String)e.nextElement();
			p.replaceProperty(alias+"."+col, (String)values.get(col));
		}
		for (int i = 0; i < cds.getPropertyCount(); i++)
		{
			String name = cds.getPropertyName(i);
			if (name != null && name.startsWith("PK_"))
				p.replaceProperty(alias+"."+name, String.valueOf(spec));
		}
	}
}
