package pdc.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import pdc.utils.PDCEnv;

/**
 * CDSFactory through the JNI transport (pdc.cds.class=pdc.cds.cdsjni), whose native library is the
 * stand-in built from stubs/native/cdsjni.c, against the stand-in server.
 */
class CdsJniTest extends CdsServerFixture
{
   @Test
   void readsAndPollsAnotherClientsChange() throws Exception
   {
      File f = write( "meters.csv", METERS );
      CDSFactory fact;
      Properties env = PDCEnv.getProperties();
      env.setProperty( "pdc.cds.class", "pdc.cds.cdsjni" );
      env.setProperty( "pdc.cds.host", HOST );
      env.setProperty( "pdc.cds.port", "" + _port );
      try
      {
         fact = new CDSFactory( factoryFile( "fjni.csv" ).getPath() );
      }
      finally
      {
         env.remove( "pdc.cds.class" );
         env.remove( "pdc.cds.host" );
         env.remove( "pdc.cds.port" );
      }
      assertTrue( fact.getCDSInterface() instanceof cdsjni );
      CDS cds = (CDS)fact.getCDS( "meters", true );
      assertEquals( "south, east", cds.getStringValue( "Name", 2 ) );
      // an alias not in the factory's list goes to the server as it is, which has no such CDS
      assertEquals( 0, ((CDS)fact.getCDS( "nosuch", true )).getAddressValue() );

      CdsServerRulesTest.Recorder r = new CdsServerRulesTest.Recorder();
      cds.registerMethodHandler( "EventPropertyValueChange", null, r, null, 0 );
      CDSFactory other = factory( factoryFile( "fnet.csv" ) );
      ((CDS)other.getCDS( "CsvCDS:filename=" + f.getPath(), true )).setStringValue( "Name", 5, "five" );
      for( int i = 0; i < 100 && r._specs.size() < 1; i++ )
      {
         fact.pollForEvents();
         Thread.sleep( 50 );
      }
      assertEquals( "[Name=five]", r._names.toString() );
      other.cleanup();
      fact.cleanup();
   }
}
