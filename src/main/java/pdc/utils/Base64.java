package pdc.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base64 codec of the CDS protocol. Arrays are encoded big-endian, strings in the server
 * encoding (pdc.server.encoding, default UTF-8), String arrays as zero-terminated strings.
 * decode remembers the size of its result for size().
 */
public class Base64
{
   int _size = 0;
   String _encode;

   public Base64()
   {
      _encode = PDCEnv.getProperty( "pdc.server.encoding", "UTF-8" );
      if( _encode.length() == 0 )
         _encode = "UTF-8";
   }

   /**
    * Characters outside the base64 alphabet (line breaks, blanks) are ignored.
    */
   public byte[] decode( String s )
   {
      byte[] b = java.util.Base64.getMimeDecoder().decode( s == null ? "" : s );
      _size = b.length;
      return( b );
   }

   /**
    * The number of bytes given by the last decode.
    */
   public int size()
   {
      return( _size );
   }

   /**
    * Reverses the byte order of each unit of the first len bytes; a trailing part unit is left.
    */
   public void flipBytes( byte[] buf, int len, int unit )
   {
      for( int ofs = 0; ofs + unit <= len; ofs += unit )
      {
         for( int i = ofs, j = ofs + unit - 1; i < j; i++, j-- )
         {
            byte t = buf[i];
            buf[i] = buf[j];
            buf[j] = t;
         }
      }
   }

   String encodeBytes( byte[] b, int len )
   {
      return( java.util.Base64.getEncoder().encodeToString( Arrays.copyOf( b, len ) ) );
   }

   byte[] getBytes( String s )
   {
      try
      {
         return( s.getBytes( _encode ) );
      }
      catch( IOException e )
      {
         return( s.getBytes() );
      }
   }

   public String encode( String s )
   {
      byte[] b = getBytes( s );
      return( encodeBytes( b, b.length ) );
   }

   public String encode( byte[] a, int count )
   {
      return( encodeBytes( a, count ) );
   }

   public String encode( boolean[] a, int count )
   {
      byte[] b = new byte[count];
      for( int i = 0; i < count; i++ )
         b[i] = (byte) (a[i] ? 1 : 0);
      return( encodeBytes( b, count ) );
   }

   public String encode( short[] a, int count )
   {
      return( encodeArray( a, count ) );
   }

   public String encode( int[] a, int count )
   {
      return( encodeArray( a, count ) );
   }

   public String encode( long[] a, int count )
   {
      return( encodeArray( a, count ) );
   }

   public String encode( float[] a, int count )
   {
      return( encodeArray( a, count ) );
   }

   public String encode( double[] a, int count )
   {
      return( encodeArray( a, count ) );
   }

   /**
    * The first count numbers of a short, int, long, float or double array, big-endian.
    */
   String encodeArray( Object a, int count )
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream( bout );
      try
      {
         for( int i = 0; i < count; i++ )
         {
            if( a instanceof short[] )
               out.writeShort( ((short[]) a)[i] );
            else if( a instanceof int[] )
               out.writeInt( ((int[]) a)[i] );
            else if( a instanceof long[] )
               out.writeLong( ((long[]) a)[i] );
            else if( a instanceof float[] )
               out.writeFloat( ((float[]) a)[i] );
            else
               out.writeDouble( ((double[]) a)[i] );
         }
      }
      catch( IOException e ) {}
      return( encodeBytes( bout.toByteArray(), bout.size() ) );
   }

   /**
    * Each string is followed by a 0 byte; a null string is written as an empty one.
    */
   public String encode( String[] a, int count )
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      for( int i = 0; i < count; i++ )
      {
         if( a[i] != null )
         {
            byte[] b = getBytes( a[i] );
            bout.write( b, 0, b.length );
         }
         bout.write( 0 );
      }
      return( encodeBytes( bout.toByteArray(), bout.size() ) );
   }
}
