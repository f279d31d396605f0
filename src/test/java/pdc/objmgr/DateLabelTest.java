/*
 * Checks how ObjMgrDateLabel and ObjMgrCDSDateLabel format text, set up through xmlSet exactly as
 * the XML would set them. The locale and time zone are pinned to US and UTC for the whole class
 * and restored afterwards, so the expected strings are stable. show applies each option,
 * optionally sets the text, and returns what the JLabel displays. The last test binds labels to a
 * CSV table through a factory file and follows an edit from a second client.
 */
package pdc.objmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdc.cds.CDS;
import pdc.cds.CDSFactory;
import pdc.utils.PDCEnv;
import pdc.xml.XmlConfigure;
import stub.cds.CDSServer;

/** The date labels' formatting rules, configured through xmlSet as the XML does. */
class DateLabelTest
{
   /**
    * These hold the JVM defaults so restore can put them back after all the tests.
    */
   static Locale _locale;
   static TimeZone _zone;

   /**
    * US and UTC pin strings such as "1:04 PM" and "3/5/24"; other defaults would change both words
    * and hours.
    */
   @BeforeAll
   static void fix()
   {
      _locale = Locale.getDefault();
      _zone = TimeZone.getDefault();
      Locale.setDefault(Locale.US);
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
   }

   @AfterAll
   static void restore()
   {
      Locale.setDefault(_locale);
      TimeZone.setDefault(_zone);
   }

   /**
    * Each config pair becomes an xmlSet call named by its first element, with the second as its
    * "value" attribute, under the path "label." plus that name. All options are set before the
    * text, and a null text leaves the label as it is. An empty config simply rereads the label's
    * current text.
    */
   static String show(ObjMgr label, String[][] config, String text) throws Exception
   {
      for (int i = 0; i < config.length; i++)
      {
         java.util.Properties attrs = new java.util.Properties();
         attrs.setProperty("value", config[i][1]);
         ((XmlConfigure) label).xmlSet(config[i][0], null, "label." + config[i][0], attrs);
      }
      if (text != null)
         ((XmlConfigure) label).xmlSet("text", text, "label.text", new java.util.Properties());
      return ((JLabel) label.getObject()).getText();
   }

   /**
    * Takes a 1-based month and converts it to GregorianCalendar's zero-based one, so expected
    * strings come from the same default locale and zone as the labels.
    */
   static String format(DateFormat f, int y, int m, int d, int h, int mi, int s)
   {
      return f.format(new GregorianCalendar(y, m - 1, d, h, mi, s).getTime());
   }

   @Test
   void millisecondsFollowStyles() throws Exception
   {
      BaseRootObjMgr root = new BaseRootObjMgr("root", new JPanel());
      String[][] time = {{"formatstyle", "time"}, {"timestyle", "SHORT"}};
      // The text is a count of milliseconds; in UTC, 1709643845000 is 13:04, which the SHORT time
      // style shows as "1:04 PM".
      assertEquals("1:04 PM", show(new ObjMgrDateLabel(root, "root", "t"), time, "1709643845000"));
      String[][] date = {{"formatstyle", "date"}, {"datestyle", "LONG"}};
      // The same instant, shown with the LONG date style, is "March 5, 2024".
      assertEquals("March 5, 2024", show(new ObjMgrCDSDateLabel(root, "root", "d"), date, "1709643845000"));
   }

   @Test
   void parsedDateTimeKeepsTrailingWordsOnce() throws Exception
   {
      BaseRootObjMgr root = new BaseRootObjMgr("root", new JPanel());
      String[][] parse = {{"parsedate", "true"}, {"datestyle", "MEDIUM"}, {"timestyle", "MEDIUM"}};
      // The expected text is the MEDIUM date and time followed by " breaker open" exactly once,
      // and both label classes must match it.
      String expected = format(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM), 2024, 3, 5, 13, 4, 5)
            + " breaker open";
      assertEquals(expected, show(new ObjMgrDateLabel(root, "root", "a"), parse, "2024-03-05 13:04:05 breaker open"));
      assertEquals(expected, show(new ObjMgrCDSDateLabel(root, "root", "b"), parse, "2024-03-05 13:04:05 breaker open"));
   }

   @Test
   void separatorsAndAllZeroValues() throws Exception
   {
      BaseRootObjMgr root = new BaseRootObjMgr("root", new JPanel());
      // The Java string "\\." is a backslash before a dot; the plain "." below must give the same
      // result.
      String[][] dots = {{"parsedate", "true"}, {"formatstyle", "date"}, {"dateseparator", "\\."}};
      ObjMgrDateLabel plain = new ObjMgrDateLabel(root, "root", "p");
      ObjMgrCDSDateLabel cds = new ObjMgrCDSDateLabel(root, "root", "c");
      // With only formatstyle date set, "2024.03.05" comes out in the US short form "3/5/24".
      assertEquals("3/5/24", show(plain, dots, "2024.03.05"));
      assertEquals("3/5/24", show(cds, dots, "2024.03.05"));
      String[][] dot = {{"parsedate", "true"}, {"formatstyle", "date"}, {"dateseparator", "."}};
      assertEquals("3/5/24", show(new ObjMgrDateLabel(root, "root", "pd"), dot, "2024.03.05"));
      assertEquals("3/5/24", show(new ObjMgrCDSDateLabel(root, "root", "cd"), dot, "2024.03.05"));
      // The labels already set up are reused with the options applied again; all-zero dates come
      // back as written.
      assertEquals("0.0.0", show(plain, dots, "0.0.0"));
      assertEquals("0.0.0", show(cds, dots, "0.0.0"));
      // month 1 is a real month: formatted, not shown as written
      assertEquals(format(DateFormat.getDateInstance(DateFormat.SHORT), 0, 1, 0, 0, 0, 0), show(new ObjMgrDateLabel(root, "root", "r"), dots, "0.1.0"));
      String[][] time = {{"parsedate", "true"}, {"formatstyle", "time"}};
      // An all-zero time is likewise shown as written, not formatted.
      assertEquals("0:0:0", show(new ObjMgrDateLabel(root, "root", "q"), time, "0:0:0"));
   }

   @Test
   void cdsLabelsShowTheirRowsValuesAndFollowAnotherClient(@TempDir File dir) throws Exception
   {
      File csv = new File(dir, "alarms.csv");
      // The Time column holds seconds here: 1709643845 falls on the same day as the milliseconds
      // used above.
      Files.writeString(csv.toPath(), "PK_Alarm:long,Name,Time:date\n1,north,1709643845\n2,south,0\n");
      File fc = new File(dir, "factory.csv");
      // The factory file maps the name "alarms" to the table's definition, which cdsdef then
      // selects by name.
      Files.writeString(fc.toPath(), "Name,Definition\nalarms,CsvCDS:filename=" + csv + "\n");
      CDSServer server = new CDSServer(0);
      server.start();
      // Factories loaded from a file name find the server through these two properties.
      PDCEnv.setProperty("pdc.cds.host", "127.0.0.1");
      PDCEnv.setProperty("pdc.cds.port", String.valueOf(server.getPort()));
      JPanel panel = new JPanel();
      BaseRootObjMgr root = new BaseRootObjMgr("root", panel);
      try
      {
         String[][] cds = {{"formatstyle", "date"}, {"datestyle", "LONG"}, {"factdef", fc.getPath()},
               {"cdsdef", "alarms"}, {"resourcespec", "1"}, {"property", "Time"}};
         ObjMgrCDSDateLabel label = new ObjMgrCDSDateLabel(root, "root", "alarm");
         assertEquals("March 5, 2024", show(label, cds, null));
         String[][] name = {{"factdef", fc.getPath()}, {"cdsdef", "alarms"}, {"resourcespec", "1"}, {"property", "Name"}};
         ObjMgrCDSLabel plain = new ObjMgrCDSLabel(root, "root", "name");
         assertEquals("north", show(plain, name, null));
         // Each label adds its component to the root's panel, giving two.
         assertEquals(2, panel.getComponentCount());

         CDSFactory editor = CDSFactory.loadFactory("", "127.0.0.1", server.getPort(), false);
         root.registerResource(editor);
         CDS edit = (CDS) editor.getCDS("CsvCDS:filename=" + csv, false);
         // 1712345678 seconds is April 5, 2024 in UTC. Time is written before Name, and only Name
         // is polled for below.
         edit.setStringValue("Time", 1, "1712345678");
         edit.setStringValue("Name", 1, "east");
         // Polls the name label up to 100 times, 100 ms apart; the date label is then read once,
         // without waiting.
         for (int i = 0; i < 100 && !"east".equals(show(plain, new String[0][], null)); i++)
            Thread.sleep(100);
         assertEquals("April 5, 2024", show(label, new String[0][], null));
         assertEquals("east", show(plain, new String[0][], null));
      }
      finally
      {
         // Runs even when an assertion fails, so the server and the editor's factory are released.
         root.cleanup();
         server.close();
      }
   }
}
