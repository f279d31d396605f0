/*
 * Checks event delivery between two ObjMgrClients through an ObjMgrServer on a free port, and the
 * framing of messages. A receiver registers listeners that queue every Properties they get. Both
 * clients connect through xmlSet, and the sender keeps sending until a matching alarm arrives. The
 * root's cleanup then closes both connections, which a probe resource observes. The last test
 * round-trips objects through writeObject and readObject.
 */
package pdc.objmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pdc.utils.Properties;
import pdc.xml.XmlConfigure;
import stub.objmgr.ObjMgrServer;

/** Events between ObjMgrClients through the event server stand-in. */
class ObjMgrClientTest
{
   /**
    * The returned type and subtype decide which events reach this listener.
    */
   static ObjMgrEvent listener(final String type, final String subtype, final LinkedBlockingQueue got)
   {
      return new ObjMgrEvent()
      {
         public String getEventType()
         {
            return type;
         }

         public String getEventSubtype()
         {
            return subtype;
         }

         public void event(Properties p)
         {
            got.add(p);
         }
      };
   }

   /**
    * Every test event carries device B12 so its payload can be checked on arrival.
    */
   static Properties event(String type, String subtype)
   {
      Properties p = new Properties();
      p.setProperty("type", type);
      p.setProperty("subtype", subtype);
      p.setProperty("device", "B12");
      return p;
   }

   @Test
   void eventReachesAnotherClientsListener() throws Exception
   {
      ObjMgrServer server = new ObjMgrServer(0);
      BaseRootObjMgr root = new BaseRootObjMgr("root", null);
      try
      {
         ObjMgrClient sender = new ObjMgrClient(root, "root", "sender");
         ObjMgrClient receiver = new ObjMgrClient(root, "root", "receiver");
         LinkedBlockingQueue alarms = new LinkedBlockingQueue();
         LinkedBlockingQueue connection = new LinkedBlockingQueue();
         // A null subtype lets the CONNECTION listener receive both "started" and "terminated".
         receiver.registerEvent(listener("alarm", "open", alarms));
         receiver.registerEvent(listener("CONNECTION", null, connection));
         java.util.Properties attrs = new java.util.Properties();
         attrs.setProperty("host", "127.0.0.1");
         attrs.setProperty("port", "" + server.getPort());
         ((XmlConfigure) sender).xmlSet("connect", null, "client.connect", attrs);
         ((XmlConfigure) receiver).xmlSet("connect", null, "client.connect", attrs);
         assertEquals("started", ((Properties) connection.poll(5, TimeUnit.SECONDS)).getProperty("subtype"));

         // the server may not have taken the receiver on yet: send until one arrives
         Properties got = null;
         // Up to 50 rounds, each sending a "close" then an "OPEN" alarm and waiting 100 ms for a
         // delivery. func returns 1 for each send. The listener registered as "alarm"/"open" gets
         // the "Alarm"/"OPEN" event, so case does not block the match.
         for (int i = 0; i < 50 && got == null; i++)
         {
            assertEquals(1, sender.func("event", event("ALARM", "close")));
            assertEquals(1, sender.func("event", event("Alarm", "OPEN")));
            got = (Properties) alarms.poll(100, TimeUnit.MILLISECONDS);
         }
         assertNotNull(got);
         assertEquals("OPEN", got.getProperty("subtype"));
         assertEquals("B12", got.getProperty("device"));
         // The pause lets copies from earlier rounds arrive; each one drained must still be OPEN,
         // so no "close" alarm got through.
         Thread.sleep(200);
         for (Object p; (p = alarms.poll()) != null;)
            assertEquals("OPEN", ((Properties) p).getProperty("subtype"));

         // the root's cleanup closes both connections, with the clean-operation flag set meanwhile
         final boolean[] flag = {false};
         // The probe is registered after both clients and records whether the clean-operation flag
         // is set while cleanup runs.
         root.registerResource(new ManagerResourceInterface()
         {
            public void cleanup()
            {
               flag[0] = BaseRootObjMgr.getCleanOperation();
            }

            public String getName()
            {
               return "probe";
            }
         });
         root.cleanup();
         assertTrue(flag[0]);
         assertFalse(BaseRootObjMgr.getCleanOperation());
         // Cleanup closed the receiver's connection, which its listener reports as "terminated".
         assertEquals("terminated", ((Properties) connection.poll(5, TimeUnit.SECONDS)).getProperty("subtype"));
      }
      finally
      {
         // Runs even when an assertion fails, so both the clients and the server are shut down.
         root.cleanup();
         server.stop();
      }
   }

   /**
    * Writes the object through writeObject into memory and reads it back with readObject.
    */
   static Object frame(Object o) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ObjMgrClient.writeObject(o, out);
      return ObjMgrClient.readObject(new ByteArrayInputStream(out.toByteArray()));
   }

   @Test
   void framesReadOnlyTheMessagesClasses() throws Exception
   {
      // a keep-alive, with its socket set, still reads; an object of another class does not
      Properties keepAlive = event("keepAlive", "");
      HashSet socks = new HashSet();
      socks.add("/pdc/omserver/1-2");
      keepAlive.put("socketSet", socks);
      assertEquals(keepAlive, frame(keepAlive));
      // readObject returns null for a Date instead of throwing.
      assertNull(frame(new java.util.Date(0)));
   }
}
