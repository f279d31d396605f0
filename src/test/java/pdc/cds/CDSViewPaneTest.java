/*
 * Exercises Tabular, hosted through AppletHost, and CDSViewPane, opened directly, against one
 * CDSServer started for the whole class, with a CSV factory whose alias "grid" points at grid.csv
 * in a temporary directory. Swing work goes through onEdt, which runs a Callable on the event
 * thread and returns its result or the exception it threw. The tests cover the window member
 * announcing the applet, CDSFactory reference counts across open and close, updates written by a
 * second client, selection, ${} variables in definitions, cell colours from attribute columns, and
 * the three column width modes.
 */
package pdc.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdc.cds.applets.Tabular;
import stub.applet.AppletHost;
import stub.cds.CDSServer;

/**
 * Tabular on the applet host and CDSViewPane against the stand-in CDS server, in-process.
 */
class CDSViewPaneTest
{
   @TempDir
   static Path _dir;
   static CDSServer _server;
   static String _factdef;

   @BeforeAll
   static void startServer() throws Exception
   {
      // Headers starting with "." are attribute columns: ".Voltage:background" colours Voltage
      // only and ".:foreground" the whole row, as the colour test shows. Blink is "1", "0" or
      // "true", and only the last row has a blink background. Keys are 10, 20 and 30.
      Files.writeString( _dir.resolve( "grid.csv"),
            "PK_:int,Name,Voltage:double,Secret:string:hidden,.Voltage:background,.:foreground,.Name:blink,.Name:blinkbackground\n"
            + "10,Alpha,110.5,x,red,,1,\n"
            + "20,Beta station,220,y,,#0000ff,0,\n"
            + "30,Gamma,330,z,0xffff00,,true,green\n");
      Files.writeString( _dir.resolve( "factory.csv"), "Alias,Definition\ngrid,CsvCDS:filename=" + _dir.resolve( "grid.csv") + "\n");
      _factdef = "CsvCDS:filename=" + _dir.resolve( "factory.csv");
      _server = new CDSServer( 0);
      _server.start();
   }

   @AfterAll
   static void stopServer()
   {
      _server.close();
   }

   /**
    * A thrown exception is returned, not rethrown, so a caller comparing with Boolean.TRUE sees a
    * failure as a mismatch.
    */
   static Object onEdt( final Callable c) throws Exception
   {
      final Object[] r = new Object[1];
      SwingUtilities.invokeAndWait( new Runnable()
      {
         public void run()
         {
            try
            {
               r[0] = c.call();
            }
            catch( Exception ex)
            {
               r[0] = ex;
            }
         }
      });
      return r[0];
   }

   /**
    * The applet parameters: the factory and CDS definitions, the server address with the port as
    * text, a locale, and appletname, which names the window member the applet sets.
    */
   Properties page( String port)
   {
      Properties p = new Properties();
      p.setProperty( "factdef", _factdef);
      p.setProperty( "cdsdef", "grid");
      p.setProperty( "locale", "fr_FR");
      p.setProperty( "host", "127.0.0.1");
      p.setProperty( "port", port);
      p.setProperty( "appletname", "grid");
      return p;
   }

   /**
    * The pane is initialised on the event thread, and the caller must call release.
    */
   CDSViewPane openPane( String def) throws Exception
   {
      final CDSViewPane pane = new CDSViewPane( _factdef, def, "127.0.0.1", _server.getPort());
      onEdt( new Callable()
      {
         public Object call()
         {
            pane.init();
            return null;
         }
      });
      return pane;
   }

   @Test
   void tabularShowsTheCDSFollowsAnotherClientAndStopReleases() throws Exception
   {
      final Tabular tab = new Tabular();
      // The count is read before the host opens, so the test checks that one reference is added
      // and given back, whatever other tests have left.
      int refs = CDSFactory._ReferenceCount;
      AppletHost host = new AppletHost( tab, page( String.valueOf( _server.getPort())));
      host.open();
      JSObject top = (JSObject)JSObject.getWindow( tab).getMember( "top");
      // The pane is found as the CENTER component of the content pane's BorderLayout.
      final CDSViewPane pane = (CDSViewPane)((BorderLayout)tab.getContentPane().getLayout()).getLayoutComponent( BorderLayout.CENTER);
      try
      {
         // The member is "applet" followed by appletname; it is TRUE while the applet runs and
         // FALSE after close.
         assertEquals( Boolean.TRUE, top.getMember( "appletgrid"));
         assertEquals( refs + 1, CDSFactory._ReferenceCount);
         // grid_fr_FR does not exist: the plain definition is shown
         assertTrue( tab.isCDSValid());
         assertEquals( "grid", tab.getCDSDefinition());
         assertEquals( "CsvCDS:filename=" + _dir.resolve( "grid.csv"), tab.getStringConfiguration());
         assertEquals( 3, tab.getRowCount());
         // Only PK_, Name and Voltage are columns: the hidden Secret and the attribute columns are
         // not shown.
         assertEquals( "PK_ Name Voltage 3", onEdt( new Callable()
         {
            public Object call()
            {
               return pane._table.getColumnName( 0) + " " + pane._table.getColumnName( 1) + " "
                  + pane._table.getColumnName( 2) + " " + pane._table.getColumnCount();
            }
         }));
         final boolean[] notified = { false };
         pane._model.addTableModelListener( new TableModelListener()
         {
            public void tableChanged( TableModelEvent e)
            {
               notified[0] = true;
            }
         });

         onEdt( new Callable()
         {
            public Object call()
            {
               // Row 2, key 30, is selected before the change so the test can check afterwards
               // that the selection survives it.
               pane._table.setRowSelectionInterval( 2, 2);
               return null;
            }
         });
         // A second, separate factory writes Name for resource spec 20, which is table row 1, so
         // the pane can only learn of it through the server.
         CDSFactory other = new CDSFactory( _factdef, "127.0.0.1", _server.getPort());
         other.getCDS( "grid", true).setStringValue( "Name", 20, "Beta changed");
         Callable shown = new Callable()
         {
            public Object call()
            {
               return notified[0] && "Beta changed".equals( pane._table.getValueAt( 1, 1));
            }
         };
         // Polls on the event thread up to 100 times, 100 ms apart, about ten seconds in all,
         // until the listener has fired and the new value is shown.
         for( int i = 0; i < 100 && onEdt( shown) != Boolean.TRUE; i++)
         {
            Thread.sleep( 100);
         }
         // The other factory is cleaned up before the assert, so a timeout does not leave it open.
         other.cleanup();
         assertEquals( Boolean.TRUE, onEdt( shown));
         // a value change keeps the selection
         assertEquals( 2, tab.getSelectedRow());
         // The resource spec of a selected row is its PK_ value, as a long; -1 means there is no
         // selection.
         assertEquals( 30L, tab.getSelectedResourceSpec());
         tab.clearSelection();
         assertEquals( -1, tab.getSelectedRow());
         assertEquals( -1L, tab.getSelectedResourceSpec());
      }
      finally
      {
         // In finally, so the applet is closed even when an assert fails.
         host.close();
      }
      assertEquals( Boolean.FALSE, top.getMember( "appletgrid"));
      assertEquals( refs, CDSFactory._ReferenceCount);
      // After close, the pane has released its CDS and factory: it is invalid, empty, and _factory
      // is null.
      assertFalse( pane.isCDSValid());
      assertEquals( 0, pane.getRowCount());
      assertNull( pane._factory);
   }

   @Test
   void aBadPortShowsTheErrorLabel() throws Exception
   {
      // Binding a socket and closing it gives a port that nothing is listening on right
      // afterwards.
      ServerSocket s = new ServerSocket( 0);
      int closed = s.getLocalPort();
      s.close();
      Tabular tab = new Tabular();
      int refs = CDSFactory._ReferenceCount;
      AppletHost host = new AppletHost( tab, page( String.valueOf( closed)));
      host.open();
      // started again after a stop, it shows one label
      onEdt( new Callable()
      {
         public Object call()
         {
            // A stop and start on the event thread; the component count read afterwards shows the
            // restart did not add a second label.
            tab.stop();
            tab.start();
            return null;
         }
      });
      // The component and count are read before host.close, and the asserts run on them
      // afterwards.
      Component c = ((BorderLayout)tab.getContentPane().getLayout()).getLayoutComponent( BorderLayout.CENTER);
      int count = tab.getContentPane().getComponentCount();
      host.close();
      assertTrue( ((JLabel)c).getText().startsWith( "Error creating the tabular"));
      assertEquals( 1, count);
      assertFalse( tab.isCDSValid());
      // The failed connection leaves the reference count where it was.
      assertEquals( refs, CDSFactory._ReferenceCount);
   }

   @Test
   void aVariableReopensTheDefinition() throws Exception
   {
      // ${griddir} has no value yet, so the definition fails until setCDSVariable sets it and the
      // pane opens it again.
      CDSViewPane pane = openPane( "CsvCDS:filename=${griddir}/grid.csv");
      try
      {
         assertFalse( pane.isCDSValid());
         pane.setCDSVariable( "griddir", _dir.toString());
         assertEquals( _dir.toString(), pane.getCDSVariable( "griddir"));
         assertTrue( pane.isCDSValid());
         assertEquals( 3, pane.getRowCount());
      }
      finally
      {
         pane.release();
      }
   }

   @Test
   void attributeColumnsColourTheCells() throws Exception
   {
      CDSViewPane pane = openPane( "grid");
      Color w = Color.WHITE;
      Color b = Color.BLACK;
      try
      {
         // the property's own background; the row-wide foreground; none
         assertEquals( Color.RED, pane.cellColors( 0, "Voltage", false, w, b)[0]);
         assertEquals( Color.BLUE, pane.cellColors( 1, "Voltage", false, w, b)[1]);
         assertEquals( Color.BLUE, pane.cellColors( 1, "Name", true, w, b)[1]);
         // PK_ has no background attribute and row 1 sets only a foreground, so the background
         // slot is null.
         assertNull( pane.cellColors( 1, "PK_", false, w, b)[0]);
         // Row 2's background "0xffff00" is expected to give Color.YELLOW.
         assertEquals( Color.YELLOW, pane.cellColors( 2, "Voltage", false, w, b)[0]);
         // blinking: outside the blink phase plain, in it the blink colour or else swapped colours
         assertNull( pane.cellColors( 0, "Name", false, w, b)[0]);
         // Row 0 blinks with no blink background, so in the blink phase the colours passed in are
         // swapped: the background gets b and the foreground gets w.
         assertEquals( b, pane.cellColors( 0, "Name", true, w, b)[0]);
         assertEquals( w, pane.cellColors( 0, "Name", true, w, b)[1]);
         // Row 2's blink is "true" and its blink background is green.
         assertEquals( Color.GREEN, pane.cellColors( 2, "Name", true, w, b)[0]);
      }
      finally
      {
         pane.release();
      }
   }

   @Test
   void widthModesSetTheColumnWidths() throws Exception
   {
      final CDSViewPane pane = openPane( "grid");
      // Putting the pane in a visible 600x200 frame gives the columns real widths to compare.
      final JFrame f = (JFrame)onEdt( new Callable()
      {
         public Object call()
         {
            JFrame f = new JFrame();
            f.getContentPane().add( pane);
            f.setSize( 600, 200);
            f.setVisible( true);
            f.validate();
            return f;
         }
      });
      Callable widths = new Callable()
      {
         public Object call()
         {
            // validate lays out any width-mode change before the widths are read.
            f.validate();
            int[] w = new int[3];
            for( int i = 0; i < 3; i++)
            {
               w[i] = pane._table.getColumnModel().getColumn( i).getWidth();
            }
            return w;
         }
      };
      // The property definitions give PropWidth and PropStrWid for each column, looked up by the
      // resource spec at that column's index.
      com.rallazo.ccapi.cds.CDS defs = pane._cds.getPropertyDefinitions();
      // In CDSWidth mode a column is expected to be PropWidth times the width of '0' in the
      // table's font.
      int ch = pane._table.getFontMetrics( pane._table.getFont()).charWidth( '0');
      try
      {
         int[] w = (int[])onEdt( widths);
         // The default mode splits the width equally; the last column may differ by one pixel of
         // rounding.
         assertTrue( w[0] == w[1] && Math.abs( w[1] - w[2]) <= 1, "default: equal shares");
         pane.setWidthMode( CDSViewPane.CDSWidth);
         w = (int[])onEdt( widths);
         for( int i = 0; i < 3; i++)
         {
            assertEquals( Integer.parseInt( defs.getStringValue( "PropWidth", defs.getResourceSpec( i))) * ch, w[i]);
         }
         pane.setWidthMode( CDSViewPane.PercentageWidth);
         w = (int[])onEdt( widths);
         int total = w[0] + w[1] + w[2];
         int strtotal = 0;
         int pcttotal = 0;
         int[] pct = new int[3];
         for( int i = 0; i < 3; i++)
         {
            pct[i] = defs.getIntValue( "PropStrWid", defs.getResourceSpec( i));
            strtotal += pct[i];
         }
         for( int i = 0; i < 3; i++)
         {
            // Each PropStrWid becomes an integer percent of their sum, at least 1, and shares are
            // compared after normalising by pcttotal. For example, 5, 10 and 25 (sum 40) give 12,
            // 25 and 62 (total 99). The 1.5-point tolerance covers this rounding.
            pct[i] = Math.max( 1, pct[i] * 100 / strtotal);
            pcttotal += pct[i];
         }
         for( int i = 0; i < 3; i++)
         {
            assertTrue( Math.abs( w[i] * 100.0 / total - pct[i] * 100.0 / pcttotal) < 1.5, "column " + i + " share");
         }
      }
      finally
      {
         // In finally, so the pane is released and the frame disposed even when an assert fails.
         pane.release();
         f.dispose();
      }
   }
}
