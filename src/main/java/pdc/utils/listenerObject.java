/*
 * Opens a server socket and starts a daemon thread whose run loop hands each accepted socket to
 * accepted, which subclasses override to wrap it in their own connection type. If the open fails,
 * _server stays null, isInitialize reports false, and no thread starts. stop closes the server
 * socket, which makes accept throw and ends run, then closes and forgets every kept connection.
 */
package pdc.utils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Log listener port: every connection accepted is read by a connectionReceived, which hands its
 * lines to Log.
 */
class listenerObject implements Runnable
{
   ServerSocket _server = null;
   int _port;
   Thread _thread = null;
   Vector _connections = new Vector();

   listenerObject( int port )
   {
      this( port, 50, null );
   }

   listenerObject( int port, int backlog )
   {
      this( port, backlog, null );
   }

   listenerObject( int port, int backlog, InetAddress bindAddr )
   {
      _port = port;
      try
      {
         _server = new ServerSocket( port, backlog, bindAddr );
         _thread = new Thread( this, getClass().getName() + ":" + port );
         // A daemon thread does not keep the JVM alive once the program's other threads end.
         _thread.setDaemon( true );
         _thread.start();
      }
      catch( Exception e )
      {
         System.out.println( "Log.Error " + e + " opening port " + port );
         _server = null;
      }
   }

   boolean isInitialize()
   {
      return( _server != null );
   }

   /**
    * The port asked for; the bound port when 0 was asked for.
    */
   int getPort()
   {
      // If port 0 was asked for, this returns the port the system picked.
      return( (_port == 0 && _server != null) ? _server.getLocalPort() : _port );
   }

   public void run()
   {
      try
      {
         while( true )
            accepted( _server.accept() );
      }
      catch( Exception e )
      {
         // the server socket was closed by stop
      }
   }

   /**
    * Synchronized with stop, so a socket accepted during stop can't be added while its loop runs.
    */
   synchronized void accepted( Socket s )
   {
      _connections.addElement( new connectionReceived( s ) );
   }

   synchronized void stop()
   {
      try
      {
         if( _server != null )
            _server.close();
      }
      catch( Exception e ) {}
      // closeConnection is overridden by subclasses whose connections are a different type.
      for( int i = 0; i < _connections.size(); i++ )
         closeConnection( _connections.elementAt( i ) );
      _connections.removeAllElements();
   }

   void closeConnection( Object c )
   {
      ((connectionReceived) c).stop();
   }
}
