package pdc.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The rules the CDS jobs rest on, through CDSFactory, BufferedCDS and cdsnet against the stand-in.
 */
class CdsServerRulesTest extends CdsServerFixture
{
   /** records the specs of every notification */
   static class Recorder implements com.rallazo.ccapi.cds.CDSMethodHandler
   {
      Vector _specs = new Vector();
      Vector _names = new Vector();

      public com.rallazo.ccapi.cds.CDS callMethod( com.rallazo.ccapi.cds.CDS r, com.rallazo.ccapi.cds.CDS p, long[] s, int n )
      {
         return( null );
      }

      public synchronized void notifyMethod( com.rallazo.ccapi.cds.CDS c, com.rallazo.ccapi.cds.CDS p, long[] s, int n )
      {
         for( int i = 0; i < n; i++ )
         {
            _specs.add( s[i] );
            _names.add( c.getPropertyName( 0 ) + "=" + c.getStringValue( c.getPropertyName( 0 ), s[i] ) );
         }
      }
   }

   static String def( File f )
   {
      return( "CsvCDS:filename=" + f.getPath() );
   }

   @Test
   void cacheWindowMovesOnMiss() throws Exception
   {
      File f = write( "six.csv", "Name\na\nb\nc\nd\ne\nf\n" );
      CDSFactory fact = factory( factoryFile( "f1.csv" ) );
      BufferedCDS cds = (BufferedCDS)fact.getCDS( def( f ) + ",cacherowcount=2", true );
      assertEquals( 0, cds.getCacheStart() );
      assertEquals( 5, cds.getResourceSpec( 4 ) );
      assertTrue( cds.getCacheStart() == 3 || cds.getCacheStart() == 4, "" + cds.getCacheStart() );
      assertEquals( "e", cds.getStringValue( "Name", 5 ) );
      assertEquals( "a", cds.getStringValue( "Name", 1 ) );
      assertEquals( 0, cds.getCacheStart() );
      fact.cleanup();
   }

   @Test
   void eventsReachOnlyWhatASecondClientRegistered() throws Exception
   {
      File f = write( "events.csv", METERS );
      CDSFactory fa = factory( factoryFile( "fa.csv" ) );
      CDSFactory fb = factory( factoryFile( "fb.csv" ) );
      CDS a = (CDS)fa.getCDS( def( f ), true );
      BufferedCDS b = (BufferedCDS)fb.getCDS( def( f ) + ",cacherowcount=1", true );
      Recorder data = new Recorder();
      Recorder struct = new Recorder();
      cdsnet net = (cdsnet)fb.getCDSInterface();
      net.registerMethodHandler( b, "EventPropertyValueChange", null, net.mapMethodHandler( data, b ), new long[] { 2 }, 1 );
      b.registerMethodHandler( "EventStructureChange", null, struct, null, 0 );

      a.setStringValue( "Name", 5, "five" );
      a.setStringValue( "Name", 2, "two" );
      a.setDoubleValue( "Value", 2, 3.5 );
      long added = a.addResource( null );
      for( int i = 0; i < 100 && (data._specs.size() < 2 || struct._specs.size() < 1); i++ )
      {
         fb.pollForEvents();
         Thread.sleep( 50 );
      }
      assertEquals( "[2, 2]", data._specs.toString() );
      assertEquals( "[Name=two, Value=3.5]", data._names.toString() );
      assertEquals( "[" + added + "]", struct._specs.toString() );
      assertEquals( 4, b.getResourceCount() );
      fa.cleanup();
      fb.cleanup();
   }

   @Test
   void syncWritesTheFileAndReadOnlyRefuses() throws Exception
   {
      File f = write( "sync.csv", METERS );
      CDSFactory fact = factory( factoryFile( "f2.csv" ) );
      CDS ro = (CDS)fact.getCDS( def( f ) + ",readonly=true", true );
      CDS rw = (CDS)fact.getCDS( def( f ), true );
      CDS fresh = (CDS)fact.getCDS( def( f ) + ",cacherowcount=0", true );

      assertFalse( ro.hasPropertyUpdate( "Name" ) );
      ro.setStringValue( "Name", 1, "refused" );
      ro.addResource( null );
      ro.removeResource( 2 );
      ro.sync();
      assertEquals( "north", fresh.getStringValue( "Name", 1 ) );
      assertTrue( fresh.hasResourceSpec( 2 ) && !fresh.hasResourceSpec( 6 ) );
      assertEquals( METERS, read( f ) );

      assertTrue( rw.hasPropertyUpdate( "Name" ) );
      rw.setStringValue( "Name", 1, "written" );
      rw.setBooleanValue( "Active", 5, true );
      assertEquals( "written", fresh.getStringValue( "Name", 1 ) );
      assertEquals( METERS, read( f ) );
      rw.sync();
      assertEquals( METERS.replace( "north", "written" ).replace( "5,west,,", "5,west,,true" )
         .replace( "Name,", "Name:string," ), read( f ) );
      fact.cleanup();
   }

   @Test
   void sharedFactories() throws Exception
   {
      write( "meters.csv", METERS );
      write( "other/meters.csv", "Name\nx\n" );
      String name = factoryFile( "shared.csv" ).getPath();
      CDSFactory f = CDSFactory.loadFactory( name, HOST, _port );
      assertSame( f, CDSFactory.loadFactory( name, HOST, _port ) );

      // aliases and variables
      assertEquals( _dir.getPath(), f.getVariable( "dir" ) );
      CDS m = (CDS)f.getCDS( "meters,cacherowcount=1", true );
      assertEquals( "CsvCDS:filename=" + _dir + "/meters.csv,cacherowcount=1", m.getStringConfiguration() );
      assertEquals( 3, m.getResourceCount() );
      f.setVariable( "dir", _dir + "/other" );
      assertEquals( 1, ((CDS)f.getCDS( "meters", true )).getResourceCount() );

      // the handler runs while no factory can talk to its server
      boolean[] ran = { false };
      Thread[] t = { null };
      CDSFactory.lockAllFactories( () -> {
         t[0] = new Thread( () -> f.refresh() );
         t[0].start();
         try
         {
            t[0].join( 300 );
         }
         catch( InterruptedException e )
         {
         }
         ran[0] = t[0].isAlive();
      } );
      t[0].join( 5000 );
      assertTrue( ran[0] );
      assertFalse( t[0].isAlive() );

      // reference counts: the factory goes when its last user cleans up
      f.cleanup();
      assertSame( f, CDSFactory.loadFactory( name, HOST, _port ) );
      f.cleanup();
      f.cleanup();
      CDSFactory g = CDSFactory.loadFactory( name, HOST, _port );
      assertNotSame( f, g );

      // the last process-wide reference resets every shared factory
      CDSFactory.IncrementReferenceCount();
      CDSFactory.DecrementReferenceCount();
      CDSFactory h = CDSFactory.loadFactory( name, HOST, _port );
      assertNotSame( g, h );
      h.cleanup();
   }
}
