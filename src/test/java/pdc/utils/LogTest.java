/*
 * Exercises the static Log facility: its in-memory _messages history, an output file, attached
 * Logging devices, a listener port that takes lines from other sockets, a sender port that
 * forwards lines to connected clients, and a relay address read from PDCEnv properties. Each test
 * reaches into Log's static fields and resets them in finally, since state left there would carry
 * into the next test.
 */
package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest
{
   static InetAddress LOCAL;
   static
   {
      try
      {
         LOCAL = InetAddress.getByName( "127.0.0.1" );
      }
      catch( Exception e )
      {
         throw new RuntimeException( e );
      }
   }

   /**
    * Returns the newest kept message, or "" when the history is empty, so waits and assertions
    * don't fail on an empty Vector.
    */
   static String lastKept()
   {
      return( Log._messages.isEmpty() ? "" : (String) Log._messages.lastElement() );
   }

   static BufferedReader reader( Socket s ) throws Exception
   {
      // A five-second read timeout makes a missing line fail the test instead of hanging it.
      s.setSoTimeout( 5000 );
      return( new BufferedReader( new InputStreamReader( s.getInputStream() ) ) );
   }

   @Test
   void keepsLast500WritesTheFileAndFeedsDevices( @TempDir File dir ) throws Exception
   {
      final Vector got = new Vector();
      Logging dev = new Logging()
      {
         public void append( String msg ) { got.addElement( msg ); }
         public void replace( Vector messages ) { got.addAll( messages ); }
      };
      File f = new File( dir, "out.log" );
      // Clears history left by other tests, so the counts below start from zero.
      Log._messages.removeAllElements();
      Log.setOutputFileName( f.getPath() );
      try
      {
         Log.info( "before the device", "job" );
         // The device is added after the info line, yet its first entry is that line, so adding a
         // device hands it the earlier messages.
         Log.addDevice( dev );
         // 600 warnings plus the info line make 601 messages; only the last 500, msg 100 through
         // msg 599, stay in _messages.
         for( int i = 0; i < 600; i++ )
            Log.warn( "msg " + i, "job" );
         // The debug line reaches neither the history, the device nor the file, which is why both
         // counts below stay at 601.
         Log.debug( "not kept without setDebug" );
      }
      finally
      {
         Log.removeDevice( dev );
         Log._outputFile.close();
         Log._outputFile = null;
      }
      assertEquals( 500, Log._messages.size() );
      assertTrue( ((String) Log._messages.firstElement()).endsWith( " -W- job : msg 100\n" ) );
      assertTrue( lastKept().endsWith( " -W- job : msg 599\n" ) );
      assertEquals( 601, got.size() );
      assertTrue( ((String) got.firstElement()).endsWith( " -I- job : before the device\n" ) );
      String file = new String( Files.readAllBytes( f.toPath() ) );
      // One file line per message: the info line and the 600 warnings.
      assertEquals( 601, file.split( "\n" ).length );
      assertTrue( file.endsWith( " -W- job : msg 599\n" ) );
   }

   @Test
   void aFailingOutputFileIsReportedOnce() throws Exception
   {
      // every write to /dev/full fails: no space left on device
      Log.setOutputFileName( "/dev/full" );
      try
      {
         // The failed write to the file adds a second message about the failure, so the info line
         // ends up second to last.
         Log.info( "disk full", "job" );
      }
      finally
      {
         Log._outputFile.close();
         Log._outputFile = null;
      }
      int n = Log._messages.size();
      assertTrue( ((String) Log._messages.elementAt( n - 2 )).endsWith( " -I- job : disk full\n" ) );
      assertTrue( lastKept().contains( "sending data to the output file" ), lastKept() );
   }

   @Test
   void listenerKeepsStampedLinesAndSenderClientsReceiveThem() throws Exception
   {
      // Port 0 asks for any free port, which the sockets below read back through getPort.
      Log.setListenerPort( 0, 5, LOCAL );
      Log.setSenderPort( 0, 5, LOCAL );
      try ( Socket viewer = new Socket( LOCAL, Log._senderObject.getPort() );
            Socket writer = new Socket( LOCAL, Log._listenerObject.getPort() ) )
      {
         BufferedReader in = reader( viewer );
         // Waits up to five seconds for the sender to register the viewer, so the line written
         // next is not sent before the viewer is connected.
         for( int i = 0; i < 100 && Log._senderObject._connections.isEmpty(); i++ )
            Thread.sleep( 50 );
         OutputStream out = writer.getOutputStream();
         out.write( "2024-03-05 13:04:05 -I- remote : hello\r\n".getBytes() );
         out.flush();
         for( int i = 0; i < 100 && !lastKept().endsWith( "remote : hello" ); i++ )
            Thread.sleep( 50 );
         // The listener re-prints the incoming stamp in the default locale's short date and medium
         // time format and drops the \r, so the expected text is built the same way; month 2 is
         // March in GregorianCalendar.
         String stamp = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM )
            .format( new GregorianCalendar( 2024, 2, 5, 13, 4, 5 ).getTime() );
         assertEquals( stamp + " -I- remote : hello", lastKept() );
         assertEquals( stamp + " -I- remote : hello", in.readLine() );
         // an unstamped line is kept as it came
         out.write( "no stamp\n2024-03-05 13:04:06 -I- remote : again\n".getBytes() );
         out.flush();
         assertEquals( "no stamp", in.readLine() );
         assertTrue( in.readLine().endsWith( " -I- remote : again" ) );
         // A local log call also reaches sender clients, marked -E-.
         Log.error( "local", "job" );
         assertTrue( in.readLine().endsWith( " -E- job : local" ) );
      }
      finally
      {
         Log._listenerObject.stop();
         Log._listenerObject = null;
         Log._senderObject.stop();
         Log._senderObject = null;
      }
   }

   @Test
   void relayPortSendsMessagesToTheRelayOnly() throws Exception
   {
      try ( ServerSocket relay = new ServerSocket( 0, 5, LOCAL ) )
      {
         // With a relay host and port set, messages go to that address instead of into the
         // history.
         PDCEnv.setProperty( "pdc.logrelay.host", "127.0.0.1" );
         PDCEnv.setProperty( "pdc.logrelay.port", "" + relay.getLocalPort() );
         int kept = Log._messages.size();
         Log.error( "first relayed", "job" );
         Log.info( "second relayed", "job" );
         try ( Socket s = relay.accept() )
         {
            BufferedReader in = reader( s );
            assertTrue( in.readLine().endsWith( " -E- job : first relayed" ) );
            assertTrue( in.readLine().endsWith( " -I- job : second relayed" ) );
         }
         assertEquals( kept, Log._messages.size() );
         assertFalse( lastKept().contains( "relayed" ) );
      }
      finally
      {
         PDCEnv.setProperty( "pdc.logrelay.port", "" );
         // Closing and clearing the connection and the flag keeps later tests from relaying.
         if( Log._relayConnection != null )
            Log._relayConnection.close();
         Log._relayConnection = null;
         Log._relayMsgs = false;
      }
   }
}
