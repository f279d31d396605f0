/*
 * Stand-in for the CDS server that pdc.cds.cdsnet connects to (the real one can't be had).
 * Not part of the product: a small working replacement serving CsvCDS files.
 */
package stub.cds;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Listens on 127.0.0.1 (port 5217 unless -p gives another, 0 takes a free one) and serves every
 * connection in its own CDSSession thread. Tables, open CDSs and factory locks are shared by all
 * sessions and guarded by this class's monitor.
 *
 *    java -cp target/classes stub.cds.CDSServer [-p port]
 */
public class CDSServer extends Thread
{
   /** canonical file path -> CsvTable */
   static Hashtable _tables = new Hashtable();
   /** CDS address -> Handle */
   static Hashtable _handles = new Hashtable();
   /** factory name -> Object[] { holding session, Integer count } */
   static Hashtable _locks = new Hashtable();
   static long _nextAddress = 100;
   /** the registration of a data handler for every spec */
   static final String ALL = "all";

   ServerSocket _server;
   Vector _sessions = new Vector();

   /** One CDS opened by a session: its table, its handler keys and their registrations. */
   static class Handle
   {
      long _address;
      CsvTable _table;
      CDSSession _owner;
      String _def;
      boolean _readonly;
      String _structKey = "0";
      String _orderKey = "0";
      /** data handler key -> HashSet of Long specs, or ALL */
      Hashtable _reg = new Hashtable();

      void register(String key, long[] specs, boolean all)
      {
         if (key == null || key.equals("0") || _reg.get(key) == ALL)
         {
            return;
         }
         if (all)
         {
            _reg.put(key, ALL);
            return;
         }
         HashSet s = (HashSet) _reg.get(key);
         if (s == null)
         {
            s = new HashSet();
            _reg.put(key, s);
         }
         for (int i = 0; i < specs.length; i++)
         {
            s.add(new Long(specs[i]));
         }
      }
   }

   public CDSServer(int port) throws Exception
   {
      super("CDSServer");
      _server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
      setDaemon(true);
   }

   public int getPort()
   {
      return _server.getLocalPort();
   }

   public void run()
   {
      try
      {
         while (true)
         {
            Socket s = _server.accept();
            CDSSession session = new CDSSession(s);
            _sessions.addElement(session);
            session.start();
         }
      }
      catch (Exception e)
      {
         // closed
      }
   }

   /** stops listening and drops every connection */
   public void close()
   {
      try
      {
         _server.close();
      }
      catch (Exception e)
      {
      }
      for (int i = 0; i < _sessions.size(); i++)
      {
         ((CDSSession) _sessions.elementAt(i)).close();
      }
   }

   public static void main(String[] args) throws Exception
   {
      int port = 5217;
      for (int i = 0; i < args.length - 1; i++)
      {
         if (args[i].equals("-p") || args[i].equals("-port"))
         {
            port = Integer.parseInt(args[++i]);
         }
      }
      CDSServer server = new CDSServer(port);
      System.out.println("CDS server (stand-in) listening on 127.0.0.1:" + server.getPort()
            + ", files relative to " + new File("").getAbsolutePath());
      server.setDaemon(false);
      server.start();
   }

   /** the shared table of a file, read on first use */
   static synchronized CsvTable getTable(String path) throws Exception
   {
      String canon = new File(path).getCanonicalPath();
      CsvTable t = (CsvTable) _tables.get(canon);
      if (t == null)
      {
         t = new CsvTable(path);
         _tables.put(canon, t);
      }
      return t;
   }

   static synchronized Handle open(CDSSession owner, CsvTable table, String def, boolean readonly)
   {
      Handle h = new Handle();
      h._address = _nextAddress++;
      h._table = table;
      h._owner = owner;
      h._def = def;
      h._readonly = readonly;
      _handles.put(new Long(h._address), h);
      return h;
   }

   static synchronized Handle handle(long address)
   {
      return (Handle) _handles.get(new Long(address));
   }

   /** forgets every CDS of a session and gives back its locks */
   static synchronized void closeSession(CDSSession owner)
   {
      Vector hs = handlesOf(owner);
      for (int i = 0; i < hs.size(); i++)
      {
         _handles.remove(new Long(((Handle) hs.elementAt(i))._address));
      }
      for (Enumeration e = _locks.keys(); e.hasMoreElements(); )
      {
         Object name = e.nextElement();
         if (((Object[]) _locks.get(name))[0] == owner)
         {
            _locks.remove(name);
         }
      }
      CDSServer.class.notifyAll();
   }

   /** waits until no other session holds the factory's lock, then takes it (nested per session) */
   static synchronized void lock(CDSSession owner, String name) throws InterruptedException
   {
      Object[] l;
      while ((l = (Object[]) _locks.get(name)) != null && l[0] != owner)
      {
         CDSServer.class.wait();
      }
      int count = l == null ? 0 : ((Integer) l[1]).intValue();
      _locks.put(name, new Object[] { owner, new Integer(count + 1) });
   }

   static synchronized void unlock(CDSSession owner, String name)
   {
      Object[] l = (Object[]) _locks.get(name);
      if (l != null && l[0] == owner)
      {
         int count = ((Integer) l[1]).intValue() - 1;
         if (count > 0)
         {
            _locks.put(name, new Object[] { owner, new Integer(count) });
         }
         else
         {
            _locks.remove(name);
            CDSServer.class.notifyAll();
         }
      }
   }

   /** every open CDS on a table, or of a session */
   static synchronized Vector handlesOf(Object tableOrOwner)
   {
      Vector v = new Vector();
      for (Enumeration e = _handles.elements(); e.hasMoreElements(); )
      {
         Handle h = (Handle) e.nextElement();
         if (h._table == tableOrOwner || h._owner == tableOrOwner)
         {
            v.addElement(h);
         }
      }
      return v;
   }

   /** queues a data event for every data handler registered for some of the specs */
   static synchronized void dataChanged(CsvTable t, int prop, long[] specs)
   {
      Vector hs = handlesOf(t);
      for (int i = 0; i < hs.size(); i++)
      {
         Handle h = (Handle) hs.elementAt(i);
         for (Enumeration e = h._reg.keys(); e.hasMoreElements(); )
         {
            String key = (String) e.nextElement();
            Object reg = h._reg.get(key);
            Vector sel = new Vector();
            for (int j = 0; j < specs.length; j++)
            {
               if (reg == ALL || ((HashSet) reg).contains(new Long(specs[j])))
               {
                  sel.addElement(new Long(specs[j]));
               }
            }
            if (sel.size() > 0)
            {
               long[] s = new long[sel.size()];
               String[] v = new String[s.length];
               for (int j = 0; j < s.length; j++)
               {
                  s[j] = ((Long) sel.elementAt(j)).longValue();
                  v[j] = CDSSession.eventText(t, t.row(s[j]), prop);
               }
               h._owner.queue(key, t.getName(prop), t.getType(prop), s, v);
            }
         }
      }
   }

   /** queues an "added" structure event (1 added, 0 removed) for every open CDS on the table */
   static synchronized void structureChanged(CsvTable t, long[] specs, boolean added)
   {
      String[] v = new String[specs.length];
      for (int j = 0; j < v.length; j++)
      {
         v[j] = added ? "1" : "0";
      }
      Vector hs = handlesOf(t);
      for (int i = 0; i < hs.size(); i++)
      {
         Handle h = (Handle) hs.elementAt(i);
         if (!h._structKey.equals("0"))
         {
            h._owner.queue(h._structKey, "added", 1, specs, v);
         }
      }
   }

   static synchronized void orderChanged(CsvTable t)
   {
      Vector hs = handlesOf(t);
      for (int i = 0; i < hs.size(); i++)
      {
         Handle h = (Handle) hs.elementAt(i);
         if (!h._orderKey.equals("0"))
         {
            h._owner.queue(h._orderKey, "", 0, new long[0], new String[0]);
         }
      }
   }

   /**
    * Reads a table's file again when it changed on disk (and holds no unsynced change), and tells
    * the open CDSs what differs: rows added and removed, values changed, order changed.
    */
   static synchronized boolean reload(CsvTable t, boolean force) throws Exception
   {
      if (t._file == null || (!force && !t.isStale()) || t._dirty)
      {
         return false;
      }
      Vector oldSpecs = new Vector(t._specs);
      Vector oldRows = new Vector(t._rows);
      Vector oldNames = new Vector(t._names);
      t.load();
      Vector added = new Vector();
      Vector kept = new Vector();
      for (int r = 0; r < t.size(); r++)
      {
         (oldSpecs.contains(t._specs.elementAt(r)) ? kept : added).addElement(t._specs.elementAt(r));
      }
      Vector removed = new Vector(oldSpecs);
      removed.removeAll(t._specs);
      if (removed.size() > 0)
      {
         structureChanged(t, CDSSession.toLongs(removed), false);
      }
      if (added.size() > 0)
      {
         structureChanged(t, CDSSession.toLongs(added), true);
      }
      for (int p = 0; p < t.getPropertyCount(); p++)
      {
         int op = oldNames.indexOf(t.getName(p));
         Vector changed = new Vector();
         for (int k = 0; k < kept.size(); k++)
         {
            Long s = (Long) kept.elementAt(k);
            String ov = op < 0 ? null : ((String[]) oldRows.elementAt(oldSpecs.indexOf(s)))[op];
            String nv = t.get(t.row(s.longValue()), p);
            if (ov == null ? nv != null : !ov.equals(nv))
            {
               changed.addElement(s);
            }
         }
         if (changed.size() > 0)
         {
            dataChanged(t, p, CDSSession.toLongs(changed));
         }
      }
      Vector nowKept = new Vector(oldSpecs);
      nowKept.retainAll(kept);
      if (!nowKept.equals(kept))
      {
         orderChanged(t);
      }
      return true;
   }
}
