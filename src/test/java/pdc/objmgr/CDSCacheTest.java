/*
 * Checks that CDSCache, once its thread runs, follows rows changed by a second factory client
 * through a local CDSServer. One factory feeds the cache, another edits the same CSV copy. waitFor
 * polls until the cache fires a table event and shows the expected row count and last State. The
 * test finally checks numeric column handling on a second, typed table.
 */
package pdc.objmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdc.cds.CDS;
import pdc.cds.CDSFactory;
import stub.cds.CDSServer;

/** CDSCache, with its thread started, follows what another client changes through cdsnet. */
class CDSCacheTest
{
   @TempDir
   File _dir;

   /**
    * Polls up to 100 times, 100 ms apart, about ten seconds in all. It succeeds only once some
    * event has arrived, the row count matches and the last row's State equals the given value. It
    * returns false on timeout so each assertTrue can report which step failed.
    */
   static boolean waitFor(Vector events, CDSCache cache, int rows, String state) throws Exception
   {
      for (int i = 0; i < 100; i++)
      {
         if (events.size() > 0 && cache.getRowCount() == rows
               && state.equals(cache.getValueAt(rows - 1, "State")))
            return true;
         Thread.sleep(100);
      }
      return false;
   }

   @Test
   void tableFollowsAnotherClientsChanges() throws Exception
   {
      // a copy of the shipped example, since the test changes it
      File csv = new File(_dir, "breakers.csv");
      Files.copy(Path.of("examples/breakers.csv"), csv.toPath());
      String def = "CsvCDS:filename=" + csv.getPath();
      CDSServer server = new CDSServer(0);
      server.start();
      // The root holds both factories as resources, so the finally block's cleanup releases them.
      BaseRootObjMgr root = new BaseRootObjMgr("root", null);
      try
      {
         // Both factories open the CDS by its definition string and share the server's port, so an
         // edit through one reaches the other.
         CDSFactory viewer = CDSFactory.loadFactory("", "127.0.0.1", server.getPort(), false);
         root.registerResource(viewer);
         CDSCache cache = new CDSCache((CDS) viewer.getCDS(def, false), root);
         final Vector events = new Vector();
         cache.addTableModelListener(new TableModelListener()
         {
            public void tableChanged(TableModelEvent e)
            {
               events.addElement(e);
            }
         });
         // Without the thread the cache would not see the editor's changes, and waitFor would time
         // out.
         cache.startThread();
         // The shipped example has two rows and two columns, and row 1 is named B2.
         assertEquals(2, cache.getRowCount());
         assertEquals(2, cache.getColumnCount());
         assertEquals(String.class, cache.getColumnClass(1));
         assertEquals("B2", cache.getValueAt(1, "Name"));

         CDSFactory editor = CDSFactory.loadFactory("", "127.0.0.1", server.getPort(), false);
         root.registerResource(editor);
         CDS cds = (CDS) editor.getCDS(def, false);
         cds.setStringValue("State", 2, "open");
         assertTrue(waitFor(events, cache, 2, "open"), "value change");

         // Events are cleared before each step so waitFor needs a fresh event for that step.
         events.clear();
         // The required-properties CDS serves as the template for the new row; a row is added
         // first when it is empty, so resource spec 0 exists to fill in.
         CDS req = (CDS) cds.getResourceRequiredProperties();
         if (req.getResourceCount() == 0)
            req.addResource(null);
         req.setStringValue("Name", req.getResourceSpec(0), "B3");
         req.setStringValue("State", req.getResourceSpec(0), "tripped");
         cds.addResource(req);
         assertTrue(waitFor(events, cache, 3, "tripped"), "row added");

         events.clear();
         // Afterwards row 0 holds B2 and the added, tripped row stays last, so the cache drops the
         // first row, B1.
         cds.removeResource(1);
         assertTrue(waitFor(events, cache, 2, "tripped"), "row removed");
         assertEquals("B2", cache.getValueAt(0, "Name"));

         // The cache thread is stopped before the typed table is tried.
         cache.stop();

         // an edit in a numeric column, where the table's editor hands over a number; a double
         // column shows in a table
         File counts = new File(_dir, "counts.csv");
         // The header types make Count an int column and Value a double column.
         Files.writeString(counts.toPath(), "Name,Count:int,Value:double\nB1,1,1.5\n");
         CDSCache numbers = new CDSCache((CDS) viewer.getCDS("CsvCDS:filename=" + counts.getPath(), false), root);
         assertEquals(Integer.class, numbers.getColumnClass(1));
         // The Integer handed in is stored and read back as the string "5".
         numbers.setValueAt(Integer.valueOf(5), 0, 1);
         assertEquals("5", numbers.getValueAt(0, "Count"));
         JTable table = new JTable(numbers);
         assertEquals("1.5", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2)).getText());
         numbers.stop();
      }
      finally
      {
         // Runs even when an assertion fails, so the server and factories do not outlive the test.
         root.cleanup();
         server.close();
      }
   }
}
