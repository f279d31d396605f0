package pdc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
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
   static String _base;
   static String _factory;
   CDSMethodHandler _handler;

   @BeforeAll
   static void startServers() throws Exception
   {
      write("gentoagti.csv", "PK_TopologicalIsland:long,IslandName,Frequency:double\n"
            + "1,North,60.02\n2,South,59.95\n");
      write("bkrtoisland.csv", "PK_Breaker:long,PowerSystemResourceName,FK_TopologicalIsland1:long,"
            + "FK_TopologicalIsland2:long,Bus1Degree:double,Bus2Degree:double,Bus1Voltage:double,"
            + "Bus2Voltage:double\n101,BRK-101,1,1,42.5,12.5,231.4,229.8\n");
      _factory = write("factory.csv", "Name,Definition\ngentoagti,CsvCDS:filename=" + _dir
            + "/gentoagti.csv\nbkrtoisland,CsvCDS:filename=" + _dir + "/bkrtoisland.csv\n");
      _cds = new CDSServer(0);
      _cds.start();
      Hashtable backends = new Hashtable();
      backends.put("cdsserver", "127.0.0.1:" + _cds.getPort());
      _tunnel = new TunnelServer(0, backends);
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
   void aStalledTunnelMakesTheReaderMonitorCallMonitorTimeOut() throws Exception
   {
      TunnelServer tunnel = new TunnelServer(0, new Hashtable());
      URLSocket s = new URLSocket("http://127.0.0.1:" + tunnel.getPort() + "/pdc/", "cdsserver");
      final long[] late = { 0 };
      URLSocketReader.GetURLSocketReader().addTimeoutListener(new URLReaderMonitorListener()
      {
         public void monitorTimeOut(long waittime)
         {
            late[0] = waittime;
         }

         public void monitorException()
         {
         }
      }, 3, 1);
      // an idle tunnel that answers keeps the monitor quiet (a check every 2 s, timeout 1 s)
      Thread.sleep(2500);
      assertEquals(0, late[0]);
      tunnel.stop();
      assertTrue(waitFor(() -> late[0] > 1000), "no monitorTimeOut");
      URLSocketReader.DecrementReferenceCount();
      s.close();
   }

   @Test
   void synchroscopeShowsTheAngleOfItsBreakerRowAndFollowsChanges() throws Exception
   {
      assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
      CDS other = otherClient("bkrtoisland");
      Properties params = new Properties();
      params.setProperty("urlbase", _base);
      params.setProperty("service", "cdsserver");
      params.setProperty("fc", _factory);
      params.setProperty("resourcespec", "101");
      params.setProperty("width", "300");
      params.setProperty("height", "360");
      final Synchroscope s = new Synchroscope();
      AppletHost host = new AppletHost(s, params);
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
      }
      finally
      {
         host.close();
      }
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
