package pdc.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import pdc.utils.Log;
import pdc.utils.Logging;

/**
 * jcdsview against the stand-in server through cdsnet: one scripted menu session, then -cmd.
 */
class JcdsviewTest extends CdsServerFixture
{
   /** stdin that gives one line per read, as a terminal does; a null line is the end of input */
   static class Lines extends InputStream
   {
      LinkedList _lines = new LinkedList();

      Lines( String... lines )
      {
         for( String l : lines )
            _lines.add( l == null ? null : (l + "\n").getBytes() );
      }

      public int read()
      {
         return( -1 );
      }

      /** after the script, q: the menu ends instead of looping */
      public int read( byte[] b, int off, int len )
      {
         if( _lines.isEmpty() )
            _lines.add( "q\n".getBytes() );
         byte[] l = (byte[])_lines.removeFirst();
         if( l == null )
         {
            _lines.addFirst( null );
            return( -1 );
         }
         int n = Math.min( len, l.length );
         System.arraycopy( l, 0, b, off, n );
         if( n < l.length )
            _lines.addFirst( java.util.Arrays.copyOfRange( l, n, l.length ) );
         return( n );
      }
   }

   static String run( String[] args, String... input ) throws Exception
   {
      InputStream in = System.in;
      PrintStream out = System.out;
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      System.setIn( new Lines( input ) );
      System.setOut( new PrintStream( bout, true ) );
      try
      {
         assertTimeoutPreemptively( Duration.ofSeconds( 30 ), () -> {
            jcdsview cv = new jcdsview( args );
            cv.do_loop();
            cv._factory.cleanup();
         }, () -> bout.toString() );
      }
      finally
      {
         System.setIn( in );
         System.setOut( out );
      }
      return( bout.toString() );
   }

   @Test
   void scriptedSessionThenCommand() throws Exception
   {
      File meters = write( "meters.csv", METERS );
      File dump = new File( _dir, "dump.csv" );
      File fc = factoryFile( "factory.csv" );
      String[] args = { "-cds", "CsvCDS:filename=${d}/meters.csv", "-v", "d=" + _dir, "-fc", fc.getPath(),
         "-h", HOST, "-p", "" + _port, "-cmd", "", "-f", "", "-cn", "true" };
      final StringBuffer log = new StringBuffer();
      Logging dev = new Logging()
      {
         public void append( String msg ) { log.append( msg ); }
         public void replace( Vector messages ) {}
      };
      Log.addDevice( dev );
      String out = run( args,
         "1", "y", "2", "q",                 // structure, then the definition row of Value
         "2", "1", "q",                      // the row at offset 1
         "3", "0", "changed", "x", "", "q",  // Name of the first row; the server refuses Value x
         "5", "7", "", "4.5", "true",        // every required property is asked for; Enter leaves it null
         "6", "7",                           // not supported; sync
         "8", dump.getPath(), "q" );
      Log.removeDevice( dev );
      // the refusal's reason reaches the client's log, and the session goes on in step
      assertTrue( log.toString().contains( " csdnet : java.lang.NumberFormatException: For input string: \"x\"" ), log.toString() );
      assertTrue( out.contains( "Property=Value, Type=6(Double)" ), out );
      assertTrue( out.contains( "Viewing data for Property resource at offset 2" ) && out.contains( "PropName=Value" ), out );
      assertTrue( out.contains( "[1] Name=south, east" ), out );
      assertTrue( out.contains( "*** Added new resource 7 ***" ), out );
      assertTrue( out.contains( "unsupported, yet" ), out );
      String file = read( meters );
      assertTrue( file.contains( "\n1,changed,1.5,true\n" ) && file.contains( "\n7,,4.5,true\n" ), file );
      String[] lines = read( dump ).split( "\n" );
      assertEquals( "PK_Meter,Name,Value,Active", lines[0] );
      assertEquals( 5, lines.length );
      assertTrue( lines[4].startsWith( "7,,4.5," ), lines[4] );

      // -cmd runs one option and returns; here the dump without the column-name row
      args[11] = "8";
      args[13] = dump.getPath();
      args[15] = "false";
      out = run( args );
      assertTrue( !out.contains( "Selection" ), out );
      assertTrue( read( dump ).startsWith( "1,changed,1.5," ), read( dump ) );
   }

   /** the end of input ends the view of rows, the modify prompt and the menu */
   @Test
   void endOfInputEndsTheSession() throws Exception
   {
      write( "eof.csv", METERS );
      String[] args = { "-cds", "CsvCDS:filename=" + _dir + "/eof.csv", "-fc", factoryFile( "factory.csv" ).getPath(),
         "-h", HOST, "-p", "" + _port, "-cmd", "" };
      for( String option : new String[] { "2", "3" } )
      {
         String out = run( args, option, null );
         assertEquals( 3, out.split( "Selection --> " ).length, out );
      }
   }
}
