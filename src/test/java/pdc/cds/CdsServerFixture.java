package pdc.cds;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import stub.cds.CDSServer;

/**
 * Starts the stand-in CDS server on a free port of 127.0.0.1 and writes the CSV files the tests
 * open: meters.csv (key PK_Meter) and a factory file with a variable and an alias.
 */
abstract class CdsServerFixture
{
   static final String HOST = "127.0.0.1";
   static final String METERS = "PK_Meter:long,Name,Value:double,Active:boolean\n"
      + "1,north,1.5,true\n2,\"south, east\",2.25,false\n5,west,,\n";

   static CDSServer _server;
   static int _port;

   @TempDir
   static File _dir;

   @BeforeAll
   static void startServer() throws Exception
   {
      _server = new CDSServer( 0 );
      _server.start();
      _port = _server.getPort();
   }

   @AfterAll
   static void stopServer()
   {
      CDSFactoryMonitor.CloseMonitor();
      _server.close();
   }

   static File write( String name, String text ) throws Exception
   {
      File f = new File( _dir, name );
      f.getParentFile().mkdirs();
      Files.writeString( f.toPath(), text );
      return( f );
   }

   static String read( File f ) throws Exception
   {
      return( Files.readString( f.toPath() ) );
   }

   /** a factory file: variable dir = the test directory, alias meters = its meters.csv */
   static File factoryFile( String name ) throws Exception
   {
      return( write( name, "Name,Definition\n$dir," + _dir + "\nmeters,\"CsvCDS:filename=${dir}/meters.csv\"\n" ) );
   }

   static CDSFactory factory( File f )
   {
      return( new CDSFactory( f.getPath(), HOST, _port ) );
   }
}
