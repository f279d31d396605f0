package pdc.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads exactly the count asked for, short only at end of stream. It reads nothing ahead, so a
 * new wrapper can be put on the same stream for every message; close leaves that stream open.
 */
public class ReadCountedInputStream extends FilterInputStream
{
   public ReadCountedInputStream( InputStream in )
   {
      super( in );
   }

   public int read( byte[] b, int off, int len ) throws IOException
   {
      int ofs = 0;
      while( ofs < len )
      {
         int cnt = in.read( b, off + ofs, len - ofs );
         if( cnt <= 0 )
            break;
         ofs += cnt;
      }
      return( (ofs == 0 && len > 0) ? -1 : ofs );
   }

   public void close()
   {
   }
}
