/*
 * Checks SeSnapshotFormatter and SeSnapshotReader against the shipped snapshot input. The
 * formatter test starts a CDSServer on a free port and loads the factory against it. It then names
 * the point properties to read and appends one fitted line per key under the input's two header
 * lines. The reader test parses two copies whose modification times differ, then sorts them as
 * save cases.
 */
package pdc.epriots.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdc.cds.CDSFactory;
import stub.cds.CDSServer;

/**
 * The snapshot utilities on the shipped snapshot input and its points CDS, read through the
 * stand-in CDS server on a free port.
 */
class SnapshotTest
{
   @TempDir
   File _dir;

   @Test
   void formatterAppendsOneFittedLinePerKeyWithTheLengthsOfLineOne() throws Exception
   {
      // Port 0 lets the system choose a free port; getPort then hands that port to the factory.
      CDSServer server = new CDSServer( 0);
      server.start();
      CDSFactory f = CDSFactory.loadFactory( "config/factory.csv", "127.0.0.1", server.getPort(), false);
      SeSnapshotFormatter fmt = new SeSnapshotFormatter();
      fmt.setCds( f.getCDS( "snap_points", true));
      // Keys 1, 2 and 3 give the three point lines expected below, in the same order.
      fmt.setKey( new long[] { 1, 2, 3 });
      fmt.setPrefixProp( "Prefix");
      fmt.setStationNameProp( "StationName");
      fmt.setStationKeyProp( "StationKey");
      fmt.setEquipNameProp( "EquipName");
      fmt.setEquipKeyProp( "EquipKey");
      fmt.setDataProp( "Value");
      fmt.setInFileName( "config/snapshot/snapshot.txt");
      // With string lengths located, the station and equipment fields are padded or cut to 8 and
      // 12 characters, the last two numbers of line one: "NORTH" becomes "NORTH   " and "BRK-A"
      // becomes "BRK-A" plus seven spaces.
      fmt.setLocateStringLengths( true);
      fmt.setDir( new File( _dir, "out").getPath());
      fmt.setOutFileName( "snap.txt");
      fmt.append();
      // The formatter is reset and the factory and server shut down before the output file is
      // read.
      fmt.reset();
      f.cleanup();
      server.close();
      assertEquals( "2026 12 17 15 30 00 8 12\nSE Snapshot 0042\n"
                    + "P NORTH   BRK-A       120.5\n"
                    + "P SOUTH:11BRK-B-FE:102-35.25\n"
                    + "Q NORTH   DS-C        12.75\n",
                    new String( Files.readAllBytes( new File( _dir, "out/snap.txt").toPath()), "UTF-8"));
   }

   @Test
   void readerParsesTheSavedCaseAndSaveCasesSortByRealTime() throws Exception
   {
      File older = new File( _dir, "older.txt");
      File newer = new File( _dir, "newer.txt");
      Files.copy( new File( "config/snapshot/snapshot.txt").toPath(), older.toPath());
      Files.write( newer.toPath(), "2025 1 2 3 4 5 14 32\nSE Study 7\n".getBytes());
      // The two modification times are 60000 ms apart, so older.txt is the earlier file on disk.
      older.setLastModified( 1000000000000L);
      newer.setLastModified( 1000000060000L);
      SeSnapshotReader a = new SeSnapshotReader( newer);
      SeSnapshotReader b = new SeSnapshotReader( older);
      a.parse();
      b.parse();
      // GregorianCalendar months are zero-based, so 11 is the "12" (December) in the input's first
      // line.
      assertEquals( new GregorianCalendar( 2026, 11, 17, 15, 30, 0).getTime(), b.getVirtualTime());
      assertEquals( "0042", b.getId());
      assertEquals( "Snapshot 0042", b.getDescription());
      assertEquals( new GregorianCalendar( 2025, 0, 2, 3, 4, 5).getTime(), a.getVirtualTime());
      ArrayList cases = new ArrayList();
      cases.add( a);
      cases.add( b);
      // b sorts first although its virtual time, 2026, is later than a's, 2025, and a was added
      // first; the order follows the files' modification times.
      Collections.sort( cases);
      assertEquals( b, cases.get( 0));
   }
}
