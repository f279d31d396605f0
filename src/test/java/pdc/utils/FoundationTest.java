package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class FoundationTest
{
   @Test
   void pdcEnvFallsBackToSystemPropertiesAndNeverGivesNullForOneArgument()
   {
      assertEquals( "", PDCEnv.getProperty( "pdc.test.unset" ) );
      assertNull( PDCEnv.getProperty( "pdc.test.unset", null ) );
      System.setProperty( "pdc.test.fromD", "5218" );
      assertEquals( "5218", PDCEnv.getProperty( "pdc.test.fromD", "1" ) );
      PDCEnv.setProperty( "pdc.test.fromD", "6000" );
      assertEquals( "6000", PDCEnv.getProperty( "pdc.test.fromD" ) );
   }

   @Test
   void base64EncodesRequestDataBigEndian()
   {
      Base64 b = new Base64();
      assertEquals( "Y29uZmlnL2ZhY3RvcnkuY3N2", b.encode( "config/factory.csv" ) );
      assertEquals( "AAAAAAAAAAEAAAAAAAAAAgAAAAAAAAAD", b.encode( new long[] { 1, 2, 3, 4 }, 3 ) );
      assertEquals( "AAEAAv//", b.encode( new short[] { 1, 2, -1 }, 3 ) );
      assertEquals( "P8AAAL+AAAA=", b.encode( new float[] { 1.5f, -1f }, 2 ) );
      assertEquals( "AQA=", b.encode( new boolean[] { true, false }, 2 ) );
      assertEquals( "YWIAAGMA", b.encode( new String[] { "ab", null, "c" }, 3 ) );
      assertArrayEquals( "config".getBytes(), b.decode( "Y29u\r\nZmln" ) );
      assertEquals( 6, b.size() );
   }

   @Test
   void substitutesKnownVariablesOnly()
   {
      java.util.Properties vars = new java.util.Properties();
      vars.setProperty( "area", "north" );
      assertEquals( "csvcds:filename=north.csv,x=${other}",
         new StringSubstitute( "csvcds:filename=${area}.csv,x=${other}", vars ).substitute() );
   }

   @Test
   void readCountedStreamReadsOneObjectFrameAtATime() throws Exception
   {
      java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
      for( int i = 0; i < 2; i++ )
      {
         ObjectOutputStream out = new ObjectOutputStream( bout );
         out.writeObject( "frame" + i );
         out.flush();
      }
      ByteArrayInputStream in = new ByteArrayInputStream( bout.toByteArray() );
      for( int i = 0; i < 2; i++ )
         assertEquals( "frame" + i, new ObjectInputStream( new ReadCountedInputStream( in ) ).readObject() );
   }
}
