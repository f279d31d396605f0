package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CircularBufferMgrTest
{
   @Test
   void selfTestPrintsEveryPass()
   {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      PrintStream old = System.out;
      System.setOut( new PrintStream( buf, true ) );
      try
      {
         CircularBufferMgr.main( new String[0] );
      }
      finally
      {
         System.setOut( old );
      }
      // a window of 10: empty at start, offset 0 for the first append, the wrap after ten appends,
      // the oldest slot moving on as nine more overwrite, and the offsets in order from the oldest
      assertEquals( "startup passed\none append passed\nfill up passed\ncheck start pointer passed\npassed\n",
         buf.toString().replace( "\r", "" ) );
   }
}
