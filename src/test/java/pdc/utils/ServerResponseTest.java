/*
 * Feeds three XML replies, one after another, down a live local socket to a single ServerResponse
 * and checks what it parses from each: serial numbers, element and attribute properties with
 * entities decoded, base64 arrays that ArrayDecoder loads into each primitive type and into
 * strings, repeated results chosen with useResult, and an error reply turned into a CDSException.
 * The helpers build the base64 array elements from ByteBuffers in a chosen byte order.
 */
package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pdc.cds.CDSException;

class ServerResponseTest
{
   static String b64( ByteBuffer bb )
   {
      // Encodes only the bytes written so far, up to the buffer's position, not the whole 64-byte
      // backing array.
      return( java.util.Base64.getEncoder().encodeToString( Arrays.copyOf( bb.array(), bb.position() ) ) );
   }

   static ByteBuffer buf( ByteOrder order )
   {
      return( ByteBuffer.allocate( 64 ).order( order ) );
   }

   static String array( String tag, int size, int count, String order, String data )
   {
      // A null order leaves out the byteorder attribute; the shorts array relies on this with
      // little-endian data and still reads as 1 and -2.
      return( "<" + tag + " encoding=\"base64\" size=\"" + size + "\" count=\"" + count + "\""
         + (order == null ? "" : " byteorder=\"" + order + "\"") + ">" + data + "</" + tag + ">" );
   }

   @Test
   void readsRepliesOneAfterAnotherFromALiveStream() throws Exception
   {
      ByteOrder big = ByteOrder.BIG_ENDIAN, little = ByteOrder.LITTLE_ENDIAN;
      // The name element tests trimming and entity decoding in both text and an attribute, and the
      // XML comment must be skipped.
      String reply1 = "<CDS serialnumber=\"7\"><getIntValue>42</getIntValue><name kind='a&amp;b'> x &lt;y&gt; </name>"
         + "<flag>TRUE</flag><!-- note -->"
         + array( "shorts", 2, 2, null, b64( buf( little ).putShort( (short) 1 ).putShort( (short) -2 ) ) )
         + array( "ints", 4, 2, "little", b64( buf( little ).putInt( 70000 ).putInt( -5 ) ) )
         + array( "floats", 4, 1, "big", b64( buf( big ).putFloat( 1.5f ) ) )
         + array( "longs4", 4, 2, "big", b64( buf( big ).putInt( 3 ).putInt( -4 ) ) )
         + array( "longs", 8, 2, "big", b64( buf( big ).putLong( 1L << 40 ).putLong( -1 ) ) )
         + array( "doubles", 8, 1, "little", b64( buf( little ).putDouble( -0.25 ) ) )
         + array( "bytes", 1, 3, null, b64( buf( big ).put( new byte[] { 5, -1, 0 } ) ) )
         + array( "bools", 1, 3, null, b64( buf( big ).put( new byte[] { 1, 0, 2 } ) ) )
         + array( "strs", 1, 3, null, b64( buf( big ).put( "ab\0\0\u00e9\0".getBytes( "UTF-8" ) ) ) )
         + "</CDS>";
      String reply2 = "<CDSFactory serialnumber=\"8\"><pollForEvents><handler>1</handler></pollForEvents>"
         + "<pollForEvents><handler>2</handler><empty/></pollForEvents></CDSFactory>";
      String reply3 = "<CDSException><name>NoSuchCDS</name><message>bad name</message></CDSException>";
      try ( ServerSocket server = new ServerSocket( 0, 5, InetAddress.getByName( "127.0.0.1" ) );
            Socket client = new Socket( server.getInetAddress(), server.getLocalPort() );
            Socket peer = server.accept() )
      {
         // a read past the end of a reply would wait for bytes that are not sent yet
         client.setSoTimeout( 5000 );
         OutputStream out = peer.getOutputStream();
         // Each reply is written only after the previous one is parsed, so every readResponse has
         // to stop at its root's closing tag.
         ServerResponse r = new ServerResponse( new BufferedInputStream( client.getInputStream() ) );
         ArrayDecoder d = new ArrayDecoder();

         out.write( reply1.getBytes( "UTF-8" ) );
         // readResponse returns false for a normal reply and true for the CDSException reply
         // below.
         assertFalse( r.readResponse() );
         assertEquals( 7, r.getSerialNumber( "CDS" ) );
         // Properties are addressed by the dotted path of element names under the root, and
         // attributes as one more step, as in CDS.name.kind.
         assertEquals( 42, r.getIntProperty( "CDS.getIntValue", 0 ) );
         assertEquals( "x <y>", r.getProperty( "CDS.name", null ) );
         assertEquals( "a&b", r.getProperty( "CDS.name.kind", null ) );
         assertTrue( r.getBooleanProperty( "CDS.flag", false ) );
         short[] s = new short[2];
         // setArray picks an array element by path, and loadArray fills a Java array of the
         // matching type from it.
         d.setArray( r, "CDS.shorts" );
         d.loadArray( s );
         assertArrayEquals( new short[] { 1, -2 }, s );
         int[] i = new int[2];
         d.setArray( r, "CDS.ints" );
         d.loadArray( i );
         assertArrayEquals( new int[] { 70000, -5 }, i );
         float[] f = new float[1];
         d.setArray( r, "CDS.floats" );
         d.loadArray( f );
         assertEquals( 1.5f, f[0] );
         long[] l = new long[2];
         // A 4-byte source loaded into longs keeps each sign: 3 and -4.
         d.setArray( r, "CDS.longs4" );
         d.loadArray( l );
         assertArrayEquals( new long[] { 3, -4 }, l );
         d.setArray( r, "CDS.longs" );
         d.loadArray( l );
         assertArrayEquals( new long[] { 1L << 40, -1 }, l );
         double[] db = new double[1];
         d.setArray( r, "CDS.doubles" );
         d.loadArray( db );
         assertEquals( -0.25, db[0] );
         byte[] b = new byte[3];
         d.setArray( r, "CDS.bytes" );
         d.loadArray( b );
         assertArrayEquals( new byte[] { 5, -1, 0 }, b );
         // Any non-zero byte, such as 2, reads as true.
         boolean[] bo = new boolean[3];
         d.setArray( r, "CDS.bools" );
         d.loadArray( bo );
         assertArrayEquals( new boolean[] { true, false, true }, bo );
         String[] st = new String[3];
         // The bytes are NUL-terminated UTF-8 strings: "ab\0", "\0" and "é\0" give "ab", "" and
         // "é".
         d.setArray( r, "CDS.strs" );
         d.loadArray( st );
         assertArrayEquals( new String[] { "ab", "", "\u00e9" }, st );

         out.write( reply2.getBytes( "UTF-8" ) );
         assertFalse( r.readResponse() );
         assertEquals( 8, r.getSerialNumber( "CDSFactory" ) );
         // Two pollForEvents elements under the root count as two results.
         assertEquals( 2, r.getResultCount() );
         // The empty element exists only in the second result, and hasProperty finds it before any
         // useResult call.
         assertTrue( r.hasProperty( "CDSFactory.pollForEvents.empty" ) );
         // useResult selects which repeated element the same path reads from.
         r.useResult( 0 );
         assertEquals( "1", r.getProperty( "CDSFactory.pollForEvents.handler", null ) );
         r.useResult( 1 );
         assertEquals( "2", r.getProperty( "CDSFactory.pollForEvents.handler", null ) );

         out.write( reply3.getBytes( "UTF-8" ) );
         assertTrue( r.readResponse() );
         // The exception message joins the reply's name and message with ": ".
         CDSException e = assertThrows( CDSException.class, () -> r.throwException() );
         assertEquals( "NoSuchCDS: bad name", e.getMessage() );
      }
   }
}
