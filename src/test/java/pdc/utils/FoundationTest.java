package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdc.cds.CDSFactory;
import pdc.cds.CDSFactoryMonitor;
import stub.cds.CDSServer;

class FoundationTest
{
   @Test
   void pdcEnvFallsBackToSystemPropertiesAndNeverGivesNullForOneArgument()
   {
      assertEquals( "", PDCEnv.getProperty( "pdc.test.unset" ) );
      assertNull( PDCEnv.getProperty( "pdc.test.unset", null ) );
      System.setProperty( "pdc.test.fromD", "5218" );
      assertEquals( "5218", PDCEnv.getProperty( "pdc.test.fromD", "1" ) );
      PDCEnv.setProperty( "pdc.test.fromD", "6000" );
      assertEquals( "6000", PDCEnv.getProperty( "pdc.test.fromD" ) );
   }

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
      PDCEnv.setProperty( "pdc.env.URLLogger", "true" );
      try
      {
         CDSFactory f = new CDSFactory( fc.getPath(), "127.0.0.1", server.getPort() );
         f.getCDS( "CsvCDS:filename=" + csv.getPath(), true ).sync();
         f.cleanup();
      }
      finally
      {
         PDCEnv.setProperty( "pdc.env.URLLogger", "" );
         CDSFactoryMonitor.CloseMonitor();
         server.close();
      }
   }

   @Test
   void substitutesKnownVariablesOnly()
   {
      java.util.Properties vars = new java.util.Properties();
      vars.setProperty( "area", "north" );
      assertEquals( "csvcds:filename=north.csv,x=${other}",
         new StringSubstitute( "csvcds:filename=${area}.csv,x=${other}", vars ).substitute() );
   }

   @Test
   void readCountedStreamReadsOneObjectFrameAtATime() throws Exception
   {
      java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
      for( int i = 0; i < 2; i++ )
      {
         ObjectOutputStream out = new ObjectOutputStream( bout );
         out.writeObject( "frame" + i );
         out.flush();
      }
      ByteArrayInputStream in = new ByteArrayInputStream( bout.toByteArray() );
      for( int i = 0; i < 2; i++ )
         assertEquals( "frame" + i, new ObjectInputStream( new ReadCountedInputStream( in ) ).readObject() );
   }
}
