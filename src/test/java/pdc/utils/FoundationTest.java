/*
 * Runs a CsvCDS client through CDSFactory to a CDSServer on a free local port with the
 * pdc.env.URLLogger property switched on, then checks that the value it set reached the CSV file.
 * The finally block clears the property and closes the factory monitor and the server, so later
 * tests start without them.
 */
package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdc.cds.CDSFactory;
import pdc.cds.CDSFactoryMonitor;
import stub.cds.CDSServer;

class FoundationTest
{
   @Test
   void urlLoggingLeavesADirectSocketClientWorking( @TempDir File dir ) throws Exception
   {
      // the trace names the tunnel's URL, which a direct socket does not have
      File csv = new File( dir, "m.csv" );
      Files.writeString( csv.toPath(), "Name\na\n" );
      File fc = new File( dir, "factory.csv" );
      Files.writeString( fc.toPath(), "Name,Definition\n" );
      CDSServer server = new CDSServer( 0 );
      server.start();
      // Set before the factory is built, so the whole client session runs with URL logging on.
      PDCEnv.setProperty( "pdc.env.URLLogger", "true" );
      try
      {
         CDSFactory f = new CDSFactory( fc.getPath(), "127.0.0.1", server.getPort() );
         com.rallazo.ccapi.cds.CDS cds = f.getCDS( "CsvCDS:filename=" + csv.getPath(), true );
         cds.setStringValue( "Name", 1, "b" );
         cds.sync();
         f.cleanup();
         // After sync and cleanup the header carries the column type, so the file shows both the
         // type and the new value.
         assertEquals( "Name:string\nb\n", Files.readString( csv.toPath() ) );
      }
      finally
      {
         PDCEnv.setProperty( "pdc.env.URLLogger", "" );
         CDSFactoryMonitor.CloseMonitor();
         server.close();
      }
   }
}
