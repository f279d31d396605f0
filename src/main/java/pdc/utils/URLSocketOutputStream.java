package pdc.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output side of a URLSocket. Every write is handed on at once (one HTTP post), so flush and
 * close have nothing to do.
 */
class URLSocketOutputStream extends OutputStream
{
   URLSocket _socket;

   URLSocketOutputStream( URLSocket s )
   {
      _socket = s;
   }

   public void write( byte[] b, int off, int len ) throws IOException
   {
      _socket.write( b, off, len );
   }

   public void write( int b ) throws IOException
   {
      _socket.write( new byte[] { (byte) b }, 0, 1 );
   }
}
