package pdc.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.ref.Reference;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stub.cds.CDSServer;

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
   void eventsReachTheHandlersRegisteredForThem() throws Exception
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

   /** runs c on a thread of its own */
   static FutureTask start( Callable c )
   {
      FutureTask t = new FutureTask( c );
      new Thread( t ).start();
      return( t );
   }

   /**
    * With pdc.cds.autoreconnect=on a client outlives a restart of its server: the reconnect
    * reopens every CDS of the factory, an empty one too, with the data registrations its clients
    * made, and tells the structure handlers only what changed while it was away (removes made
    * by this client one at a time or together, or by another client outside its cache window).
    * A request that is the first one after the restart gets its own answer: a read without cache,
    * a getCDS, a cache reload, a factory load.
    */
   @Test
   void autoReconnectReopensTheCDSsAfterAServerRestart() throws Exception
   {
      File f = write( "restart.csv", "PK_Meter:long,Name\n1,a\n2,b\n3,c\n4,d\n5,e\n" );
      File none = write( "none.csv", "Name\n" );
      System.setProperty( "pdc.cds.autoreconnect", "on" );
      try
      {
         CDSFactory fb = factory( factoryFile( "fr.csv" ) );
         BufferedCDS b = (BufferedCDS)fb.getCDS( def( f ) + ",cacherowcount=1", true );
         CDS empty = (CDS)fb.getCDS( def( none ), true );
         Recorder struct = new Recorder();
         b.registerMethodHandler( "EventStructureChange", null, struct, null, 0 );
         // all specs of property Name, where cancelling one spec changes nothing
         Recorder data = new Recorder();
         String ev = "EventPropertyValueChange";
         b.registerMethodHandler( ev, new EventCDS( "PropertyName", new String[] { "Name" }, new long[] { 1 } ), data, null, 0 );
         b.cancelMethodRegistration( ev, new EventCDS( "PropertyName", new String[] { "Value" }, new long[] { 1 } ), data, new long[] { 2 }, 1 );
         // spec 5 with its properties cancelled: told nothing
         Recorder cleared = new Recorder();
         b.registerMethodHandler( ev, null, cleared, new long[] { 1, 5 }, 2 );
         b.cancelMethodRegistration( ev, null, cleared, new long[] { 1 }, 1 );
         b.removeResource( 2 );
         b.removeResources( new long[] { 3 }, 1 );
         CDSFactory fo = factory( factoryFile( "fo.csv" ) );
         ((CDS)fo.getCDS( def( f ), true )).removeResource( 4 );
         fo.cleanup();
         for( int i = 0; i < 100 && struct._specs.size() < 3; i++ )
         {
            fb.pollForEvents();
            Thread.sleep( 50 );
         }
         assertEquals( "[2, 3, 4]", struct._specs.toString() );
         // unpolled clients, so the request below is the first one after the restart
         CDSFactory[] fs = { factory( factoryFile( "fr3.csv" ) ), factory( factoryFile( "fr4.csv" ) ), factory( factoryFile( "fr5.csv" ) ) };
         for( int i = 0; i < fs.length; i++ )
            fs[i].setPollForEvents( false );
         CDS uncached = (CDS)fs[0].getCDS( def( f ) + ",cacherowcount=0", true );
         BufferedCDS window = (BufferedCDS)fs[2].getCDS( def( f ) + ",cacherowcount=1", true );
         // a factory load on a new connection, and one on a connection that loaded another
         cdsnet[] nets = { new cdsnet( HOST, _port ), new cdsnet( HOST, _port ) };
         nets[1].createFactory( write( "fr7.csv", "Name,Definition\n$other,x\n" ).getPath(), new FactoryConfiguration(), null );

         // the port is free once the listening thread has ended
         _server.close();
         _server.join();
         _server = new CDSServer( _port );
         _server.start();
         FutureTask read = start( () -> uncached.getStringValue( "Name", 1 ) );
         FutureTask open = start( () -> ((CDS)fs[1].getCDS( def( f ), true )).getStringValue( "Name", 1 ) );
         FutureTask reload = start( () -> window.getStringValue( "Name", 5 ) );
         FactoryConfiguration[] fcfg = { new FactoryConfiguration(), new FactoryConfiguration() };
         String fr6 = factoryFile( "fr6.csv" ).getPath();
         FutureTask[] load = { start( () -> nets[0].createFactory( fr6, fcfg[0], null ) ), start( () -> nets[1].createFactory( fr6, fcfg[1], null ) ) };
         assertEquals( "a", read.get( 30, TimeUnit.SECONDS ) );
         assertEquals( "a", open.get( 30, TimeUnit.SECONDS ) );
         assertEquals( "e", reload.get( 30, TimeUnit.SECONDS ) );
         for( int i = 0; i < 2; i++ )
         {
            load[i].get( 30, TimeUnit.SECONDS );
            assertEquals( "[dir]", Arrays.toString( fcfg[i].varname ) );
         }
         struct._specs.clear();
         CDSFactory fa = factory( factoryFile( "fr2.csv" ) );
         CDS a = (CDS)fa.getCDS( def( f ), true );
         a.setStringValue( "Name", 5, "again" );
         long added = a.addResource( null );

         assertTimeoutPreemptively( Duration.ofSeconds( 30 ), () -> {
            while( struct._specs.isEmpty() )
            {
               fb.pollForEvents();
               Thread.sleep( 50 );
            }
            assertEquals( "again", b.getStringValue( "Name", 5 ) );
         } );
         assertEquals( "[" + added + "]", struct._specs.toString() );
         assertEquals( 3, b.getResourceCount() );
         assertEquals( "Name=a", data._names.get( 0 ) );
         assertTrue( cleared._specs.isEmpty() );
         // cdsnet holds its CDSs weakly: the empty one stays open through the reconnect
         Reference.reachabilityFence( empty );
         fa.cleanup();
         fb.cleanup();
         for( int i = 0; i < fs.length; i++ )
            fs[i].cleanup();
         nets[0].dispose();
         nets[1].dispose();
      }
      finally
      {
         System.clearProperty( "pdc.cds.autoreconnect" );
      }
   }

   /** a monitor that ended with its last factory leaves in place the one started after it */
   @Test
   void aMonitorStartedAfterTheLastFactoryLeftStays() throws Exception
   {
      CDSFactoryMonitor.CloseMonitor();
      CDSFactory f = factory( factoryFile( "fm.csv" ) );
      CDSFactoryMonitor old = CDSFactoryMonitor.GetMonitor();
      CDSFactoryMonitor.UnregisterFactory( f );
      CDSFactoryMonitor.RegisterFactory( f );
      CDSFactoryMonitor m = CDSFactoryMonitor.GetMonitor();
      old._thread.join();
      assertSame( m, CDSFactoryMonitor.GetMonitor() );
      f.cleanup();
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
