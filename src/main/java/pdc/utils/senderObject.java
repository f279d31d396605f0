package pdc.utils;

import java.net.InetAddress;
import java.net.Socket;

/**
 * Log sender port: every kept message is written to each client connected to it.
 */
class senderObject extends listenerObject
{
   senderObject( int port )
   {
      super( port );
   }

   senderObject( int port, int backlog )
   {
      super( port, backlog );
   }

   senderObject( int port, int backlog, InetAddress bindAddr )
   {
      super( port, backlog, bindAddr );
   }

   synchronized void accepted( Socket s )
   {
      try
      {
         _connections.addElement( new senderConnection( s ) );
      }
      catch( Exception e )
      {
         System.out.println( "Log.Error " + e + " accepting " + s );
      }
   }

   /**
    * A client whose write fails is dropped.
    */
   synchronized void sendLog( String msg )
   {
      for( int i = _connections.size() - 1; i >= 0; i-- )
      {
         senderConnection c = (senderConnection) _connections.elementAt( i );
         if( !c.sendLog( msg ) )
            _connections.removeElementAt( i );
      }
   }

   void closeConnection( Object c )
   {
      ((senderConnection) c).close();
   }
}
