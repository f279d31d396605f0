/*
 * Starts a stub CDS server before each test and restores stdin, stdout and the server afterwards,
 * since the test swaps System.in and System.out for in-memory streams to drive TestClassManager's
 * menu.
 */
package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.cds.CDSServer;

/**
 * TestClassManager finds pdc.cds.test in the build's class directory and runs the picked test
 * against the stand-in CDS server on a free port, configured through PDCEnv.
 */
class TestClassManagerTest
{
   CDSServer _server;
   InputStream _stdin = System.in;
   PrintStream _stdout = System.out;
   ByteArrayOutputStream _out = new ByteArrayOutputStream();

   @BeforeEach
   void start() throws Exception
   {
      _server = ChangeSwitchTest.startServer();
      PDCEnv.setProperty( "pdc.test.factory", "CsvCDS:filename=config/factory.csv,readonly=true");
   }

   @AfterEach
   void stop()
   {
      System.setOut( _stdout);
      System.setIn( _stdin);
      _server.close();
   }

   @Test
   void listsTheTestClassesAndRunsThePickedOneUntilQ()
   {
      PDCEnv.setProperty( "pdc.test.cds", "chgsw_class");
      // The three input lines answer the three Enter Selection prompts counted below: each 1 runs
      // CDS open, which passes twice, and q ends the loop.
      System.setIn( new ByteArrayInputStream( "1\n1\nq\n".getBytes()));
      System.setOut( new PrintStream( _out, true));
      TestClassManager.main( new String[ 0]);
      String out = _out.toString();
      assertTrue( out.contains( "    1:\tCDS open\n"), out);
      // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
      // number of matches even when a match ends the output.
      assertEquals( 2, out.split( "CDS open: Passed \\(3 resources in chgsw_class\\)", -1).length - 1, out);
      assertEquals( 3, out.split( "Enter Selection: ", -1).length - 1, out);
   }
}
