package pdc.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input side of a URLSocket. A read blocks until data arrives and gives -1 once the socket is
 * closed; close leaves the socket to its owner.
 */
class URLSocketInputStream extends InputStream
{
   URLSocket _socket;

   URLSocketInputStream( URLSocket s )
   {
      _socket = s;
   }

   public int read( byte[] b, int off, int len ) throws IOException
   {
      if( len == 0 )
         return( 0 );
      return( _socket.read( b, off, len ) );
   }

   public int read() throws IOException
   {
      byte[] b = new byte[1];
      int cnt = _socket.read( b, 0, 1 );
      return( cnt <= 0 ? -1 : (b[0] & 0xFF) );
   }

   public int available() throws IOException
   {
      return( _socket.available() );
   }

   public void close()
   {
   }
}
