/*
 * Before each test, builds a fresh temporary directory holding copies of the config/de tables and
 * a factory file made from the de2_ lines of config/factory.csv with their paths pointed at those
 * copies, then starts a CDSServer and a testPaceSubSystem on that factory file. Each test drives
 * DEManager or BulkInsertProcessor, which write through the server, then reads the CSV files back
 * from disk with table to check rows and the keys that link them. assertEntriesWritten ties an
 * insert's properties to the files: each alias marked by a CDSDEF key must have a row, found by
 * its primary key, that holds every other property of that alias.
 */
package pdc.de.insert;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import pdc.de.DEManager;
import pdc.de.Properties;
import stub.cds.CDSServer;

/**
 * The DE jobs through cdsnet against the stand-in CDS server, on a copy of the shipped
 * config/de tables reached through the shipped de2_ aliases of config/factory.csv.
 */
class DEManagerTest
{
	@TempDir
	Path _dir;
	CDSServer _server;
	testPaceSubSystem _pss;

	@BeforeEach
	void start() throws Exception
	{
		// Only the de2_ alias lines are kept, and their config/de/ paths are rewritten, so the
		// server writes to the temporary copies and never to the shipped tables.
		StringBuffer f = new StringBuffer("Name,Definition\n");
		for (String line : Files.readAllLines(Paths.get("config/factory.csv")))
			if (line.startsWith("de2_"))
				f.append(line.replace("config/de/", _dir+"/")).append('\n');
		Files.writeString(_dir.resolve("factory.csv"), f);
		for (File c : new File("config/de").listFiles())
			Files.copy(c.toPath(), _dir.resolve(c.getName()));
		// Port 0 lets the server take a free port; newSubSystem reads it through getPort, so the
		// server must start first.
		_server = new CDSServer(0);
		_server.start();
		_pss = newSubSystem();
	}

	@AfterEach
	void stop()
	{
		// Each test gets its own server and directory, so no rows carry over between tests.
		_server.close();
	}

	testPaceSubSystem newSubSystem()
	{
		// Each call builds a new subsystem over the same tables; the first test uses a second one
		// to check that the overview display is not added twice.
		return new testPaceSubSystem("CsvCDS:filename="+_dir+"/factory.csv", "127.0.0.1", _server.getPort());
	}

	/** the rows of a table as written by the server, by their key (first column) */
	Map<String, Map<String, String>> table(String name) throws Exception
	{
		List<String> lines = Files.readAllLines(_dir.resolve(name+".csv"));
		// Header names are cut at ':' so a typed column such as PK_PVObject:long is looked up as
		// PK_PVObject.
		String[] cols = lines.get(0).split(",");
		Map<String, Map<String, String>> rows = new HashMap<>();
		for (String l : lines.subList(1, lines.size()))
		{
			// The -1 limit keeps trailing empty fields, so a row whose last columns are empty
			// still has a value for every column, read as "".
			String[] v = l.split(",", -1);
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < cols.length; i++)
				row.put(cols[i].split(":")[0], v[i].replace("\"", ""));
			// Rows are keyed by their first column; a repeated key keeps only the last row.
			rows.put(v[0], row);
		}
		return rows;
	}

	Properties request(String... nv)
	{
		Properties req = new Properties();
		// Arguments are read as name/value pairs, so request("Title", "Case 1") gives one
		// property.
		for (int i = 0; i < nv.length; i += 2)
			req.replaceProperty(nv[i], nv[i+1]);
		return req;
	}

	/** Checks that every entry is a row of its table holding the entry's resolved values; returns their number. */
	int assertEntriesWritten(Properties insprop) throws Exception
	{
		int entries = 0;
		for (Object k : insprop.keySet())
		{
			String key = (String)k;
			// Only keys ending in CDSDEF mark an entry: the text before the first '.' is its alias
			// and the value is its table name.
			if (!key.endsWith(BulkInsertProcessor.CDSDEF))
				continue;
			String alias = key.substring(0, key.indexOf('.'));
			String cds = insprop.getProperty(key);
			// The header text before its first ':' is taken as the key column, and the entry's own
			// value for alias.<key column> picks the row.
			String pkcol = Files.readAllLines(_dir.resolve(cds+".csv")).get(0).split(":")[0];
			Map<String, String> row = table(cds).get(insprop.getProperty(alias+"."+pkcol));
			assertNotNull(row, alias);
			for (Object c : insprop.keySet())
			{
				String col = (String)c;
				// Every other property of the alias must equal the row's column of the same name,
				// so insprop must hold resolved values once performInsert has run.
				if (col.startsWith(alias+".") && !col.equals(key))
					assertEquals(insprop.getProperty(col), row.get(col.substring(alias.length()+1)), col);
			}
			entries++;
		}
		return entries;
	}

	/** Inserts dename with the request nv through dem and checks its entries. */
	Properties insert(DEManager dem, String dename, String... nv) throws Exception
	{
		Properties insprop = new Properties();
		// processInsert only fills insprop; performInsert writes it, so the check has to come
		// after both.
		dem.processInsert(dename, request(nv), insprop);
		dem.performInsert(insprop);
		assertEntriesWritten(insprop);
		return insprop;
	}

	@Test
	void buildingAManagerAddsTheSystemOverviewOnceAndDrawsStationsUnderIt() throws Exception
	{
		// Building the manager alone writes the system overview display, the single de2_pvdisplay
		// row checked next.
		DEManager dem = new DEManager(_pss, "");
		Map<String, Map<String, String>> disp = table("de2_pvdisplay");
		assertEquals(1, disp.size());
		String pk = disp.keySet().iterator().next();
		assertTrue(disp.get(pk).get("name").contains("SystemMap"));
		// The display's key also keys a de2_pvobject row of class 1.
		assertEquals("1", table("de2_pvobject").get(pk).get("FK_PVClass"));

		Properties insprop = new Properties();
		dem.processInsert("Substation", request("StationName", "S1", "CompanyName", "1", "ZoneName", "2"), insprop);
		dem.performInsert(insprop);
		// A new station is drawn under the overview: its parent relation takes the display's key.
		assertEquals(pk, insprop.getProperty("_station_pvstation_parentrel.FK_Parent"));

		// A second manager over the same tables finds the overview and adds none.
		new DEManager(newSubSystem(), "");
		assertEquals(1, table("de2_pvdisplay").size());
	}

	@ParameterizedTest
	@CsvSource({
		// Capacity, HasEarth, HasFeederBreaker, pattern, feeders
		"1, false, true,  _usubsingle, 1",
		"2, false, false, _usubsingle, 2",
		"1, true,  false, _usubground, 1",
		"2, true,  true,  _usubground, 2",
		"3, false, true,  _usubcombo,  1",
		"3, true,  false, _usubcombo,  1" })
	void unisubInsertWritesEveryRowWithItsReferencesResolved(String cap, String earth, String fdrbkr,
		String pattern, int nfdr) throws Exception
	{
		DEManager dem = new DEManager(_pss, "");
		Properties req = new Properties();
		// The shipped request is loaded, then the three switches are overridden per case.
		req.load(new FileInputStream("config/de/unisub.properties"));
		req.replaceProperty("Capacity", cap);
		req.replaceProperty("HasEarth", earth);
		req.replaceProperty("HasFeederBreaker", fdrbkr);
		Properties insprop = new Properties();
		dem.processInsert("MelscadaUnisub", req, insprop);
		dem.performInsert(insprop);
		assertTrue(assertEntriesWritten(insprop) > 100);

		// references point at rows of the tables they name
		Set<String> pvobj = table("de2_pvobject").keySet();
		Set<String> psr = table("de2_psr").keySet();
		for (Map<String, String> r : table("de2_pvconnector").values())
		{
			assertTrue(pvobj.contains(r.get("FK_Device1")));
			assertTrue(r.get("FK_Device2").isEmpty() || pvobj.contains(r.get("FK_Device2")));
			assertTrue(psr.contains(r.get("FK_Terminal")));
		}
		for (Map<String, String> r : table("de2_pv2pv").values())
			assertTrue(pvobj.containsAll(Arrays.asList(r.get("FK_Parent"), r.get("FK_Child"))));
		for (Map<String, String> r : table("de2_pvpsr").values())
			assertTrue(psr.contains(r.get("FK_PowerSystemResource")));
		for (String t : new String[] { "de2_station", "de2_breaker", "de2_xfr", "de2_junction", "de2_bus", "de2_ground", "de2_feeder" })
			assertTrue(psr.containsAll(table(t).keySet()), t);

		// the pattern's devices, each breaker on its status point, the feeders
		boolean ground = pattern.equals("_usubground"), combo = pattern.equals("_usubcombo");
		// For "2, true, true, _usubground, 2": 2 pattern breakers plus 2 feeder breakers gives 4;
		// for "2, false, false, _usubsingle, 2" it gives 1.
		int breakers = (ground || combo ? 2 : 1) + (fdrbkr.equals("true") ? nfdr : 0);
		assertNotNull(insprop.getProperty(pattern+"_station_CimStation"));
		assertEquals(breakers, table("de2_breaker").size());
		assertEquals(ground ? 1 : 0, table("de2_ground").size());
		// The combo pattern has three windings, the others two.
		assertEquals(combo ? 3 : 2, table("de2_wnd").size());
		Set<String> terminals = new HashSet<>();
		// Measurements with a terminal must point at exactly the set of breakers, one status point
		// for each.
		for (Map<String, String> r : table("de2_measurement").values())
			if (!r.get("FK_Terminal").isEmpty())
				terminals.add(r.get("FK_Terminal"));
		assertEquals(table("de2_breaker").keySet(), terminals);
		Map<String, Map<String, String>> us = table("de2_unisub");
		assertEquals(1, us.size());
		assertTrue(table("de2_station").containsKey(us.keySet().iterator().next()));
		Set<String> fdrs = new HashSet<>();
		for (Map.Entry<String, Map<String, String>> e : table("de2_fdrline").entrySet())
		{
			assertTrue(table("de2_feeder").containsKey(e.getKey()));
			fdrs.add(e.getValue().get("FeederNumber"));
		}
		assertEquals(nfdr == 1 ? Set.of("F1") : Set.of("F1", "F2"), fdrs);
		// Four fields plus two per feeder: 6 for one feeder, 8 for two.
		assertEquals(4+2*nfdr, table("de2_pvrtfield").size());
	}

	@Test
	void cimObjectsOfEachShapeWriteTheirRowsWithTheLinksTheRequestNames() throws Exception
	{
		DEManager dem = new DEManager(_pss, "");
		String psr = ".PK_PowerSystemResource";
		// a breaker in the station shipped in de2_findpvsta is drawn in that station's PV object
		Properties b = insert(dem, "CircuitBreaker", "BreakerName", "B1", "CompanyName", "1", "ZoneName", "1",
			"StationName", "1", "VoltageLevelName", "1", "NormalOpen", "false");
		// StationName 1 is the shipped station, so the breaker's parent is PV object 1.
		assertEquals("1", b.getProperty("_breaker_pvbreaker_parentrel.FK_Parent"));
		String bkr = b.getProperty("_breaker_cimbreaker"+psr);

		String cap = insert(dem, "Capacitor", "CapacitorName", "C1", "CompanyName", "1", "ZoneName", "2",
			"StationName", "1", "VoltageLevelName", "3", "NominalMVAr", "25").getProperty("_cimcap"+psr);
		// The whole row is compared, so an extra or missing column fails the test.
		assertEquals(Map.of("PK_PowerSystemResource", cap, "FK_Station", "1", "FK_VoltageLevel", "3", "NominalMVAr", "25"),
			table("de2_cap").get(cap));
		Map<String, String> cappsr = table("de2_psr").get(cap);
		assertEquals("C1", cappsr.get("name"));
		assertEquals("2", cappsr.get("FK_Zone"));
		// FK_Class is resolved through de2_cimclass to the class name.
		assertEquals("CapacitorBank", table("de2_cimclass").get(cappsr.get("FK_Class")).get("ClassName"));

		// a relay protecting the breaker: FK_ProtectedDevice takes ProtectedDeviceName
		String relay = insert(dem, "OverCurrentRelay", "RelayName", "R1", "CompanyName", "1", "ZoneName", "1",
			"ProtectedDeviceName", bkr, "PickupValue", "1.2", "TimeDelay", "0.5").getProperty("_cimocrelay"+psr);
		assertEquals(bkr, table("de2_protrelay").get(relay).get("FK_ProtectedDevice"));

		// A title has no power system resource; its key is PK_TitleData.
		String title = insert(dem, "OtsTitle", "Title", "Case 1").getProperty("_otstitle.PK_TitleData");
		assertEquals(Map.of("PK_TitleData", title, "Title", "Case 1"), table("de2_otstitle").get(title));
	}

	@Test
	void requiredPropertyNamesOfADenameAndNullForAnUnknownOne() throws Exception
	{
		DEManager dem = new DEManager(_pss, "");
		// A known dename gives its 15 required names; an unknown one gives null, not an empty
		// array.
		assertEquals(15, dem.getRequiredPropertyNames("MelscadaUnisub").length);
		assertNull(dem.getRequiredPropertyNames("NoSuchDename"));
	}

	@Test
	void deleteRemovesThePsrRow() throws Exception
	{
		DEManager dem = new DEManager(_pss, "");
		Properties req = new Properties();
		req.load(new FileInputStream("config/de/unisub.properties"));
		Properties insprop = new Properties();
		dem.processInsert("MelscadaUnisub", req, insprop);
		dem.performInsert(insprop);
		String sta = insprop.getProperty("_usubsingle_station_cimstation_PSR.PK_PowerSystemResource");
		int n = table("de2_psr").size();

		// Deleting by the station's key removes exactly one de2_psr row; a key that is not a
		// number throws NumberFormatException.
		dem.processDelete("MelscadaUnisub", sta);
		assertFalse(table("de2_psr").containsKey(sta));
		assertEquals(n-1, table("de2_psr").size());
		assertThrows(NumberFormatException.class, () -> dem.processDelete("MelscadaUnisub", "x"));
	}

	@Test
	void insertFollowsReferencesKeepsGivenKeysAndLeavesOutWhatCannotResolve() throws Exception
	{
		String def = BulkInsertProcessor.CDSDEF;
		// A value starting with _$ names another property to take it from: rel.FK_Child follows
		// T.a.b to T.base and gets 42; lost.length names nowhere.length, which is never given, so
		// lost is not written, and after, which refers to lost, is left out too.
		Properties p = request("rel"+def, "de2_pv2pv", "rel.FK_Parent", "_$node.PK_PVObject",
			"rel.FK_Child", "_$T.a.b", "T.a.b", "_$T.base", "T.base", "42",
			"node"+def, "de2_pvnode", "node.PK_PVObject", "9", "node.length", "7",
			"lost"+def, "de2_pvnode", "lost.length", "_$nowhere.length",
			"after"+def, "de2_pv2pv", "after.FK_Parent", "_$lost.PK_PVObject", "after.FK_Child", "1");
		new BulkInsertProcessor(_pss).insert(p);
		// The checks below read the files from disk, after sync on the factory.
		_pss.getCDSFactory().sync();

		// The given key 9 is kept rather than replaced by a generated one.
		assertEquals(Map.of("9", Map.of("PK_PVObject", "9", "length", "7")), table("de2_pvnode"));
		Map<String, Map<String, String>> rel = table("de2_pv2pv");
		assertEquals(1, rel.size());
		Map<String, String> r = rel.values().iterator().next();
		assertEquals("9", r.get("FK_Parent"));
		assertEquals("42", r.get("FK_Child"));
		// The key generated for rel is written back into p.
		assertEquals(r.get("PK_PVtoPV"), p.getProperty("rel.PK_PVtoPV"));
	}
}
