package pdc.de.insert;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import pdc.de.DEManager;
import pdc.de.Properties;

/**
 * Command-line start: builds a testPaceSubSystem on a CDS server and a DEManager on it, then
 * <pre>
 *   insert dename request.properties   processInsert + performInsert, lists the new PSR and record keys
 *   delete dename objid                 processDelete
 *   names dename                        lists getRequiredPropertyNames
 * </pre>
 */
public class DEInsert
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 5 || !args[3].equals("names") && args.length < 6)
		{
			System.out.println("usage: DEInsert factorydef host port insert dename request.properties"
				+" | delete dename objid | names dename");
			return;
		}
		testPaceSubSystem pss = new testPaceSubSystem(args[0], args[1], Integer.parseInt(args[2]));
		// the CDS factory monitor thread would keep the program running, after an error too
		try
		{
			run(new DEManager(pss, ""), args);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	protected static void run(DEManager dem, String[] args) throws Exception
	{
		if (args[3].equals("insert"))
		{
			Properties req = new Properties();
			FileInputStream in = new FileInputStream(args[5]);
			req.load(in);
			in.close();
			Properties insprop = new Properties();
			dem.processInsert(args[4], req, insprop);
			dem.performInsert(insprop);
			for (Iterator i = new TreeMap(insprop).entrySet().iterator(); i.hasNext(); )
			{
				Map.Entry e = (Map.Entry)i.next();
				String key = (String)e.getKey();
				int dot = key.indexOf('.');
				// the new PSR rows, and the row of a record with no PSR (the dename's own entry)
				if (key.endsWith("_PSR.PK_PowerSystemResource") || (key.lastIndexOf('_', dot) == 0
					&& key.startsWith(".PK_", dot) && !key.endsWith(".PK_PowerSystemResource")))
					System.out.println(key+"="+e.getValue());
			}
		}
		else if (args[3].equals("delete"))
			dem.processDelete(args[4], args[5]);
		else
		{
			String[] names = dem.getRequiredPropertyNames(args[4]);
			for (int i = 0; names != null && i < names.length; i++)
				System.out.println(names[i]);
		}
	}
}
