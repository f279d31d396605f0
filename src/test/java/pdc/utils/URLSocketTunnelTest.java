package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rallazo.ccapi.cds.CDSMethodHandler;

import pdc.cds.CDS;
import pdc.cds.CDSFactory;
import pdc.cds.CDSFactoryMonitor;
import pdc.cds.cdsnet;
import stub.applet.AppletHost;
import stub.cds.CDSServer;
import stub.tunnel.TunnelServer;

/**
 * cdsnet and the Synchroscope applet reach the stand-in CDS server through the stand-in HTTP
 * tunnel (pdc.var.URLBase), while a second client changes the rows over a plain socket.
 */
class URLSocketTunnelTest
{
   @TempDir
   static File _dir;
   static CDSServer _cds;
   static TunnelServer _tunnel;
   static Hashtable _backends = new Hashtable();
   static String _base;
   static String _factory;
   CDSMethodHandler _handler;

   @BeforeAll
   static void startServers() throws Exception
   {
      // copies of the shipped data, since the tests change it
      Files.copy(Path.of("config/gentoagti.csv"), _dir.toPath().resolve("gentoagti.csv"));
      Files.copy(Path.of("config/bkrtoisland.csv"), _dir.toPath().resolve("bkrtoisland.csv"));
      _factory = write("factory.csv", "Name,Definition\ngentoagti,CsvCDS:filename=" + _dir
            + "/gentoagti.csv\nbkrtoisland,CsvCDS:filename=" + _dir + "/bkrtoisland.csv\n");
      _cds = new CDSServer(0);
      _cds.start();
      _backends.put("cdsserver", "127.0.0.1:" + _cds.getPort());
      _tunnel = new TunnelServer(0, _backends);
      _base = "http://127.0.0.1:" + _tunnel.getPort() + "/pdc/";
   }

   @AfterAll
   static void stopServers()
   {
      CDSFactoryMonitor.CloseMonitor();
      _tunnel.stop();
      _cds.close();
   }

   @AfterEach
   void plainSockets()
   {
      PDCEnv.getProperties().remove("pdc.var.URLBase");
   }

   static String write(String name, String text) throws Exception
   {
      File f = new File(_dir, name);
      Files.writeString(f.toPath(), text);
      return f.getPath();
   }

   /** a second client over a plain socket (pdc.var.URLBase is not set yet) */
   static CDS otherClient(String alias)
   {
      return (CDS) new CDSFactory(_factory, "127.0.0.1", _cds.getPort()).getCDS(alias, false);
   }

   static boolean waitFor(BooleanSupplier done) throws Exception
   {
      for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
      {
         Thread.sleep(100);
      }
      return done.getAsBoolean();
   }

   @Test
   void cdsnetReadsAndHearsAValueChangeThroughTheTunnel() throws Exception
   {
      CDS other = otherClient("gentoagti");
      PDCEnv.setProperty("pdc.var.URLBase", _base);
      CDSFactory factory = new CDSFactory(_factory, null, null, "cdsserver");
      CDS cds = (CDS) factory.getCDS("gentoagti", true);
      assertEquals(1, _tunnel.getOpenSocketCount());
      assertEquals("South", cds.getStringValue("IslandName", 2));
      assertEquals(59.95, cds.getDoubleValue("Frequency", 2), 1e-9);

      final Vector changed = new Vector();
      // cdsnet holds handlers weakly, so the test keeps its own in a field
      _handler = new CDSMethodHandler()
      {
         public com.rallazo.ccapi.cds.CDS callMethod(com.rallazo.ccapi.cds.CDS r,
               com.rallazo.ccapi.cds.CDS p, long[] specs, int count)
         {
            return null;
         }

         public void notifyMethod(com.rallazo.ccapi.cds.CDS c, com.rallazo.ccapi.cds.CDS p,
               long[] specs, int count)
         {
            for (int i = 0; i < count; i++)
            {
               changed.addElement(Long.valueOf(specs[i]));
            }
         }
      };
      cds.registerMethodHandler("EventPropertyValueChange", null, _handler, null, 0);
      other.setDoubleValue("Frequency", 2, 60.1);
      assertTrue(waitFor(() -> !changed.isEmpty()), "no value-change event through the tunnel");
      assertEquals(Long.valueOf(2), changed.elementAt(0));
      assertEquals(60.1, cds.getDoubleValue("Frequency", 2), 1e-9);

      // closing the URLSocket sends its socketclose, so the tunnel drops the backend connection
      ((cdsnet) factory.getCDSInterface()).dispose();
      assertTrue(waitFor(() -> _tunnel.getOpenSocketCount() == 0), "socketclose never arrived");
   }

   @Test
   void aSocketThroughAStoppedTunnelFailsAtOnce() throws Exception
   {
      TunnelServer down = new TunnelServer(0, _backends);
      down.stop();
      // no reader left by another test: the socket opens a new one
      URLSocketReader.DecrementReferenceCount();
      assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class,
            () -> new URLSocket("http://127.0.0.1:" + down.getPort() + "/pdc/", "cdsserver")));
   }

   @Test
   void synchroscopeShowsTheAngleOfItsBreakerRowFollowsChangesAndHearsTheTunnelStall() throws Exception
   {
      assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
      CDS other = otherClient("bkrtoisland");
      // a tunnel of its own, stopped at the end
      TunnelServer tunnel = new TunnelServer(0, _backends);
      // no reader left by another test: the applet's start makes the one it listens to
      URLSocketReader.DecrementReferenceCount();
      Properties params = new Properties();
      params.setProperty("urlbase", "http://127.0.0.1:" + tunnel.getPort() + "/pdc/");
      params.setProperty("service", "cdsserver");
      // the page names its own data sets, which the factory knows under other aliases
      params.setProperty("fc", write("scope.csv", "Name,Definition\nislands,CsvCDS:filename=" + _dir
            + "/gentoagti.csv\nbreakers,CsvCDS:filename=" + _dir + "/bkrtoisland.csv\n"));
      params.setProperty("islandfreqcds", "islands");
      params.setProperty("breakerdatacds", "breakers");
      params.setProperty("resourcespec", "101");
      params.setProperty("width", "300");
      params.setProperty("height", "360");
      final Synchroscope s = new Synchroscope();
      AppletHost host = new AppletHost(s, params);
      PrintStream stdout = System.out;
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setOut(new PrintStream(out, true));
      host.open();
      try
      {
         // one island: the needle stands at Bus1Degree - Bus2Degree
         assertTrue(waitFor(() -> s._so != null && s._so.getDegAngle() == 30.0), "angle " + s._so.getDegAngle());
         assertEquals("BRK-101", s._bkname.getText());
         assertEquals("North", s._name1.getText());
         assertEquals(" 231.40", s._vol1.getText());
         assertEquals(" 60.02", s._freq2.getText());
         assertEquals(" 42.50", s._ang1.getText());
         assertNeedleAt(s, 30.0);

         other.setDoubleValue("Bus2Degree", 101, 2.5);
         assertTrue(waitFor(() -> s._so.getDegAngle() == 40.0), "angle " + s._so.getDegAngle());
         assertEquals(" 2.50", s._ang2.getText());

         // reversed, the next change shows Bus2Degree - Bus1Degree (mod 360)
         s.set("reverse", "true");
         other.setDoubleValue("Bus1Degree", 101, 50.0);
         assertTrue(waitFor(() -> s._so.getDegAngle() == 312.5), "angle " + s._so.getDegAngle());
         assertNeedleAt(s, 312.5);

         // two islands: the label shows its island's angle (its frequency less 60 Hz, times 360,
         // added once per update) plus its bus angle
         other.setLongValue("FK_TopologicalIsland2", 101, 2);
         assertTrue(waitFor(() -> !" 50.00".equals(s._ang1.getText())), "angle " + s._ang1.getText());
         assertEquals(" 57.20", s._ang1.getText());

         // the applet's reader monitor (timeout 5 s) stays quiet while the tunnel answers, and
         // calls the applet's monitorTimeOut once it stops
         String timedOut = "The urlreader monitor has timedout by ";
         assertFalse(out.toString().contains(timedOut), out.toString());
         tunnel.stop();
         assertTrue(waitFor(() -> out.toString().contains(timedOut)), out.toString());
      }
      finally
      {
         System.setOut(stdout);
         host.close();
         tunnel.stop();
      }
   }

   @Test
   void synchroscopeReportsWhatStopsItsConfiguration() throws Exception
   {
      assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
      // no factory parameter
      AppletHost host = new AppletHost(new Synchroscope(), new Properties());
      PrintStream stdout = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setOut(new PrintStream(out, true));
      try
      {
         host.open();
      }
      finally
      {
         System.setOut(stdout);
         host.close();
      }
      assertTrue(out.toString().contains("Error java.lang.NullPointerException"), out.toString());
   }

   /** the dial is drawn, and the needle's red lies along the angle and not opposite it */
   static void assertNeedleAt(final Synchroscope s, double deg) throws Exception
   {
      final BufferedImage img = new BufferedImage(s._so.getWidth(), s._so.getHeight(),
            BufferedImage.TYPE_INT_RGB);
      SwingUtilities.invokeAndWait(() -> s._so.paint(img.getGraphics()));
      int m = Math.min(img.getWidth(), img.getHeight());
      int d = (int) (m * 0.8);
      double cx = (img.getWidth() - d) / 2 + d / 2;
      double cy = (int) (m * 0.10) + d / 2;
      double a = Math.toRadians(deg);
      double r = d * 0.15;
      Color along = new Color(img.getRGB((int) (cx + r * Math.sin(a)), (int) (cy - r * Math.cos(a))));
      Color opposite = new Color(img.getRGB((int) (cx - r * Math.sin(a)), (int) (cy + r * Math.cos(a))));
      assertTrue(along.getRed() > 150 && along.getGreen() < 100, "no needle at " + deg + ": " + along);
      assertTrue(opposite.getGreen() > 150, "needle opposite " + deg + ": " + opposite);
   }
}
