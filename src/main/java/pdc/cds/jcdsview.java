/*
 * Runs an interactive console viewer over one CDS that is obtained from a factory. Command-line
 * options are stored in static fields, and the constructor then runs initialize, loadFactory,
 * setVariable and createCDS in that order, because each step reads what the step before it set.
 * do_loop shows a menu and reads a one-character choice from standard input each time round; when
 * -command is given, it runs that single choice once and stops. Each menu option reads more
 * answers from System.in, one line per read call, and drops the trailing newline by keeping stNum
 * - 1 bytes. While polling, the class acts as its own handler, so event callbacks arrive at
 * notifyMethod.
 */
package pdc.cds;

import com.rallazo.ccapi.cds.CDSMethodHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Option values are static, so every instance shares them. The instance fields hold the factory
 * and the one CDS taken from it.
 */
public class jcdsview implements CDSMethodHandler {

	/**
	 * Name handed to the factory's getCDS. Set by -cds.
	 */
	static String CDSDefinition = "";

	/**
	 * Comma-separated name=value pairs from -vars, applied to the factory by setVariable.
	 */
	static String CDSVars = "";

	/**
	 * While empty, do_loop is interactive. Otherwise its first character is run once as the menu
	 * choice.
	 */
	static String Command = "";

	/**
	 * Read by dumpCDS: empty means ask for a name, "-" means standard output, anything else is a
	 * file path.
	 */
	static String DumpFileName = "";

	/**
	 * dumpCDS writes a header row unless this is empty or equals "false" in any letter case.
	 */
	static String ColName = "true";

	static String FactoryConfig = "config/factory.csv";

	static String Host = "";

	/**
	 * Parsed as a decimal number in loadFactory. A value that is not a number ends the process
	 * there.
	 */
	static String Port = "5217";

	/**
	 * Set by createCDS, then released to the factory and nulled when do_loop ends.
	 */
	CDS _cds = null;

	CDSFactory _factory = null;

	public jcdsview(String[] args) {
		initialize(args);
		_factory = this.loadFactory();
		this.setVariable();
		_cds = this.createCDS();
	}

	/**
	 * Each recognised flag consumes the next argument through ++i. A flag given last, with no
	 * value, throws ArrayIndexOutOfBoundsException, which main reports before exiting with status
	 * 1. Unknown arguments are ignored, and a repeated flag keeps its last value.
	 */
	public void initialize(String args[]) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-cds")) {
				CDSDefinition = args[++i];
			}
			else if (args[i].equals("-vars") || args[i].equals("-v")) {
				CDSVars = args[++i];
			}
			else if (args[i].equals("-command") || args[i].equals("-cmd")) {
				Command = args[++i];
			}
			else if (args[i].equals("-filename") || args[i].equals("-f")) {
				DumpFileName = args[++i];
			}
			else if (args[i].equals("-colname") || args[i].equals("-cn")) {
				ColName = args[++i];
			}
			else if (args[i].equals("-FactoryCfg") || args[i].equals("-fc")) {
				FactoryConfig = args[++i];
			}
			else if (args[i].equals("-host") || args[i].equals("-h")) {
				Host = args[++i];
			}
			else if (args[i].equals("-port") || args[i].equals("-p")) {
				Port = args[++i];
			}
		}
	}

	/**
	 * Times the factory's construction in wall-clock milliseconds. On an exception or a null
	 * result it prints the settings and exits with status 1, so the caller never receives null.
	 */
	public CDSFactory loadFactory() {
		CDSFactory fact = null;
		try {
			int port = Integer.parseInt(Port, 10);
			Date d1 = new Date();

			fact = new CDSFactory(FactoryConfig, this.Host, port);

			Date d2 = new Date();

			long t = d2.getTime() - d1.getTime();
			System.out.println(" Time to load factory: " + t + " ms");
		}
		catch (Exception e) {
			System.out.println("jcdsview.loadFactory(): " + FactoryConfig + "Host=" + Host+ "Port=" + Port + " : " + e);
			System.exit(1);
		}
		if ( fact == null) {
			System.out.println("jcdsview.loadFactory(): " + FactoryConfig + "Host=" + Host+ "Port=" + Port + "cannot create CDSFacotry"	);
			System.exit(1);			
		}
		return fact;
	}
	
	/**
	 * The text is split at commas, and each piece is split at its first '=', so "a=b=c" sets name
	 * "a" to "b=c". Pieces without '=' are reported and skipped, and an empty CDSVars sets
	 * nothing. An exception from the factory ends the process.
	 */
	public void setVariable() {
		String str;
		String name;
		String value;
		int idx;
		try {
			StringTokenizer st = new StringTokenizer(CDSVars, ",");
			while (st.hasMoreElements()) {
				str = (String) st.nextElement();
				name = null;
				value = null;
				if ( (idx = str.indexOf("=")) != -1 ) {
					name = str.substring(0,idx);
					value = str.substring(idx + 1);
					_factory.setVariable(name,value);
				} else {
					System.out.println("jcdsview.setVariable(): [" + str + "] has no equal character");
				}
			}
		}
		catch (Exception e) {
			System.out.println("jcdsview.setVariable(): " + e);
			System.exit(1);
		}
	}

	public CDS createCDS() {
		CDS cds = null;
		try {

			Date d1 = new Date();
			cds = (CDS) _factory.getCDS(this.CDSDefinition, true);

			Date d2 = new Date();
			Date d3 = new Date();
			// Subtracts the cost of creating one Date (d3 - d2) from the measured interval.
			long t = d2.getTime() - d1.getTime() - (d3.getTime() - d2.getTime());

			System.out.println(" Time to get the cds: " + t + " ms");

			// The count is discarded, but any exception it throws still ends the process through
			// the catch below.
			cds.getResourceCount();
		}
		catch (Exception e) {
			System.out.println("jcdsview.createCDS(): " + e);
			System.exit(1);
		}
		return cds;
	}

	public void do_loop() {

		boolean finished = false;
		long nRes = 0;
		int nProp = 0;
		byte[] buf = new byte[10];
		byte cmd = 0;
		do {
			// Compares lengths, so this branch runs only when Command is empty.
			if ("".length() == Command.length()) {
				System.out
						.println(new StringBuffer().append("\nCDS:").append(
								this.CDSDefinition).toString());

				try {
					// Refreshed before each menu, so the counts shown are current.
					_factory.refresh();
					nRes = _cds.getResourceCount();
					nProp = (int) _cds.getPropertyCount();
				} catch (Exception e) {
					System.out.println(new StringBuffer()
							.append("Unable to get CDS information: ").append(
									e).toString());
					System.exit(1);
				}

				System.out.println(new StringBuffer().append(
						"\nResource Count: ").append(nRes).toString());
				System.out.println(new StringBuffer()
						.append("Property Count: ").append(nProp).toString());

				System.out.println("\nCDS Test Options:");
				System.out.println("-----------------");
				System.out.println("  1. Display CDS Structure Information");
				System.out.println("  2. Display CDS objects");
				System.out.println("  3. Modify an object's attributes");
				System.out.println("  4. Poll for data change events");
				System.out.println("  5. Add a new object to the CDS");
				System.out.println("  6. Remove an existing object from the CDS");
				System.out.println("  7. Synchronize the CDS");
				System.out.println("  8. Dump the CDS to a file");
				System.out.println("  p. Performance Test");
				System.out.println("  m. call method");
				System.out.println("  q. Exit\n");
				System.out.print("Selection --> ");
				buf[0] = 0;
				try {
					// Only the first byte of the line selects the option, so "2abc" acts as 2. The
					// end of input acts as q.
					cmd = System.in.read(buf) < 0 ? (byte) 'q' : buf[0];
				}
				catch (Exception e) {
					System.out.println("jcdsview.do_loop(): " + e);
				}
			} else {
				try {
					// Only the first byte of Command is used, so "8x" runs option 8. Setting
					// finished makes the loop body run exactly once.
					buf = this.Command.getBytes();
					cmd = buf[0];
				}
				catch (Exception e) {
					System.out.println("jcdsview.do_loop(): " + e);
				}
				finished = true;

			}
			// Both 'q' and 'e' end the loop.
			switch ((char) cmd) {
			case '1':
				displayCDSStructure(_cds);
				break;
			case '2':
				displayCDSObject(_cds, "CDS");
				break;
			case '3':
				modifyCDSObject(_cds);
				break;
			case '4':
				pollForEvents(_cds);
				break;
			case '5':
				addCDSObject(_cds);
				break;
			case '6':
				removeCDSObject(_cds);
				break;
			case '7':
				syncCDS(_cds);
				break;
			case '8':
				dumpCDS(_cds, this.DumpFileName, this.ColName);
				break;
			case 'p':
			case 'P':
				performTest(_cds);
				break;
			case 'q':
			case 'Q':
				finished = true;
				break;
			case 'e':
			case 'E':
				finished = true;
				break;
			case 'm':
			case 'M':
				callMethod(_cds);
				break;
			default:
				// cmd is a byte, so StringBuffer prints its numeric code. An empty line gives
				// buf[0] = '\n' and prints Option "10".
				System.out.println(new StringBuffer().append("Option \"")
						.append(cmd).append("\" was not recognized.")
						.toString());
			}

		} while (!finished);

		try {
			// Runs after every kind of exit from the loop. A failed release is printed, and _cds
			// is still cleared.
			_factory.releaseCDS(_cds);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		_cds = null;
	}

	/**
	 * Exits with status 0 after the loop, or with 1 if the constructor or the loop throws.
	 */
	public static void main(String[] args) {

		jcdsview cv = null;

		try {
			cv = new jcdsview(args);
			cv.do_loop();
			System.out.println("loop exited.");
		}
		catch (Exception e) {
			System.out.println("jcdsview.main(): " + e);
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Lists each property's name, type, type name, width and version.
	 */
	public void displayCDSStructure(CDS cds) {
		System.out.print("\n");
		System.out.print("Base Property Information:\n");
		System.out.print("--------------------------\n");

		try {
			// Get information from propdef CDS
			CDS propCDS = (CDS) cds.getPropertyDefinitions();
			for (int prop = 0; prop < cds.getPropertyCount(); prop++) {

				String prop_name = cds.getPropertyName(prop);
				int prop_type = cds.getPropertyType(prop_name);
				String prop_tname = cds.getPropertyTypeName(prop_type);
				long prop_vers = cds.getPropertyVersion(prop_name);
				// Get Width info from propdef cds
				int pCnt = (int) cds.getPropertyCount();
				// The specs are fetched again on each pass, though only the entry at prop is read.
				long[] specs = new long[pCnt];
				propCDS.getResourceSpecs(specs, 0, pCnt);
				String widStr = propCDS.getStringValue("PropWidth", specs[prop]);
				// A PropWidth that is not an integer throws, and the catch below ends the listing.
				int prop_wid = Integer.parseInt(widStr);
				System.out.print(new StringBuffer().append("Property=").append(
						prop_name).append(", Type=").append(prop_type).append(
						"(").append(prop_tname).append("), Width=").append(
						prop_wid).append(", Version=").append(prop_vers)
						.append("\n").toString());
			}

			System.out.print("\n");
			System.out.print("View detailed property information? (y/n) [n] ");
			byte buf[] = new byte[10];
			int stNum = 0;

			stNum = System.in.read(buf);
			// Enter alone (one byte, '\n') or any answer not starting with y skips the details.
			// End of input (-1) falls through and shows them.
			if ((stNum > 0) && (buf[0] != 'y') && (buf[0] != 'Y')) {
				cds.getCDSFactory().releaseCDS(propCDS);
				return;
			}
			displayCDSObject(propCDS, "Property");
			cds.getCDSFactory().releaseCDS(propCDS);
		}
		catch (Exception e) {
			System.out.println("jcdsview.displayCDSStructure: " + e);
		}
	}

	/**
	 * Browses one resource at a time, by offset, from IDs captured once on entry.
	 */
	public void displayCDSObject(CDS cds, String description) {
		try {
			cds.getCDSFactory().refresh();
			// check cds is empty or not.
			if (cds.getResourceCount() == 0) {
				System.out
						.print("\n** No resources are available to display **\n");
				return;
			}
			int rCnt = 0;
			int pCnt = 0;

			rCnt = (int) cds.getResourceCount();
			pCnt = (int) cds.getPropertyCount();

			// rCnt and the ID array are fixed at entry, although the prompt shows the live count.
			long[] resourceIDs = new long[rCnt];
			cds.getResourceSpecs(resourceIDs, 0, rCnt);

			boolean finished = false;
			byte buf[] = new byte[10];
			int resOfs = 0;

			int stNum = 0;
			while (!finished) {
				System.out.print(new StringBuffer().append(
						"\nEnter the offset to view (0-").append(
						cds.getResourceCount() - 1).append(", q=quit) [")
						.append(resOfs).append("] ").toString());

				stNum = System.in.read(buf);

				cds.getCDSFactory().refresh();
				// Enter alone keeps the current offset. Only a line starting with a digit is
				// parsed, with stNum - 1 dropping the newline, so "12\n" gives 12. The end of
				// input quits.
				if (stNum < 0 || buf[0] == 'q' || buf[0] == 'Q') {
					break;
				}
				else if (stNum > 1 && buf[0] >= '0' && buf[0] <= '9') {
					String num_str = new String(buf, 0, stNum - 1);
					// An entry such as "9x" throws NumberFormatException, which the outer catch
					// reports, and browsing ends.
					resOfs = Integer.parseInt(num_str);
				}

				// An out-of-range offset resets to 0 and prompts again without showing anything.
				if ((resOfs < 0) || (resOfs >= rCnt)) {
					System.out.print("\nERROR: Offset " + resOfs
							+ " is out of range.\n");
					resOfs = 0;
					continue;
				}

				System.out.print("\n");
				System.out.print("Viewing data for " + description
						+ " resource at offset " + resOfs + ", ID "
						+ resourceIDs[resOfs] + ":\n");
				System.out.print("\n");

				for (int prop = 0; prop < cds.getPropertyCount(); prop++) {
					String propName = cds.getPropertyName(prop);
					System.out.print(new StringBuffer()
							.append("[").append(prop).append("] ")
							.append(propName).append("=").toString());

					System.out.print(new StringBuffer().append("").append(
							cds.getStringValue(propName, resourceIDs[resOfs]))
							.append("\n").toString());
				}
				// getNext
				resOfs++;
				if (resOfs >= cds.getResourceCount()) {
					resOfs = 0;
				}
				continue;
			}
		}
		catch (Exception e) {
			System.out.println("jcdsview.displayCDSObject: " + e);
		}
	}

	/**
	 * Walks resources by offset, as in displayCDSObject, and prompts for a new value for each
	 * property that allows updates.
	 */
	public void modifyCDSObject(CDS cds) {
		try {

			if (cds.getResourceCount() == 0) {
				System.out
						.print("\n** No resources are available to modify **\n");
				return;
			}

			long[] resourceIDs = new long[(int) cds.getResourceCount()];

			cds.getResourceSpecs(resourceIDs, 0, cds.getResourceCount());
			boolean finished = false;

			// This buffer holds both the offset answer and each value answer. One read takes at
			// most 512 bytes.
			byte[] buf = new byte[512];
			int resOfs = 0;
			String uv = null;
			while (!finished) {
				System.out.print(new StringBuffer().append(
						"\nEnter the offset to update (0-").append(
						cds.getResourceCount() - 1).append(", q=quit) [")
						.append(resOfs).append("] ").toString());
				int stNum = 0;
				stNum = System.in.read(buf);
				if (stNum < 0 || buf[0] == 'q' || buf[0] == 'Q') {
					break;
				}
				else if (stNum > 1 && buf[0] >= '0' && buf[0] <= '9') {
					String num_str = new String(buf, 0, stNum - 1);
					resOfs = Integer.parseInt(num_str);
				}

				if ((resOfs < 0) || (resOfs >= cds.getResourceCount())) {
					System.out.print("\nERROR: Offset " + resOfs
							+ " is out of range.\n");
					resOfs = 0;
					continue;
				}

				System.out.print("\n");
				System.out.print("Updating data for resource at offset "
						+ resOfs + ", ID " + resourceIDs[resOfs] + ":\n");
				System.out.print("\n");

				for (int prop = 0; prop < cds.getPropertyCount(); prop++) {
					String propName = cds.getPropertyName(prop);
					// The current value is shown in brackets, with "null" for a null value.
					if (cds.hasPropertyUpdate(propName) == true) {
						if (cds.isValueNull(propName, resourceIDs[resOfs]) == true) {
							uv = "null";
						}
						else {
							uv = cds.getStringValue(propName,
									resourceIDs[resOfs]);
						}
						System.out.print(new StringBuffer().append("[").append(
								prop).append("] ").append(propName).append("=[")
								.append(uv).append("] ").toString());
						int stNum2 = 0;
						stNum2 = System.in.read(buf);
						String cptr = null;
						// Enter alone (stNum2 == 1) keeps the current value. Any other line is
						// written as a string, without its newline.
						if (stNum2 > 1) {
							cptr = new String(buf, 0, stNum2 - 1);
							cds.setStringValue(propName, resourceIDs[resOfs],
									cptr);
						}
					}
					else {
						// Read-only properties are shown but never prompted.
						if (cds.isValueNull(propName, resourceIDs[resOfs]) == true) {
							uv = "null";
						}
						else {
							uv = cds.getStringValue(propName,
									resourceIDs[resOfs]);
						}
						System.out.print(new StringBuffer().append("[").append(
								prop).append("] ").append(propName).append("=[")
								.append(uv).append("] ").toString()
								+ "(is read only) \n");
					}
				}
				resOfs++;
				if (resOfs >= cds.getResourceCount()) {
					resOfs = 0;
				}
				continue;
			}

		}
		catch (Exception e) {
			System.out.println("jcdsview.modifyCDSObject: " + e);
		}
	}

	/**
	 * Uses the _cds field, not the parameter, for both registrations. Callbacks for the two event
	 * names go to this object's notifyMethod.
	 */
	public void pollForEvents(CDS cds) {
	
		try {
			_cds.registerMethodHandler("EventPropertyValueChange", null,
					this, null, 0);
			_cds.registerMethodHandler("EventStructureChange", null,
					this, null, 0);
			
			System.out.println(new StringBuffer().append(
			"Property Count=").append(_cds.getPropertyCount()).toString());
			System.out.println(new StringBuffer().append(
			"Resource Count=").append(_cds.getResourceCount()).toString());

		}
		catch (Exception e1) {
			e1.printStackTrace();
		}

		// Polls the factory once a second with no exit condition, so this method never returns.
		// Exceptions are printed and polling continues.
		while (true) {

			try {
				_factory.pollForEvents();
				Thread.sleep(1000);

			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Handler entry for method calls. It does nothing and returns null.
	 */
	public com.rallazo.ccapi.cds.CDS callMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parameters,
			long[] resourceSpecs, int count) {
		return null;
	}

	/**
	 * Prints the value of the CDS's first property, index 0, for each of the first whichCount
	 * specs in which.
	 */
	public void notifyMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS what, long[] which,	int whichCount) {

		try {
			String pname  = cds.getPropertyName(0);
			System.out
					.println(new StringBuffer()
							.append("Received callback of ").append(
									whichCount).append(
									" items for property ")
							.append(pname).toString());
			for (int i = 0; i < whichCount; i++) {

				System.out.println(new StringBuffer().append(
						"cds[").append(which[i]).append("]=").append(
						cds.getStringValue(pname, which[i])).toString());
			}
		}
		catch (Exception e) {
			System.out.println("Error reading event data:" + e);
		}
	}

	/**
	 * Returns the new resource's ID, or -1 if the add throws.
	 */
	public long addCDSObject(CDS cds) {
		long newRes = -1;
		try {

			// Values are entered into this required-properties CDS, and it is passed to
			// addResource. If it is null, addResource receives null and nothing is prompted.
			CDS reqCDS = (CDS) cds.getResourceRequiredProperties();
			System.out.print(" \n reqCDS = " + reqCDS + "\n");
			if (reqCDS != null)
				System.out.print(" \n getAddressValue = " + reqCDS.getAddressValue() + "\n");
			if (reqCDS != null) {
				long req_res_count = reqCDS.getResourceCount();
				// Gives reqCDS one resource when it has none, because the values below are written
				// to its resource spec at index 0.
				if (req_res_count < 1) {
					System.out.print("Adding resource to reqCDS\n");
					reqCDS.addResource(null);
				}
				req_res_count = reqCDS.getResourceCount();
				byte[] buf = new byte[512];
				int stNum = 0;
				String input = null;
				for (int prop = 0; prop < reqCDS.getPropertyCount(); prop++) {
					String propName = reqCDS.getPropertyName(prop);
					System.out.print(new StringBuffer().append("[").append(
							prop).append("] ").append(propName).append("= ").toString());
					input = null;
					stNum = System.in.read(buf);
					// Enter alone leaves that property unset.
					if (stNum > 1) {
						input = new String(buf, 0, stNum - 1);
					}
					if (input != null) {
						reqCDS.setStringValue(propName, reqCDS.getResourceSpec(0), input);
					}
				}
			}
			System.out.print("Adding new resource ...\n");
			try {
				// A failed add returns -1.
				newRes = cds.addResource(reqCDS);
			} catch (Exception e ) {
				System.out.print(new StringBuffer().append("\n*** add failed: ")
				.append(e).append(" ***\n").toString());
				e.printStackTrace();
				// reqCDS is released on both the failure and the success path.
				if (reqCDS != null) {
					reqCDS.getCDSFactory().releaseCDS(reqCDS);
				}
				return newRes;
			}
			System.out.print(new StringBuffer().append("\n*** Added new resource ")
					.append(newRes).append(" ***\n").toString());
			if (reqCDS != null) {
				reqCDS.getCDSFactory().releaseCDS(reqCDS);
			}
		}
		catch (Exception e) {
			System.out.println("jcdsview.addCDSObject(): " + e);
			e.printStackTrace();
		}
		return newRes;
	}

	public void removeCDSObject(CDS cds) {
		// Only prints a notice. No resource is removed.
		System.out.println("unsupported, yet");
	}

	public void syncCDS(CDS cds) {

		try {
			// Syncs the factory first, then the CDS. A failure is written to standard error.
			cds.getCDSFactory().sync();
			cds.sync();
		}
		catch (Exception e) {
			System.err
					.println("jcdsview.syncCDS: Caught exception trying to sync: "
							+ e);
		}
	}

	/**
	 * Writes the CDS as comma-separated lines, one per resource, with an optional header of
	 * property names.
	 */
	public void dumpCDS(CDS cds, String filename, String colname) {
		try {
			File file = null;
			byte[] buf = new byte[512];
			String fname = null;
			int prop = 0;
			int res = 0;
			int stNum = 0;
			String nullStr = new String("<null>");

			OutputStream oStream = System.out;

			// At the prompt, Enter alone or end of input leaves fname null, which means standard
			// output, and "q" in any case cancels.
			if (filename.length() == 0) {
				System.out
						.print("Enter the name of the file (q=quit) [stdout] ");
				stNum = System.in.read(buf);
				if (stNum > 1) {
					fname = new String(buf, 0, stNum - 1);
					if (fname.equalsIgnoreCase("q")) {
						return;
					}
				}
			} else if (!filename.equals("-")) {
				fname = filename;
			}

			if (fname != null) {
				file = new File(fname);
				// Creates the file if it is missing, and stops if it cannot be written.
				// FileOutputStream replaces any existing content.
				if (file != null && !file.exists()) {
					file.createNewFile();
				}
				if ((file == null) || !file.canWrite()) {
					System.out.print("Could not open file name: " + fname
							+ "\n");
					return;
				}
				oStream = new FileOutputStream(file);
			}
			if (oStream == null) {
				System.out.println("Cannot create the output stream");
				return;
			}

			if (colname != null && colname.length() != 0) {

				String tmpbuf = null;
				// "false" in any letter case keeps tmpbuf as colname and so skips the header.
				// Every other non-empty value becomes "true".
				if (colname.equalsIgnoreCase("false")) {
					tmpbuf = new String(colname);
				} else {
					tmpbuf = new String("true");
				}
				if (tmpbuf.equalsIgnoreCase("true")) {
					for (prop = 0; prop < cds.getPropertyCount(); prop++) {
						String prop_name = cds.getPropertyName(prop);
						if (prop != 0) {
							oStream.write(',');
						}
						oStream.write(prop_name.getBytes());
					}
					oStream.write('\n');
				}
			}

			long rescount = cds.getResourceCount();
			long[] resourceIDs = new long[(int) rescount];

			cds.getResourceSpecs(resourceIDs, 0, rescount);

			long propcount = cds.getPropertyCount();
			String[] propNames = new String[(int) propcount];
			for (prop = 0; prop < propcount; prop++) {
				propNames[prop] = cds.getPropertyName(prop);
			}

			final int BUFSIZE = 500;

			// Holds one block of values per property. Slots past getcount in a short last block
			// keep older values but are not read.
			String[][] values = new String[(int) propcount][BUFSIZE];
			boolean[][] isNulls = new boolean[(int) propcount][BUFSIZE];
			long[] getress = new long[BUFSIZE];
			long offset = 0;
			long getcount = 0;
			long i = 0;
			long j = 0;

			// Read and write the resources in blocks of BUFSIZE
			for (res = 0; res < rescount; res = (int) offset) {

				getcount = BUFSIZE;
				if (offset + BUFSIZE > rescount) {
					getcount = rescount - offset;
				}

				i = 0;
				j = 0;
				// Copies this block's IDs to the front of getress, which the bulk read takes with
				// the count getcount.
				for (i = offset, j = 0; i < offset + getcount;) {
					getress[(int) j++] = resourceIDs[(int) i++];
				}
				for (prop = 0; prop < propcount; prop++) {
					cds.getStringValues(propNames[prop], getress, (int) (getcount),
							values[prop], isNulls[prop]);
				}
				for (i = 0; i < getcount; i++) {
					for (prop = 0; prop < propcount; prop++) {
						if (prop != 0) {
							oStream.write(',');
						}
						try {
							// A null entry makes getBytes throw, and <null> is written in its
							// place. getBytes uses the platform default charset.
							oStream.write(values[prop][(int) i].getBytes());
						}
						catch (Exception e) {
							oStream.write((nullStr.getBytes()));
						}
					}
					oStream.write('\n');
				}
				offset += getcount;
			}

			// Only a file stream is closed. Standard output stays open.
			if (oStream != System.out) {
				oStream.close();
			}
		}
		catch (Exception e) {
			System.out.println("jcdsview.dumpCDS(): " + e);
		}
	}

	/**
	 * Times how long it takes to read every property for the first cnt resources, either with one
	 * bulk call per property or one call per value.
	 */
	public void performTest(CDS cds) {

		System.out.println("  *** Performace Test ***");
		try {
			boolean useBulkRead = true;
			byte[] buf = new byte[100];
			buf[0] = 0;
			
			System.out.println("This function performs the test to retrieve the resources");
			System.out.print("\nDo you use the bulk read API (true/false)[" + useBulkRead +"] " );
			System.in.read(buf);
			// 't', 'T', 'y', 'Y', '1' or Enter alone (byte 10) selects bulk reading. Any other
			// answer selects single reads, and so does end of input, because buf[0] stays 0.
			if (buf[0] == 't' || buf[0] == 'T' || buf[0] == 'y' || buf[0] == 'Y'
				|| buf[0] == '1' || buf[0] == 10) {
				useBulkRead = true;
			}
			else
			{
				useBulkRead = false;
			}
			System.out.println("\nuseBulkRead: " + useBulkRead );
			
			long accTime = 0;
			long subAccTime = 0;			
			int rCnt = (int) cds.getResourceCount();
			int pCnt = (int) cds.getPropertyCount();
			String propName = null;
			String[] values = new String[rCnt];
			long[] resSpecs = new long[rCnt];
			boolean[] isNulls = new boolean[rCnt];						
			
			System.out.print("Enter the number of rows to be retrieved [" + rCnt +"]: " );
			int bNum = System.in.read(buf);
			int cnt = rCnt;
			// Enter alone reads every row. A number of 0, or one larger than the count, also falls
			// back to every row.
			if ( bNum <= 1) {
				cnt = rCnt;
			} else {
				String num_str = new String(buf,0,bNum - 1);
				cnt = Integer.parseInt(num_str);
				if( cnt > rCnt  || cnt == 0 ) {
					cnt = rCnt;
				}
			}
			
			System.out.println("\nThe number of the rows: " + cnt );			
			// Only the first cnt specs are fetched, although the arrays are sized for every
			// resource.
			cds.getResourceSpecs(resSpecs, 0 , cnt);
					
			for(int p = 0; p < pCnt; p++){
				propName = cds.getPropertyName(p);
				Date d1 = null;
				Date d2 = null;
				Date d3 = null;
				long t = 0;
				if(useBulkRead == true) {
					d1 = new Date();
					cds.getStringValues(propName,resSpecs,cnt,values,isNulls);
					d2 = new Date();
					d3 = new Date();
					// As in createCDS, the cost of one Date creation is subtracted.
					t = d2.getTime() - d1.getTime() - (d3.getTime() - d2.getTime());
					System.out.println("propName: " + propName + " [" + t + " ms]" );
					
				} else {
					subAccTime = 0;
					for(int r = 0 ; r < cnt ; r++) {
						d1 = new Date();
						cds.getStringValue(propName,resSpecs[r]);
						d2 = new Date();
						d3 = new Date();
						t = d2.getTime() - d1.getTime() - (d3.getTime() - d2.getTime());						 
						System.out.println("propName: " + propName + "(" + r + ")" + " [" + t + " ms]" );
						subAccTime += t;
					}
					System.out.println("propName: " + propName + " (Total)" + " [" + subAccTime + " ms]" );
					// In single-read mode, the property's time is the sum of its per-row times.
					t = subAccTime;
					
				}
				accTime += t;
			}
			System.out.println("\n   Accumulation Time: " + accTime + " ms" );
			
		} catch(Exception e) {
			System.out.println("jcdsview.performTest(): " + e);
		}

	}

	/**
	 * Invokes any public method of the CDS object by name, reading each argument from the console.
	 */
	private void callMethod(CDS cds) {
		byte[] buf = new byte[100];
		buf[0] = 0;

		try {

			System.out.print("\n What method do you want to call?  ");
			System.in.read(buf);
			// End of input leaves buf[0] at 0, so nothing is called.
			if (buf[0] == 0) {
				return;
			}
			String methodName = null;
			// Decodes all 100 bytes, including the zero bytes after the input. trim() removes
			// characters at or below a space at both ends, so "sync\n" followed by zeros becomes
			// "sync".
			String tmp = new String(buf);
			if (tmp != null) {
				methodName = tmp.trim();
			}

			Class c = cds.getClass();
			Method[] method = c.getMethods();

			// Names match in any letter case. Every overload with the name is run in turn, and
			// each asks for its own arguments.
			for (int i = 0; i < method.length; i++) {

				if (methodName == null
						|| !methodName.equalsIgnoreCase(method[i].getName())) {
					continue;
				}

				try {
					Class[] parms = method[i].getParameterTypes();

					Object[] args = new Object[parms.length];

					for (int j = 0; j < parms.length; j++) {
						System.out.print(new StringBuffer().append(" param")
								.append(j).append(" (").append(
										parms[j].getName()).append(")?  ")
								.toString());
						// A null argument for a primitive parameter makes invoke throw
						// IllegalArgumentException, which the catch below prints.
						args[j] = setParm(parms[j].getName());

					}

					System.out.print(new StringBuffer().append("\n Call! ")
							.append(methodName).append("(").toString());
					for (int j = 0; j < parms.length; j++) {
						System.out.print(new StringBuffer().append("")
								.append(args[j]).toString());
						if (j != (parms.length - 1)) {
							System.out.print(", ");
						}
					}
					System.out.println(")");

					System.out
							.println(new StringBuffer().append(" answer = ")
									.append(
											method[i].invoke(cds, args))
									.toString());
				}

				catch (Exception e1) {
					e1.printStackTrace();
					// For an exception thrown inside the called method, the underlying cause is
					// printed as well.
					if (e1 instanceof InvocationTargetException) {
						InvocationTargetException ite = (InvocationTargetException) e1;
						Throwable te = ite.getTargetException();
						System.out
								.println(" ===== Target Exception Infomation =====");
						System.out.println(" message : " + te.getMessage());
						te.printStackTrace();
						System.out
								.println(" ===== =========================== =====");
					}

				}
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts one console line to an argument for the parameter type named by classname. String
	 * and the primitives long, int, boolean, byte, short, float and double are handled. Every
	 * other type, including wrapper classes and arrays, yields null.
	 */
	private Object setParm(String classname) {
		byte[] buf = new byte[100];
		buf[0] = 0;

		try {
			System.in.read(buf);
			// End of input leaves the first byte 0, and null is returned.
			if (buf[0] == 0) {
				return null;
			}
			String value = null;
			String tmp = new String(buf);
			if (tmp != null) {
				value = tmp.trim();
			}
			if (value == null) {
				return null;
			}
			if (classname.equalsIgnoreCase("java.lang.String")) {
				return (new String(value));
			}
			else if (classname.equalsIgnoreCase("long")) {
				try {
					// A number that does not parse gives -1 (or -1.0 for float and double) after
					// the stack trace is printed.
					return (new Long(value));
				}
				catch (Exception e) {
					e.printStackTrace();
					return (new Long("-1"));
				}
			}
			else if (classname.equalsIgnoreCase("int")) {
				try {
					return (new Integer(value));
				}
				catch (Exception e) {
					e.printStackTrace();
					return (new Integer("-1"));
				}
			}
			else if (classname.equalsIgnoreCase("boolean")) {
				try {
					// Boolean parsing does not throw. Any text other than "true" in any case, such
					// as "yes", gives false.
					return (new Boolean(value));
				}
				catch (Exception e) {
					e.printStackTrace();
					return (new Boolean("false"));
				}
			}
			else if (classname.equalsIgnoreCase("byte")) {
				try {
					return (new Byte(value));
				}
				catch (Exception e) {
					e.printStackTrace();
					return (new Byte("-1"));
				}
			}
			else if (classname.equalsIgnoreCase("short")) {
				try {
					return (new Short(value));
				}
				catch (Exception e) {
					e.printStackTrace();
					return (new Short("-1"));
				}
			}
			else if (classname.equalsIgnoreCase("float")) {
				try {
					return (new Float(value));
				}
				catch (Exception e) {
					e.printStackTrace();
					return (new Float("-1.0"));
				}
			}
			else if (classname.equalsIgnoreCase("double")) {
				try {
					return (new Double(value));
				}
				catch (Exception e) {
					e.printStackTrace();
					return (new Double("-1.0"));
				}
			}
			else {
				return null;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
