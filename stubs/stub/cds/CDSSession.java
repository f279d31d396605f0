/*
 * Stand-in for the CDS server: one client connection (one cdsnet), reading its tagged requests
 * and writing one reply per request. Not part of the product.
 */
package stub.cds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A request is one root element, CDSFactory or CDS, holding one operation element with its
 * parameters; the reply has the same root tag, echoes the serial number, and carries the results
 * under the operation's name. Arrays travel base64-encoded, big-endian. A refused or failed
 * request is answered with a CDSException element alone, read by ServerResponse at the top level;
 * it carries no serial number, so the client sends the next request with the same number, which
 * is echoed. A factory whose file can't be read holds no alias.
 */
public class CDSSession extends Thread
{
   Socket _socket;
   Reader _in;
   OutputStream _out;
   int _pushback = -1;
   /** pollForEvents elements waiting for the next poll */
   Vector _events = new Vector();
   /** factory id -> Factory */
   Hashtable _factories = new Hashtable();

   static class Factory
   {
      String _name;
      CsvTable _table;
      Properties _vars = new Properties();
   }

   /** one element of a request: its tag, attributes, text and children */
   static class Node
   {
      String _tag;
      Hashtable _attrs = new Hashtable();
      StringBuffer _text = new StringBuffer();
      Vector _children = new Vector();

      Node child(String tag)
      {
         for (int i = 0; i < _children.size(); i++)
         {
            Node n = (Node) _children.elementAt(i);
            if (n._tag.equals(tag))
            {
               return n;
            }
         }
         return null;
      }

      String param(String tag)
      {
         Node n = child(tag);
         return n == null ? null : n._text.toString();
      }

      long longParam(String tag)
      {
         String s = param(tag);
         return s == null ? 0 : Long.parseLong(s.trim());
      }
   }

   public CDSSession(Socket s) throws Exception
   {
      super("CDSSession " + s.getPort());
      _socket = s;
      _in = new InputStreamReader(s.getInputStream(), "UTF-8");
      _out = s.getOutputStream();
      setDaemon(true);
   }

   public void close()
   {
      try
      {
         _socket.close();
      }
      catch (Exception e)
      {
      }
   }

   public void run()
   {
      try
      {
         Node req;
         while ((req = readElement(false)) != null)
         {
            String reply = handle(req);
            _out.write(reply.getBytes("UTF-8"));
            _out.flush();
         }
      }
      catch (Exception e)
      {
         // the client went away
      }
      finally
      {
         CDSServer.closeSession(this);
         close();
      }
   }

   int read() throws Exception
   {
      int c = _pushback >= 0 ? _pushback : _in.read();
      _pushback = -1;
      return c;
   }

   /** the next character inside an element, where the stream may not end */
   int next() throws Exception
   {
      int c = read();
      if (c < 0)
      {
         throw new EOFException();
      }
      return c;
   }

   /** reads one element; null at the end of the stream between requests */
   Node readElement(boolean ltRead) throws Exception
   {
      int c = ltRead ? '<' : read();
      while (c != '<')
      {
         if (c < 0)
         {
            return null;
         }
         c = read();
      }
      Node n = new Node();
      StringBuffer sb = new StringBuffer();
      while ((c = next()) != ' ' && c != '>' && c != '/')
      {
         sb.append((char) c);
      }
      n._tag = sb.toString();
      while (c == ' ')
      {
         while ((c = next()) == ' ')
         {
         }
         if (c == '>' || c == '/')
         {
            break;
         }
         sb.setLength(0);
         for (; c != '='; c = next())
         {
            sb.append((char) c);
         }
         next();
         StringBuffer v = new StringBuffer();
         while ((c = next()) != '"')
         {
            v.append((char) c);
         }
         n._attrs.put(sb.toString(), v.toString());
         c = next();
      }
      if (c == '/')
      {
         next();
         return n;
      }
      while (true)
      {
         c = next();
         if (c != '<')
         {
            n._text.append((char) c);
            continue;
         }
         c = next();
         if (c == '/')
         {
            while (next() != '>')
            {
            }
            return n;
         }
         _pushback = c;
         n._children.addElement(readElement(true));
      }
   }

   /** answers one request */
   String handle(Node req)
   {
      String root = req._tag;
      Node op = (Node) req._children.elementAt(0);
      long id = 0;
      try
      {
         id = Long.parseLong(String.valueOf(req._attrs.get("id")));
      }
      catch (Exception e)
      {
      }
      StringBuffer body = new StringBuffer();
      try
      {
         synchronized (CDSServer.class)
         {
            if (root.equals("CDSFactory"))
            {
               factoryRequest(id, op, body);
            }
            else
            {
               cdsRequest(id, op, body);
            }
         }
      }
      catch (Throwable e)
      {
         System.out.println("CDS server: " + root + "." + op._tag + ": " + e);
         return "<CDSException><name>" + e.getClass().getName() + "</name><message>"
               + esc(String.valueOf(e.getMessage())) + "</message></CDSException>";
      }
      return "<" + root + " serialnumber=\"" + req._attrs.get("serialnumber") + "\">" + body
            + "</" + root + ">";
   }

   // ---------------------------------------------------------------- factory requests

   void factoryRequest(long id, Node op, StringBuffer sb) throws Exception
   {
      String o = op._tag;
      Factory f = (Factory) _factories.get(new Long(id));
      if (o.equals("LoadFactory"))
      {
         loadFactory(op, sb);
         return;
      }
      if (f == null)
      {
         throw new Exception("no factory " + id);
      }
      if (o.equals("getCDSDefFromAlias"))
      {
         String alias = text(op.param("alias"));
         String def = f._table == null ? null : lookup(f._table, alias);
         if (def == null)
         {
            throw new Exception("unknown alias " + alias);
         }
         tag(sb, o, b64(def));
      }
      else if (o.equals("getCDS") || o.equals("reopenCDS"))
      {
         openCDS(op, sb);
      }
      else if (o.equals("releaseCDS"))
      {
         CDSServer._handles.remove(new Long(op.longParam("cds")));
         tag(sb, o, "");
      }
      else if (o.equals("isCached"))
      {
         tag(sb, o, String.valueOf(CDSServer.handle(op.longParam("cds")) != null));
      }
      else if (o.equals("getReference"))
      {
         tag(sb, o, String.valueOf(op.longParam("cds")));
      }
      else if (o.equals("setVariable"))
      {
         f._vars.setProperty(op.param("varname"), op.param("value"));
         tag(sb, o, "");
      }
      else if (o.equals("getVariable"))
      {
         tag(sb, o, esc(f._vars.getProperty(op.param("varname"), "")));
      }
      else if (o.equals("pollForEvents"))
      {
         if (_events.size() == 0)
         {
            tag(sb, o, "");
         }
         for (int i = 0; i < _events.size(); i++)
         {
            sb.append(_events.elementAt(i));
         }
         _events.clear();
      }
      else if (o.equals("lock"))
      {
         CDSServer.lock(this, f._name);
         tag(sb, o, "");
      }
      else if (o.equals("unlock"))
      {
         CDSServer.unlock(this, f._name);
         tag(sb, o, "");
      }
      else if (o.equals("refresh"))
      {
         if (f._table != null)
         {
            CDSServer.reload(f._table, false);
         }
         Vector hs = CDSServer.handlesOf(this);
         for (int i = 0; i < hs.size(); i++)
         {
            CDSServer.reload(((CDSServer.Handle) hs.elementAt(i))._table, false);
         }
         tag(sb, o, "true");
      }
      else if (o.equals("sync"))
      {
         Vector hs = CDSServer.handlesOf(this);
         for (int i = 0; i < hs.size(); i++)
         {
            sync((CDSServer.Handle) hs.elementAt(i));
         }
         tag(sb, o, "");
      }
      else
      {
         throw new Exception("unknown factory request " + o);
      }
   }

   void loadFactory(Node op, StringBuffer sb) throws Exception
   {
      Factory f = new Factory();
      f._name = text(op.param("name"));
      long id = CDSServer._nextAddress++;
      _factories.put(new Long(id), f);
      String path = f._name.length() == 0 ? "config/factory.csv" : f._name;
      if (path.indexOf(':') > 0)
      {
         path = options(path).getProperty("filename", "");
      }
      Vector names = new Vector();
      Vector values = new Vector();
      try
      {
         f._table = CDSServer.getTable(path);
         for (int r = 0; r < f._table.size(); r++)
         {
            String n = f._table.get(r, 0);
            if (n != null && n.startsWith("$") && f._table.getPropertyCount() > 1)
            {
               names.addElement(n.substring(1));
               values.addElement(f._table.get(r, 1) == null ? "" : f._table.get(r, 1));
               f._vars.setProperty(n.substring(1), (String) values.lastElement());
            }
         }
      }
      catch (Exception e)
      {
         System.out.println("CDS server: LoadFactory " + path + ": " + e);
      }
      tag(sb, "LoadFactory", String.valueOf(id));
      tag(sb, "varcount", String.valueOf(names.size()));
      String[] n = (String[]) names.toArray(new String[0]);
      arr(sb, "varname", strings(n), 1, n.length);
      arr(sb, "varvalue", strings((String[]) values.toArray(new String[0])), 1, n.length);
   }

   /** the definition of an alias in a factory table (first column alias, second definition) */
   static String lookup(CsvTable t, String alias)
   {
      for (int r = 0; r < t.size() && t.getPropertyCount() > 1; r++)
      {
         if (alias.equals(t.get(r, 0)))
         {
            return t.get(r, 1);
         }
      }
      return null;
   }

   /** the options of a definition "Class:key=value,key=value", keys in lower case */
   static Properties options(String def)
   {
      Properties p = new Properties();
      int c = def.indexOf(':');
      p.setProperty("class", c < 0 ? "" : def.substring(0, c).trim());
      String[] opts = def.substring(c + 1).split(",");
      for (int i = 0; i < opts.length; i++)
      {
         int e = opts[i].indexOf('=');
         if (e > 0)
         {
            p.setProperty(opts[i].substring(0, e).trim().toLowerCase(), opts[i].substring(e + 1).trim());
         }
      }
      return p;
   }

   /** getCDS and reopenCDS: opens the CDS, registers its handlers, sends the first window */
   void openCDS(Node op, StringBuffer sb) throws Exception
   {
      boolean reopen = op._tag.equals("reopenCDS");
      String def = text(op.param("cdsdef"));
      Properties opts = options(def);
      if (!opts.getProperty("class").equalsIgnoreCase("CsvCDS") || opts.getProperty("filename") == null)
      {
         throw new Exception("not a CsvCDS definition: " + def);
      }
      CsvTable t = CDSServer.getTable(opts.getProperty("filename"));
      CDSServer.Handle h = CDSServer.open(this, t, def,
            opts.getProperty("readonly", "false").equalsIgnoreCase("true"));
      String dataKey = op.param("datahandler");
      h._structKey = op.param("structhandler");
      h._orderKey = op.param("orderhandler");
      int total = t.size();
      int start = reopen ? (int) Math.min(op.longParam("prefetchOffset"), total) : 0;
      int n = Math.max(0, Math.min(reopen ? (int) op.longParam("prefetchDesired")
            : (int) op.longParam("prefetch"), total - start));
      long[] window = specs(t, start, n);
      h.register(dataKey, window, false);
      if (reopen)
      {
         String regs = text(op.param("addRegCount"));
         h.register(dataKey, longs(op.child("addRegSpecs")), regs.equals("all"));
      }
      sb.append('<').append(op._tag).append('>').append(h._address);
      tag(sb, "prefetchCount", String.valueOf(n));
      tag(sb, "resourceCount", String.valueOf(total));
      arr(sb, "prefetchSpecs", longs(window), 8, n);
      if (reopen || "true".equals(op.param("sendAllSpecs")))
      {
         arr(sb, "allResourceSpecs", longs(specs(t, 0, total)), 8, total);
      }
      if (!reopen)
      {
         tag(sb, "propertyCount", String.valueOf(t.getPropertyCount()));
      }
      props(sb, h, start, n, !reopen);
      sb.append("</").append(op._tag).append('>');
   }

   /** the columns of a property definition, as getCDS sends it and getPropertyDefinitions holds it */
   static final String[] DEFINITION = { "PropName", "PropType", "PropWidth", "PropStrWid",
         "PropUpdate", "PropRequired", "PropIsKey", "DomainName", "Hidden" };

   static String[] definition(CDSServer.Handle h, int p)
   {
      CsvTable t = h._table;
      String w = String.valueOf(width(t, p));
      return new String[] { t.getName(p), String.valueOf(t.getType(p)), w, w,
            updatable(h, p) ? "1" : "0", t.isHidden(p) ? "0" : "1", t.isKey(p) ? "1" : "0", "",
            t.isHidden(p) ? "1" : "0" };
   }

   /** each property's element: its definition if asked for, and its values in rows start..start+n-1 */
   static void props(StringBuffer sb, CDSServer.Handle h, int start, int n, boolean definitions)
   {
      CsvTable t = h._table;
      for (int p = 0; p < t.getPropertyCount(); p++)
      {
         sb.append("<prop").append(p).append('>');
         String[] d = definitions ? definition(h, p) : new String[0];
         for (int i = 0; i < d.length; i++)
         {
            tag(sb, DEFINITION[i], esc(d[i]));
         }
         String[] v = new String[n];
         for (int i = 0; i < n; i++)
         {
            v[i] = t.get(start + i, p);
         }
         encode(sb, "values", cacheType(t.getType(p)), v);
         sb.append("</prop").append(p).append('>');
      }
   }

   /** writes a CDS back to its file, unless it is read-only or has no change */
   static void sync(CDSServer.Handle h) throws Exception
   {
      if (!h._readonly && h._table._file != null && h._table._dirty)
      {
         h._table.save();
      }
   }

   /** queues one event for the next pollForEvents of this connection */
   void queue(String key, String name, int type, long[] specs, String[] values)
   {
      StringBuffer sb = new StringBuffer("<pollForEvents>");
      tag(sb, "handler", key);
      tag(sb, "name", esc(name));
      tag(sb, "type", String.valueOf(type));
      tag(sb, "count", String.valueOf(specs.length));
      arr(sb, "resourceSpecs", longs(specs), 8, specs.length);
      arr(sb, "data", strings(values), 1, values.length);
      _events.addElement(sb.append("</pollForEvents>").toString());
   }

   // ---------------------------------------------------------------- CDS requests

   static final String[] VALUE_TYPES = { "Boolean", "Byte", "Short", "Int", "Long", "Float",
         "Double", "String", "Date", "CDS" };

   void cdsRequest(long id, Node op, StringBuffer sb) throws Exception
   {
      String o = op._tag;
      CDSServer.Handle h = CDSServer.handle(id);
      if (h == null)
      {
         throw new Exception("no CDS at address " + id);
      }
      CsvTable t = h._table;
      String pname = op.param("propertyName");
      int p = pname == null ? -1 : t.propIndex(pname);
      long spec = op.longParam("resourceSpec");
      int row = t.row(spec);
      for (int x = 0; x < VALUE_TYPES.length; x++)
      {
         if (o.startsWith("get" + VALUE_TYPES[x] + "Value") || o.startsWith("set" + VALUE_TYPES[x] + "Value"))
         {
            valueRequest(h, op, x, p, sb);
            return;
         }
      }
      String r = null;
      if (o.equals("hasMethodSupport") || o.equals("hasEventPropertyValueChange")
            || o.equals("hasEventResourceAdd") || o.equals("hasEventResourceRemove")
            || o.equals("hasResourceIDs") || o.equals("hasNullValues") || o.equals("isResourceSpecAnID"))
      {
         r = "true";
      }
      else if (o.equals("hasResourceAdd") || o.equals("hasResourceRemove"))
      {
         r = String.valueOf(!h._readonly && t._file != null);
      }
      else if (o.equals("hasPropertyUpdate"))
      {
         r = String.valueOf(p >= 0 && updatable(h, p));
      }
      else if (o.equals("hasProperty"))
      {
         r = String.valueOf(p >= 0);
      }
      else if (o.equals("hasResourceSpec"))
      {
         r = String.valueOf(row >= 0);
      }
      else if (o.startsWith("has") || o.startsWith("isResourceSpec"))
      {
         r = "false";
      }
      else if (o.equals("refreshCDS"))
      {
         r = String.valueOf(CDSServer.reload(t, "true".equals(op.param("force"))));
      }
      else if (o.equals("initialize"))
      {
         t._dirty = false;
         CDSServer.reload(t, true);
         r = "";
      }
      else if (o.equals("getClassName"))
      {
         r = "CsvCDS";
      }
      else if (o.equals("getStringConfiguration"))
      {
         r = esc(h._def);
      }
      else if (o.equals("getDomainName") || o.startsWith("set") || o.equals("sync"))
      {
         // setConfiguration, setPropertyDefinitions, setResourceSpecTo*: nothing to change
         if (o.equals("sync"))
         {
            sync(h);
         }
         r = "";
      }
      else if (o.equals("getConfiguration") || o.equals("getSnapshot")
            || o.equals("getMethodRegistrationParameters"))
      {
         r = "0";
      }
      else if (o.equals("getResourceCount"))
      {
         r = String.valueOf(t.size());
      }
      else if (o.equals("getPropertyCount"))
      {
         r = String.valueOf(t.getPropertyCount());
      }
      else if (o.equals("getPropertyName"))
      {
         int i = (int) op.longParam("propertyOffset");
         r = i >= 0 && i < t.getPropertyCount() ? esc(t.getName(i)) : "";
      }
      else if (o.equals("getPropertyOffset"))
      {
         r = String.valueOf(p);
      }
      else if (o.equals("getPropertyType"))
      {
         r = String.valueOf(p < 0 ? -1 : t.getType(p));
      }
      else if (o.equals("getPropertyTypeName"))
      {
         int i = (int) op.longParam("propertyType");
         r = i >= 0 && i < VALUE_TYPES.length ? VALUE_TYPES[i] : "";
      }
      else if (o.equals("getPropertyTypeFromName"))
      {
         r = String.valueOf(CsvTable.typeFromName(String.valueOf(op.param("name"))));
      }
      else if (o.equals("getPropertyVersion"))
      {
         r = String.valueOf(p < 0 ? 0 : t.getVersion(p));
      }
      else if (o.equals("getResourceName"))
      {
         r = row < 0 ? "" : String.valueOf(spec);
      }
      else if (o.equals("getResourceSpecForResourceName"))
      {
         try
         {
            spec = Long.parseLong(op.param("resourceName").trim());
         }
         catch (Exception e)
         {
            spec = -1;
         }
         r = String.valueOf(t.row(spec) >= 0 ? spec : -1);
      }
      else if (o.equals("getResourceSpec"))
      {
         long ofs = op.longParam("offset");
         r = String.valueOf(ofs >= 0 && ofs < t.size() ? t.spec((int) ofs) : -1);
      }
      else if (o.equals("getResourceSpecs"))
      {
         int start = (int) Math.max(0, Math.min(op.longParam("start"), t.size()));
         int n = (int) Math.max(0, Math.min(op.longParam("count"), t.size() - start));
         arr(sb, o, longs(specs(t, start, n)), 8, n);
         return;
      }
      else if (o.equals("isValueNull"))
      {
         r = String.valueOf(row < 0 || p < 0 || t.get(row, p) == null);
      }
      else if (o.equals("getBatchedResources"))
      {
         batchedResources(h, op, sb);
         return;
      }
      else if (o.equals("removeResource") || o.equals("removeResources"))
      {
         long[] specs = o.equals("removeResource") ? new long[] { spec } : longs(op.child("resourceSpecs"));
         refuseReadOnly(h);
         Vector removed = new Vector();
         for (int i = 0; i < specs.length; i++)
         {
            if (t.row(specs[i]) >= 0)
            {
               t.removeRow(t.row(specs[i]));
               removed.addElement(new Long(specs[i]));
            }
         }
         if (removed.size() > 0)
         {
            CDSServer.structureChanged(t, toLongs(removed), false);
         }
         r = "";
      }
      else if (o.equals("addResource"))
      {
         r = String.valueOf(addResource(h, op.longParam("requiredProperties")));
      }
      else if (o.equals("addResources"))
      {
         long[] added = new long[(int) op.longParam("count")];
         for (int i = 0; i < added.length; i++)
         {
            added[i] = addResource(h, op.longParam("requiredProperties"));
         }
         sb.append("<addResources>");
         arr(sb, "resourceSpecs", longs(added), 8, added.length);
         sb.append("</addResources>");
         return;
      }
      else if (o.equals("getResourceRequiredProperties") || o.equals("getPropertyDefinitions"))
      {
         r = String.valueOf(scratch(h, o.equals("getPropertyDefinitions"))._address);
      }
      else if (o.equals("registerMethodHandler") || o.equals("cancelMethodRegistration"))
      {
         String key = op.param("methodHandler");
         String method = String.valueOf(op.param("methodName"));
         if (o.startsWith("cancel"))
         {
            h._reg.remove(key);
         }
         else if (method.equals("EventPropertyValueChange"))
         {
            h.register(key, longs(op.child("resourceSpecs")), op.longParam("count") == 0);
         }
         else if (method.equals("EventStructureChange") && h._structKey.equals("0"))
         {
            h._structKey = key;
         }
         else if (method.equals("EventOrderChange") && h._orderKey.equals("0"))
         {
            h._orderKey = key;
         }
         r = "";
      }
      else
      {
         throw new Exception("unknown CDS request " + o);
      }
      tag(sb, o, r);
   }

   static void refuseReadOnly(CDSServer.Handle h) throws Exception
   {
      if (h._readonly)
      {
         throw new Exception("read-only CDS " + h._def);
      }
   }

   static boolean updatable(CDSServer.Handle h, int p)
   {
      return !h._readonly && !h._table.isKey(p);
   }

   /** adds a row from the first resource of a required-properties CDS (address 0: all null) */
   static long addResource(CDSServer.Handle h, long reqAddress) throws Exception
   {
      refuseReadOnly(h);
      CsvTable t = h._table;
      CDSServer.Handle q = CDSServer.handle(reqAddress);
      String[] values = new String[t.getPropertyCount()];
      for (int p = 0; q != null && q._table.size() > 0 && p < values.length; p++)
      {
         int qp = q._table.propIndex(t.getName(p));
         values[p] = qp < 0 ? null : norm(t.getType(p), q._table.get(0, qp));
      }
      long spec = t.nextSpec();
      if (t._key >= 0 && values[t._key] != null)
      {
         spec = Long.parseLong(values[t._key]);
         if (t.row(spec) >= 0)
         {
            throw new Exception("key " + spec + " exists");
         }
      }
      t.addRow(spec, values);
      CDSServer.structureChanged(t, new long[] { spec }, true);
      return spec;
   }

   /** a CDS held by the server alone: the required properties, or the property definitions */
   CDSServer.Handle scratch(CDSServer.Handle h, boolean definitions)
   {
      CsvTable t = h._table;
      CsvTable s = new CsvTable();
      if (definitions)
      {
         for (int i = 0; i < DEFINITION.length; i++)
         {
            s.addProperty(DEFINITION[i], i == 0 || i == 7 ? 7 : 3, false);
         }
         for (int p = 0; p < t.getPropertyCount(); p++)
         {
            s.addRow(p + 1, definition(h, p));
         }
      }
      else
      {
         for (int p = 0; p < t.getPropertyCount(); p++)
         {
            if (!t.isHidden(p))
            {
               s.addProperty(t.getName(p), t.getType(p), false);
            }
         }
         // the key is a value to fill in here, not the scratch row's spec
         s._key = -1;
      }
      return CDSServer.open(this, s, (definitions ? "definitions of " : "required properties of ")
            + h._def, false);
   }

   /** a window of resources around a target offset or spec, with every property's values */
   static void batchedResources(CDSServer.Handle h, Node op, StringBuffer sb) throws Exception
   {
      CsvTable t = h._table;
      int total = t.size();
      int n = (int) Math.min(op.longParam("desiredCount"), total);
      long target = op.longParam("target");
      long ofs = "true".equals(op.param("targetBySpec")) ? Math.max(0, t.row(target)) : target;
      long start = "true".equals(op.param("targetIsMidpoint")) ? ofs - n / 2 : ofs;
      start = Math.max(0, Math.min(start, total - n));
      long[] window = specs(t, (int) start, n);
      h.register(op.param("datahandler"), longs(op.child("oldSpecs")), false);
      h.register(op.param("datahandler"), window, false);
      sb.append("<getBatchedResources>");
      tag(sb, "startofs", String.valueOf(start));
      tag(sb, "resultCount", String.valueOf(n));
      arr(sb, "resultSpecs", longs(window), 8, n);
      props(sb, h, (int) start, n, false);
      sb.append("</getBatchedResources>");
   }

   /** get/set of one value or of a batch, X being the value type of the request */
   static void valueRequest(CDSServer.Handle h, Node op, int x, int p, StringBuffer sb) throws Exception
   {
      CsvTable t = h._table;
      String o = op._tag;
      boolean batch = o.endsWith("Values");
      // dates and CDS references travel as longs
      int w = x == 8 || x == 9 ? 4 : x;
      long[] specs = batch ? longs(op.child("resourceSpecs")) : new long[] { op.longParam("resourceSpec") };
      if (o.startsWith("get"))
      {
         String[] v = new String[specs.length];
         byte[] nulls = new byte[specs.length];
         for (int i = 0; i < specs.length; i++)
         {
            int row = t.row(specs[i]);
            v[i] = row < 0 || p < 0 ? null : t.get(row, p);
            nulls[i] = (byte) (v[i] == null ? 1 : 0);
         }
         if (!batch)
         {
            String s = scalar(x, v[0]);
            tag(sb, o, x == 7 ? b64(s) : s);
            return;
         }
         sb.append('<').append(o).append('>');
         encode(sb, "values", w, v);
         arr(sb, "isNull", nulls, 1, nulls.length);
         sb.append("</").append(o).append('>');
         return;
      }
      String[] values;
      if (batch)
      {
         values = decode(op.child("values"), w, specs.length);
      }
      else
      {
         String v = op.param("value");
         values = new String[] { x == 7 ? text(v) : x == 5 ? Float.toString((float) Double.parseDouble(v)) : v };
      }
      refuseReadOnly(h);
      if (p < 0)
      {
         throw new Exception("no property " + op.param("propertyName"));
      }
      if (t.isKey(p))
      {
         throw new Exception("key property " + t.getName(p) + " is not updatable");
      }
      Vector changed = new Vector();
      for (int i = 0; i < specs.length; i++)
      {
         int row = t.row(specs[i]);
         String nv = norm(t.getType(p), values[i]);
         if (row >= 0 && (nv == null ? t.get(row, p) != null : !nv.equals(t.get(row, p))))
         {
            t.set(row, p, nv);
            changed.addElement(new Long(specs[i]));
         }
      }
      if (changed.size() > 0)
      {
         CDSServer.dataChanged(t, p, toLongs(changed));
      }
      tag(sb, o, "");
   }

   // ---------------------------------------------------------------- values

   /** the wire type of a cached property: 0-3 travel as int, 8 and 9 as long */
   static int cacheType(int type)
   {
      return type <= 3 ? 3 : type == 8 || type == 9 ? 4 : type;
   }

   static long asLong(String s)
   {
      if (s == null)
      {
         return 0;
      }
      s = s.trim();
      try
      {
         return Long.parseLong(s);
      }
      catch (Exception e)
      {
      }
      try
      {
         return (long) Double.parseDouble(s);
      }
      catch (Exception e)
      {
         return s.equalsIgnoreCase("true") ? 1 : 0;
      }
   }

   static double asDouble(String s)
   {
      try
      {
         return Double.parseDouble(s.trim());
      }
      catch (Exception e)
      {
         return asLong(s);
      }
   }

   static boolean asBoolean(String s)
   {
      return s != null && (s.trim().equalsIgnoreCase("true") || asDouble(s) != 0);
   }

   /** the reply text of a single value of type x */
   static String scalar(int x, String v)
   {
      switch (x)
      {
         case 0:
            return String.valueOf(asBoolean(v));
         case 1:
            return String.valueOf((byte) asLong(v));
         case 2:
            return String.valueOf((short) asLong(v));
         case 3:
            return String.valueOf((int) asLong(v));
         case 5:
            return String.valueOf((float) asDouble(v));
         case 6:
            return String.valueOf(asDouble(v));
         case 7:
            return v == null ? "" : v;
         default:
            return String.valueOf(asLong(v));
      }
   }

   /** a value as an event carries it: booleans 1/0, numbers in decimal, null numbers 0 */
   static String eventText(CsvTable t, int row, int prop)
   {
      String v = row < 0 ? null : t.get(row, prop);
      int type = t.getType(prop);
      return type == 0 ? (asBoolean(v) ? "1" : "0") : scalar(type, v);
   }

   /** a value as stored for a property of the given type; refuses text that is not one */
   static String norm(int type, String v) throws Exception
   {
      if (v == null || type == 7)
      {
         return v;
      }
      String s = v.trim();
      if (type == 0)
      {
         if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("false") || s.equals("0"))
         {
            return String.valueOf(s.equalsIgnoreCase("true") || s.equals("1"));
         }
         throw new Exception("not a boolean: " + v);
      }
      if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
      {
         s = s.equalsIgnoreCase("true") ? "1" : "0";
      }
      if (type == 5)
      {
         return Float.toString(Float.parseFloat(s));
      }
      if (type == 6)
      {
         return Double.toString(Double.parseDouble(s));
      }
      long l;
      try
      {
         l = Long.parseLong(s);
      }
      catch (NumberFormatException e)
      {
         l = (long) Double.parseDouble(s);
      }
      return scalar(type, String.valueOf(l));
   }

   // ---------------------------------------------------------------- wire encoding

   static String esc(String s)
   {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   static void tag(StringBuffer sb, String tag, String text)
   {
      sb.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
   }

   static void arr(StringBuffer sb, String tag, byte[] data, int size, int count)
   {
      sb.append('<').append(tag).append(" encoding=\"base64\" size=\"").append(size).append(
            "\" count=\"").append(count).append("\" byteorder=\"big\">").append(
            Base64.getEncoder().encodeToString(data)).append("</").append(tag).append('>');
   }

   static String b64(String s)
   {
      return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
   }

   /** the text of a base64 parameter */
   static String text(String b64) throws Exception
   {
      return b64 == null ? "" : new String(Base64.getMimeDecoder().decode(b64), "UTF-8");
   }

   static long[] specs(CsvTable t, int start, int n)
   {
      long[] s = new long[n];
      for (int i = 0; i < n; i++)
      {
         s[i] = t.spec(start + i);
      }
      return s;
   }

   static long[] toLongs(Vector v)
   {
      long[] l = new long[v.size()];
      for (int i = 0; i < l.length; i++)
      {
         l[i] = ((Long) v.elementAt(i)).longValue();
      }
      return l;
   }

   static byte[] longs(long[] v)
   {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bo);
      try
      {
         for (int i = 0; i < v.length; i++)
         {
            out.writeLong(v[i]);
         }
      }
      catch (Exception e)
      {
      }
      return bo.toByteArray();
   }

   static byte[] strings(String[] v)
   {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      for (int i = 0; i < v.length; i++)
      {
         byte[] b = (v[i] == null ? "" : v[i]).getBytes(java.nio.charset.StandardCharsets.UTF_8);
         bo.write(b, 0, b.length);
         bo.write(0);
      }
      return bo.toByteArray();
   }

   /** the long array of a request's base64 element (specs), empty when absent */
   static long[] longs(Node n) throws Exception
   {
      if (n == null)
      {
         return new long[0];
      }
      byte[] b = Base64.getMimeDecoder().decode(n._text.toString());
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
      long[] l = new long[Integer.parseInt(String.valueOf(n._attrs.get("count")))];
      for (int i = 0; i < l.length; i++)
      {
         l[i] = in.readLong();
      }
      return l;
   }

   /** the values of cells as an array of wire type w (0 boolean ... 7 string) */
   static void encode(StringBuffer sb, String tag, int w, String[] v)
   {
      if (w == 7)
      {
         arr(sb, tag, strings(v), 1, v.length);
         return;
      }
      int[] sizes = { 1, 1, 2, 4, 8, 4, 8 };
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bo);
      try
      {
         for (int i = 0; i < v.length; i++)
         {
            switch (w)
            {
               case 0:
                  out.writeByte(asBoolean(v[i]) ? 1 : 0);
                  break;
               case 1:
                  out.writeByte((int) asLong(v[i]));
                  break;
               case 2:
                  out.writeShort((int) asLong(v[i]));
                  break;
               case 3:
                  out.writeInt((int) asLong(v[i]));
                  break;
               case 4:
                  out.writeLong(asLong(v[i]));
                  break;
               case 5:
                  out.writeFloat((float) asDouble(v[i]));
                  break;
               default:
                  out.writeDouble(asDouble(v[i]));
            }
         }
      }
      catch (Exception e)
      {
      }
      arr(sb, tag, bo.toByteArray(), sizes[w], v.length);
   }

   /** the values of a request's base64 array of wire type w, as text */
   static String[] decode(Node n, int w, int count) throws Exception
   {
      String[] v = new String[count];
      byte[] b = n == null ? new byte[0] : Base64.getMimeDecoder().decode(n._text.toString());
      if (w == 7)
      {
         int s = 0;
         for (int i = 0, k = 0; i < b.length && k < count; i++)
         {
            if (b[i] == 0)
            {
               v[k++] = new String(b, s, i - s, "UTF-8");
               s = i + 1;
            }
         }
         return v;
      }
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
      for (int i = 0; i < count; i++)
      {
         switch (w)
         {
            case 0:
               v[i] = String.valueOf(in.readByte() != 0);
               break;
            case 1:
               v[i] = String.valueOf(in.readByte());
               break;
            case 2:
               v[i] = String.valueOf(in.readShort());
               break;
            case 3:
               v[i] = String.valueOf(in.readInt());
               break;
            case 4:
               v[i] = String.valueOf(in.readLong());
               break;
            case 5:
               v[i] = String.valueOf(in.readFloat());
               break;
            default:
               v[i] = String.valueOf(in.readDouble());
         }
      }
      return v;
   }

   static int width(CsvTable t, int p)
   {
      int w = t.getName(p).length();
      for (int r = 0; r < t.size(); r++)
      {
         String v = t.get(r, p);
         w = Math.max(w, v == null ? 0 : v.length());
      }
      return w;
   }
}
