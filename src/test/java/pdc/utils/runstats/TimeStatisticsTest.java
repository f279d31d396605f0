/*
 * Records three samples in a TimeStatistics that DebugStatManager reports on, wakes the manager's
 * thread early and checks the XML report it prints for the sample count, the per-field min, max,
 * average and sums, and the duration figures.
 */
package pdc.utils.runstats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TimeStatisticsTest
{
   @Test
   void managerPrintsTheReportWhenDue() throws Exception
   {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      PrintStream old = System.out;
      TimeStatistics ts = new TimeStatistics( "bytesRead", 10, new String[] { "nbytes" }, true );
      try
      {
         // Each call takes a value, a start and an end time: nbytes 4, 10 and 1 give sum 15,
         // average 5.0, min 1 at 3000 and max 10 at 2000; durations 3, 1 and 8 give min 1 at 2000,
         // max 8 at 3000 and average 4.0.
         ts.addStat( 4, 1000, 1003 );
         ts.addStat( 10, 2000, 2001 );
         ts.addStat( 1, 3000, 3008 );
         // Output is captured only from here, after the samples are added.
         System.setOut( new PrintStream( buf, true ) );
         // the report is due: cut the manager's five minute wait short
         DebugStatManager._Mgr._thread.interrupt();
         for( int i = 0; i < 100 && !buf.toString().contains( "</DebugStat>" ); i++ )
            Thread.sleep( 50 );
      }
      finally
      {
         System.setOut( old );
         // Unregisters the statistic so the manager stops reporting it in later tests.
         DebugStatManager.CancelDebugStats( ts );
      }
      String r = buf.toString();
      assertTrue( r.contains( "<DebugStat name=\"bytesRead\" overrun=\"false\"" ), r );
      assertTrue( r.contains( "firstTimeStamp=\"1000\" lastTimeStamp=\"3000\" cnt=\"3\">" ), r );
      assertTrue( r.contains( "<data name=\"nbytes\" min=\"1\" max=\"10\" avg=\"5.0\" minTimeStamp=\"3000\""
         + " maxTimeStamp=\"2000\" sum=\"15\" sumSinceLastReport=\"15\"/>" ), r );
      assertTrue( r.contains( "<duration min=\"1\" max=\"8\" avg=\"4.0\" minTimeStamp=\"2000\" maxTimeStamp=\"3000\"/>" ), r );
   }
}
