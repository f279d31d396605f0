package pdc.http;

/**
 * Diagnostic helpers of the HTTP transport.
 */
public class HTTPDefaultLogger
{
   /**
    * Hex dump of len bytes from ofs: one line per 16 bytes, with the offset, the bytes in hex and
    * their printable characters.
    */
   public static String[] dumpHex( byte[] buf, int ofs, int len )
   {
      String[] lines = new String[(len + 15) / 16];
      for( int l = 0; l < lines.length; l++ )
      {
         StringBuffer hex = new StringBuffer();
         StringBuffer text = new StringBuffer();
         for( int i = l * 16; i < l * 16 + 16; i++ )
         {
            if( i < len )
            {
               int b = buf[ofs + i] & 0xFF;
               hex.append( Character.forDigit( b >> 4, 16 ) ).append( Character.forDigit( b & 15, 16 ) ).append( ' ' );
               text.append( (b >= 32 && b < 127) ? (char) b : '.' );
            }
            else
               hex.append( "   " );
         }
         String o = Integer.toHexString( l * 16 );
         lines[l] = "00000000".substring( o.length() ) + o + "  " + hex + " " + text;
      }
      return( lines );
   }
}
