/*
 * Runs DETestConfig's main with -f so it writes its dump to a properties file in a temporary
 * directory, then loads that file back and checks that its key set is exactly the expected
 * template keys.
 */
package pdc.de;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DETestConfig's dump: every DE object is made with no tables and writes its template.
 */
class DETestConfigTest
{
	@Test
	void dumpListsTheTemplateKeysOfEveryDEObject(@TempDir Path dir) throws Exception
	{
		String fn = dir.resolve("pv.properties").toString();
		DETestConfig.main(new String[] { "-f", fn });

		java.util.Properties dump = new java.util.Properties();
		dump.load(new FileInputStream(fn));
		// The dump holds a -- key beside the template keys; dropping it leaves only T. keys to
		// compare.
		dump.remove("--");
		Set<String> expected = new HashSet<>();
		for (String f : new String[] { "UniSub.StationName", "UniSub.RTFieldIsRemote", "UniSub.RTFieldIsAlarmDisabled",
			"UniSub.RTFieldIsSelected", "UniSubSingle.TXRTField", "UniSubGround.TXRTField", "UniSubCombo.TXRTField",
			"FeederLoad1.Feeder1RTField", "FeederLoad1.Feeder1FailureRTField", "FeederLoad2.Feeder1RTField",
			"FeederLoad2.Feeder2RTField", "FeederLoad2.Feeder1FailureRTField", "FeederLoad2.Feeder2FailureRTField" })
		{
			// Each field gives two keys, so UniSub.StationName expects T.UniSub.StationName.x and
			// T.UniSub.StationName.y, and the 13 fields expect 26 keys.
			expected.add("T."+f+".x");
			expected.add("T."+f+".y");
		}
		assertEquals(expected, dump.keySet());
		assertEquals("645", dump.getProperty("T.UniSub.RTFieldIsSelected.x"));
	}
}
