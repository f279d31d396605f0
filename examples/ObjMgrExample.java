import java.applet.Applet;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import pdc.cds.CDS;
import pdc.cds.CDSFactory;
import pdc.objmgr.BaseRootObjMgr;
import pdc.objmgr.CDSCache;
import pdc.objmgr.ObjMgrAppletAudio;
import pdc.objmgr.ObjMgrCDSDateLabel;
import pdc.objmgr.ObjMgrClient;
import pdc.objmgr.ObjMgrDateLabel;
import pdc.objmgr.ObjMgrEvent;
import pdc.utils.Properties;
import pdc.xml.XmlConfigure;

/**
 * Example of the object-manager library, run in the applet host (see the README): a root holding
 * two date labels, an alarm sound, an event client and a CDS table, configured as the XML would.
 * "Send alarm" sends an event; every other running copy shows its time and plays the sound.
 */
public class ObjMgrExample extends Applet implements ObjMgrEvent, ActionListener
{
   BaseRootObjMgr _root;
   ObjMgrDateLabel _started;
   ObjMgrCDSDateLabel _alarmTime;
   ObjMgrAppletAudio _alarm;
   ObjMgrClient _client;
   CDSCache _table;

   // as XmlParser calls it for <tag name="value" ...>text</tag>
   static void xml(Object o, String tag, String text, String... namesAndValues) throws Exception
   {
      java.util.Properties attrs = new java.util.Properties();
      for (int i = 0; i + 1 < namesAndValues.length; i += 2)
      {
         if (namesAndValues[i + 1] != null)
            attrs.setProperty(namesAndValues[i], namesAndValues[i + 1]);
      }
      ((XmlConfigure) o).xmlSet(tag, text, "page." + tag, attrs);
   }

   public void init()
   {
      setLayout(new GridLayout(0, 1));
      try
      {
         _root = new BaseRootObjMgr("page", this);
         _started = new ObjMgrDateLabel(_root, "page", "started");
         xml(_started, "datestyle", null, "value", "LONG");
         xml(_started, "text", "" + System.currentTimeMillis());
         _alarmTime = new ObjMgrCDSDateLabel(_root, "page", "alarmtime");
         xml(_alarmTime, "parsedate", "true");
         _alarm = new ObjMgrAppletAudio(_root, "page", "alarm");
         xml(_alarm, "sound", null, "sound", getParameter("sound"));
         _client = new ObjMgrClient(_root, "page", "events");
         _client.registerEvent(this);
         // the keep-alives also make the client known to the tunnel, when it goes through one
         xml(_client, "connect", null, "host", "127.0.0.1", "port", "5218", "keepalive", "30000");
         Button send = new Button("Send alarm");
         send.addActionListener(this);
         add(send);
         CDSFactory factory = CDSFactory.loadFactory("");
         _root.registerResource(factory);
         _table = new CDSCache((CDS) factory.getCDS(getParameter("cds"), false), _root);
         _table.startThread();
         add(new JScrollPane(new JTable(_table)));
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      Properties p = new Properties();
      p.setProperty("type", "alarm");
      p.setProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
      _client.func("event", p);
   }

   public String getEventType()
   {
      return "alarm";
   }

   public String getEventSubtype()
   {
      return null;
   }

   public void event(Properties p)
   {
      _alarmTime.set("text", p.getProperty("time") + " alarm", p);
      _alarm.func("play", p);
   }

   public void destroy()
   {
      _table.stop();
      _root.cleanup();
   }
}
