package pdc.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes log messages to one socket, one line each. Write errors close the connection and are
 * not thrown to Log.
 */
class senderConnection
{
   Socket _socket;
   OutputStream _output;

   senderConnection( Socket s ) throws IOException
   {
      _socket = s;
      _output = s.getOutputStream();
   }

   /**
    * Returns false once the connection is closed or the write failed. A null message is let go.
    */
   synchronized boolean sendLog( String msg )
   {
      if( _output == null )
         return( false );
      if( msg == null )
         return( true );
      try
      {
         _output.write( msg.getBytes() );
         if( !msg.endsWith( "\n" ) )
            _output.write( '\n' );
         _output.flush();
         return( true );
      }
      catch( IOException e )
      {
         System.out.println( "Log.Error " + e + " sending to " + _socket );
         close();
         return( false );
      }
   }

   synchronized void close()
   {
      _output = null;
      try
      {
         _socket.close();
      }
      catch( IOException e ) {}
   }
}
