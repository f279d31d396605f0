/*
 * Runs ChangeSwitch against copies of the shipped config/changeswitch tables, reaching them
 * through a CDSServer on a free port. Before each test the tables are copied into a temporary
 * directory and System.out is captured; afterwards it is restored and the server closed. args
 * builds the command line from two parallel arrays. Each test then checks the synced CSV files,
 * header line dropped, together with the captured messages.
 */
package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdc.cds.CDSFactory;
import stub.cds.CDSServer;

/**
 * ChangeSwitch with its eleven CDS options on copies of the shipped config/changeswitch tables,
 * against the stand-in CDS server on a free port; the results are read from the synced files.
 */
class ChangeSwitchTest
{
   /**
    * The factory table is opened read-only, so the runs never write to it.
    */
   static final String FACTORY = "CsvCDS:filename=config/factory.csv,readonly=true";
   /**
    * TABLES and OPTIONS run in parallel: option i names the CDS for table i, so their orders must
    * agree.
    */
   static final String[] TABLES = { "psr", "change", "breaker", "dcswitch", "fuse", "class", "pvpsr",
      "pvbreaker", "pvswitch", "pvclass" };
   static final String[] OPTIONS = { "-namescds", "-changecds", "-breakercds", "-dcswcds", "-fusecds",
      "-classcds", "-pvpsrcds", "-pvbreakercds", "-pvswitchcds", "-pvclasscds" };
   CDSServer _server;
   @TempDir
   File _dir;
   PrintStream _stdout = System.out;
   ByteArrayOutputStream _out = new ByteArrayOutputStream();

   /** the stand-in on a free port, set as the server of factories loaded by name */
   static CDSServer startServer() throws Exception
   {
      CDSServer server = new CDSServer( 0);
      server.start();
      PDCEnv.setProperty( "pdc.cds.host", "127.0.0.1");
      PDCEnv.setProperty( "pdc.cds.port", String.valueOf( server.getPort()));
      return server;
   }

   @BeforeEach
   void start() throws Exception
   {
      _server = startServer();
      // Tests change only these copies, never the shipped tables.
      for( int i = 0; i < TABLES.length; i++)
         {
            Files.copy( new File( "config/changeswitch/" + TABLES[ i] + ".csv").toPath(),
                        new File( _dir, TABLES[ i] + ".csv").toPath());
         }
      // Autoflush means the printed messages are already in _out whenever a test reads it.
      System.setOut( new PrintStream( _out, true));
   }

   @AfterEach
   void stop()
   {
      System.setOut( _stdout);
      _server.close();
   }

   String[] args( String conversion)
   {
      // Ten options give 24 slots: 0 and 1 hold the factory, 2 to 21 the option pairs with table
      // i's CDS at 2i+3, and 22 and 23 the conversion type.
      String[] a = new String[ 2 * OPTIONS.length + 4];
      a[ 0] = "-factoryname";
      a[ 1] = FACTORY;
      for( int i = 0; i < OPTIONS.length; i++)
         {
            a[ 2 * i + 2] = OPTIONS[ i];
            a[ 2 * i + 3] = "CsvCDS:filename=" + new File( _dir, TABLES[ i] + ".csv").getPath();
         }
      a[ a.length - 2] = "-ct";
      a[ a.length - 1] = conversion;
      return a;
   }

   String table( String name) throws Exception
   {
      String s = new String( Files.readAllBytes( new File( _dir, name + ".csv").toPath()), "UTF-8");
      // Drops everything up to and including the first newline, the header. A file with no newline
      // comes back whole, since -1 + 1 is 0.
      return s.substring( s.indexOf( '\n') + 1);
   }

   void write( String name, String text) throws Exception
   {
      // Replaces the whole file, so the text must include its own header line.
      Files.write( new File( _dir, name + ".csv").toPath(), text.getBytes( "UTF-8"));
   }

   @Test
   void toSwitchMovesTheListedBreakersAndTheirPVsAndSkipsUnknownNames() throws Exception
   {
      // The change list holds a real breaker and a name that no device carries.
      write( "change", "Name,ClassName\nBRK-A,DisconnectSwitch\nNOPE,DisconnectSwitch\n");
      ChangeSwitch.main( args( "toswitch"));
      assertTrue( _out.toString().contains( "1) Skiping resource zero"), _out.toString());
      // BRK-A, key 101, leaves breaker and is appended to dcswitch after 103. Its class key
      // becomes 2, DS-C's class. Its PV 201 moves from pvbreaker to the end of pvswitch, and pvpsr
      // gives it class 2 as well.
      assertEquals( "102\n", table( "breaker"));
      assertEquals( "103\n101\n", table( "dcswitch"));
      assertEquals( "101,BRK-A,Breaker,2\n102,BRK-B,Breaker,1\n103,DS-C,DisconnectSwitch,2\n104,FU-D,Fuse,3\n",
                    table( "psr"));
      assertEquals( "202\n", table( "pvbreaker"));
      assertEquals( "203\n204\n201\n", table( "pvswitch"));
      assertEquals( "101,201,2\n102,202,1\n103,203,2\n104,204,2\n", table( "pvpsr"));
   }

   @Test
   void checkRunConvertsEachDeviceToItsListedClassAndReportsTheRest() throws Exception
   {
      // A fifth device, TR-E with class 4, is added so one conversion starts from a Transformer.
      write( "psr", "PK_PowerSystemResource:long,DeviceName,ClassName,FK_Class:long\n101,BRK-A,Breaker,1\n"
             + "102,BRK-B,Breaker,1\n103,DS-C,DisconnectSwitch,2\n104,FU-D,Fuse,3\n105,TR-E,Transformer,4\n");
      write( "change", "Name,ClassName\nFU-D,Breaker\nDS-C,Fuse\nBRK-B,Breaker\nBRK-A,Transformer\n"
             + "TR-E,DisconnectSwitch\n");
      // Built directly rather than through main, so execute's result and _factory can be
      // inspected.
      ChangeSwitch chg = new ChangeSwitch( args( "check"));
      assertFalse( chg.execute());
      chg.stop();
      String out = _out.toString();
      assertTrue( out.contains( "3) No valid class for conversion Transformer for object BRK-A"), out);
      assertTrue( out.contains( "4) The conversion from Transformer to DisconnectSwitch can not be performed for 105:TR-E"), out);
      // FU-D (104) moves to breaker with class 1 and its PV 204 to pvbreaker. DS-C (103) moves to
      // fuse with class 3, while its PV 203 stays in pvswitch and keeps class 2 in pvpsr. BRK-A
      // and TR-E stay where they were.
      assertEquals( "101\n102\n104\n", table( "breaker"));
      assertEquals( "", table( "dcswitch"));
      assertEquals( "103\n", table( "fuse"));
      assertEquals( "101,BRK-A,Breaker,1\n102,BRK-B,Breaker,1\n103,DS-C,DisconnectSwitch,3\n104,FU-D,Fuse,1\n"
                    + "105,TR-E,Transformer,4\n", table( "psr"));
      assertEquals( "201\n202\n204\n", table( "pvbreaker"));
      assertEquals( "203\n", table( "pvswitch"));
      assertEquals( "101,201,1\n102,202,1\n103,203,2\n104,204,1\n", table( "pvpsr"));
      // stop() cleaned the shared factory up, so loading it again builds a new one
      CDSFactory f = CDSFactory.loadFactory( FACTORY);
      assertNotSame( chg._factory, f);
      f.cleanup();
   }

   @Test
   void aDeviceOrPVThatItsNewTableRefusesStaysInItsOldTable() throws Exception
   {
      String[] a = args( "toswitch");
      // Slot 9 is the dcswitch CDS (i = 3); read-only, it leaves BRK-A in breaker and its class
      // unchanged.
      a[ 9] += ",readonly=true";
      ChangeSwitch.main( a);
      assertEquals( "101\n102\n", table( "breaker"));
      assertEquals( "101,BRK-A,Breaker,1\n", table( "psr").substring( 0, 20));
      a = args( "toswitch");
      // Slot 19 is the pvswitch CDS (i = 8). BRK-A does move to dcswitch, but its PV 201 stays in
      // pvbreaker with class 1.
      a[ 19] += ",readonly=true";
      ChangeSwitch.main( a);
      assertEquals( "103\n101\n", table( "dcswitch"));
      assertEquals( "201\n202\n", table( "pvbreaker"));
      assertEquals( "101,201,1\n", table( "pvpsr").substring( 0, 10));
   }

   @Test
   void aMissingOptionOrACdsThatDoesNotLoadStopsTheRun() throws Exception
   {
      // Only one of the ten CDS options is given, so the run prints its message and never sets
      // _factory.
      ChangeSwitch chg = new ChangeSwitch( new String[] { "-factoryname", FACTORY, "-namescds", "x" });
      chg.execute();
      assertTrue( _out.toString().contains( "The cds string information was not complete. Exiting."));
      assertEquals( null, chg._factory);
      String[] a = args( "toswitch");
      // Slot 13 is the class CDS (i = 5), pointed at a file that does not exist; the breaker and
      // psr tables come out unchanged.
      a[ 13] = "CsvCDS:filename=" + new File( _dir, "nosuch.csv").getPath();
      ChangeSwitch.main( a);
      assertEquals( "101\n102\n", table( "breaker"));
      assertEquals( "101,BRK-A,Breaker,1\n", table( "psr").substring( 0, 20));
   }
}
