/*
 * Runs CDSReporter end to end against a CDSServer started for each test on a free port, with a
 * factory loaded through CDSFactory.loadFactory, and compares the CSV files it writes byte for
 * byte. The expected text shows the output format: a header row of quoted property names, strings
 * in double quotes, numbers unquoted, "\n" line ends, and hidden properties left out.
 */
package pdc.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.cds.CDSServer;

/**
 * CDSReporter as main joins it (factory config/factory.csv, the shipped control file), against
 * the stand-in CDS server on a free port, writing into a temporary directory instead of main's.
 */
class CDSReporterTest
{
   static final String FACTORY = "CsvCDS:filename=config/factory.csv,readonly=true";
   CDSServer _server;
   CDSFactory _factory;
   @TempDir
   File _dir;

   @BeforeEach
   void start() throws Exception
   {
      // Port 0 lets the system choose, and getPort returns the port chosen.
      _server = new CDSServer( 0);
      _server.start();
      _factory = CDSFactory.loadFactory( FACTORY, "127.0.0.1", _server.getPort(), false);
   }

   @AfterEach
   void stop()
   {
      // The factory is cleaned up while the server is still running.
      _factory.cleanup();
      _server.close();
   }

   static String read( File f) throws Exception
   {
      return new String( Files.readAllBytes( f.toPath()), "UTF-8");
   }

   @Test
   void writesOneCsvPerRowOfTheShippedControlFile() throws Exception
   {
      File out = new File( _dir, "reports");
      new CDSReporter( _factory, out.getPath())
         .writeReports( "CsvCDS:filename=joins/modelexchange/report/reportctrl.csv,readonly=true");
      assertEquals( "\"PK_Class\",\"ClassName\"\n1,\"Breaker\"\n2,\"DisconnectSwitch\"\n3,\"Fuse\"\n",
                    read( new File( out, "DeviceClasses.csv")));
      // Prefix values keep their trailing blank, so strings are written untrimmed, and a negative
      // double is written as -35.25.
      assertEquals( "\"PK_Point\",\"Prefix\",\"StationKey\",\"StationName\",\"EquipKey\",\"EquipName\",\"Value\"\n"
                    + "1,\"P \",10,\"NORTH\",101,\"BRK-A\",120.5\n"
                    + "2,\"P \",11,\"SOUTHERN-INTERCONNECT\",102,\"BRK-B-FEEDER-TO-RIVERSIDE\",-35.25\n"
                    + "3,\"Q \",10,\"NORTH\",103,\"DS-C\",12.75\n",
                    read( new File( out, "SnapshotPoints.csv")));
   }

   @Test
   void leavesHiddenPropertiesOutAndStopsAtTheFirstFileItCannotWrite() throws Exception
   {
      File data = new File( _dir, "meters.csv");
      Files.write( data.toPath(), "Name,Code:int:hidden,Rating:double,Count:int\nM1,7,1.5,3\nM2,8,2.25,4\n"
                   .getBytes( "UTF-8"));
      File ctrl = new File( _dir, "ctrl.csv");
      // Three control rows point at the same data file; the second row's object name has a
      // directory, "nodir", that does not exist under the output directory.
      Files.write( ctrl.toPath(), ( "ObjectName,CDSName\nMeters,CsvCDS:filename=" + data.getPath()
                   + "\nnodir/Bad,CsvCDS:filename=" + data.getPath() + "\nAfter,CsvCDS:filename="
                   + data.getPath() + "\n").getBytes( "UTF-8"));
      CDSReporter r = new CDSReporter( _factory, _dir.getPath());
      // The failure at the second row ends writeReports, so the first report is complete and the
      // third is never started.
      assertThrows( FileNotFoundException.class,
                    () -> r.writeReports( "CsvCDS:filename=" + ctrl.getPath() + ",readonly=true"));
      // Code, marked :hidden, has no column, and the int and double values are written unquoted.
      assertEquals( "\"Name\",\"Rating\",\"Count\"\n\"M1\",1.5,3\n\"M2\",2.25,4\n",
                    read( new File( _dir, "Meters.csv")));
      assertFalse( new File( _dir, "After.csv").exists());
   }

   @Test
   void writesNoHeaderWhenShowHeadersIsFalse() throws Exception
   {
      File data = new File( _dir, "m.csv");
      Files.write( data.toPath(), "Name,Rating:double\nM1,1.5\n".getBytes( "UTF-8"));
      // With this constructor's two false flags, only the data row is written.
      new CDSReporter( _factory, _dir.getPath(), false, false, null, null)
         .writeSingleReport( "CsvCDS:filename=" + data.getPath(), "M");
      assertEquals( "\"M1\",1.5\n", read( new File( _dir, "M.csv")));
   }
}
