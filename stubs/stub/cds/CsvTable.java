/*
 * Stand-in for the CDS server: the data of one CsvCDS, a CSV file held in memory.
 * Not part of the product; it replaces the CDS server that cdsnet talks to.
 */
package stub.cds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One table: a header row "Name[:type[:hidden]]" giving the property names (a name starting with
 * '.' may hold ':', as ".Voltage:background") and types (boolean,
 * byte, short, int, long, float, double, string, date, cds; string when left out), then one row
 * per resource. An empty unquoted cell is a null value, "" an empty string. The resource spec is
 * the value of the PK_ column where there is one, else the row number (1-based, from loading).
 * A table without a file holds the server's scratch CDSs (required properties, definitions).
 */
public class CsvTable
{
   public static final String[] TYPES = { "boolean", "byte", "short", "int", "long", "float",
         "double", "string", "date", "cds" };

   String _path;
   File _file;
   long _mtime;
   boolean _dirty = false;

   Vector _names = new Vector();
   Vector _types = new Vector();
   Vector _hidden = new Vector();
   Vector _versions = new Vector();
   int _key = -1;

   /** String[] per row, in resource order; _specs holds the row's spec (Long) */
   Vector _rows = new Vector();
   Vector _specs = new Vector();
   Hashtable _index = new Hashtable();

   public CsvTable(String path) throws Exception
   {
      _path = path;
      _file = new File(path);
      load();
   }

   public CsvTable()
   {
   }

   public static int typeFromName(String name)
   {
      for (int i = 0; i < TYPES.length; i++)
      {
         if (TYPES[i].equalsIgnoreCase(name))
         {
            return i;
         }
      }
      return -1;
   }

   public void addProperty(String name, int type, boolean hidden)
   {
      _names.addElement(name);
      _types.addElement(new Integer(type));
      _hidden.addElement(new Boolean(hidden));
      _versions.addElement(new Long(System.currentTimeMillis() / 1000));
      if (_key < 0 && name.startsWith("PK_"))
      {
         _key = _names.size() - 1;
      }
   }

   public int getPropertyCount()
   {
      return _names.size();
   }

   public String getName(int prop)
   {
      return (String) _names.elementAt(prop);
   }

   public int getType(int prop)
   {
      return ((Integer) _types.elementAt(prop)).intValue();
   }

   public boolean isHidden(int prop)
   {
      return ((Boolean) _hidden.elementAt(prop)).booleanValue();
   }

   public boolean isKey(int prop)
   {
      return prop == _key;
   }

   public long getVersion(int prop)
   {
      return ((Long) _versions.elementAt(prop)).longValue();
   }

   public int propIndex(String name)
   {
      return _names.indexOf(name);
   }

   public int size()
   {
      return _rows.size();
   }

   public long spec(int row)
   {
      return ((Long) _specs.elementAt(row)).longValue();
   }

   /** the row of a spec, or -1 */
   public int row(long spec)
   {
      Integer i = (Integer) _index.get(new Long(spec));
      return i == null ? -1 : i.intValue();
   }

   public String get(int row, int prop)
   {
      return ((String[]) _rows.elementAt(row))[prop];
   }

   public void set(int row, int prop, String value)
   {
      ((String[]) _rows.elementAt(row))[prop] = value;
      _versions.setElementAt(new Long(System.currentTimeMillis() / 1000), prop);
      _dirty = true;
   }

   /** the next free spec: one above the highest */
   public long nextSpec()
   {
      long max = 0;
      for (int i = 0; i < _specs.size(); i++)
      {
         max = Math.max(max, spec(i));
      }
      return max + 1;
   }

   public void addRow(long spec, String[] values)
   {
      if (_key >= 0)
      {
         values[_key] = String.valueOf(spec);
      }
      _rows.addElement(values);
      _specs.addElement(new Long(spec));
      _index.put(new Long(spec), new Integer(_rows.size() - 1));
      _dirty = true;
   }

   public void removeRow(int row)
   {
      _rows.removeElementAt(row);
      _specs.removeElementAt(row);
      reindex();
      _dirty = true;
   }

   void reindex()
   {
      _index.clear();
      for (int i = 0; i < _specs.size(); i++)
      {
         _index.put(_specs.elementAt(i), new Integer(i));
      }
   }

   /** true when the file changed on disk since it was read or written */
   public boolean isStale()
   {
      return _file != null && _file.lastModified() != _mtime;
   }

   public void load() throws Exception
   {
      FileInputStream in = new FileInputStream(_file);
      byte[] data = in.readAllBytes();
      in.close();
      _mtime = _file.lastModified();
      Vector records = parse(new String(data, "UTF-8"));
      _names.clear();
      _types.clear();
      _hidden.clear();
      _versions.clear();
      _key = -1;
      _rows.clear();
      _specs.clear();
      if (records.size() == 0)
      {
         throw new Exception("no header row in " + _path);
      }
      Vector header = (Vector) records.elementAt(0);
      for (int i = 0; i < header.size(); i++)
      {
         // read from the right: an attribute property's name holds a ':' (".Voltage:background")
         String h = String.valueOf(header.elementAt(i)).trim();
         boolean hidden = h.toLowerCase().endsWith(":hidden");
         h = hidden ? h.substring(0, h.length() - 7) : h;
         int c = h.lastIndexOf(':');
         int type = c < 0 ? 7 : typeFromName(h.substring(c + 1).trim());
         if (type < 0 && !h.startsWith("."))
         {
            throw new Exception("unknown type " + h.substring(c + 1) + " in " + _path);
         }
         addProperty((type < 0 || c < 0 ? h : h.substring(0, c)).trim(), type < 0 ? 7 : type, hidden);
      }
      int n = _names.size();
      long next = 1;
      for (int r = 1; r < records.size(); r++)
      {
         Vector rec = (Vector) records.elementAt(r);
         String[] values = new String[n];
         for (int i = 0; i < n && i < rec.size(); i++)
         {
            values[i] = (String) rec.elementAt(i);
         }
         long spec = r;
         if (_key >= 0)
         {
            try
            {
               spec = Long.parseLong(values[_key].trim());
            }
            catch (Exception e)
            {
               spec = -1;
            }
         }
         _rows.addElement(values);
         _specs.addElement(new Long(spec));
         next = Math.max(next, spec + 1);
      }
      // a row without a usable key gets the next free one
      for (int r = 0; r < _specs.size(); r++)
      {
         if (spec(r) < 0)
         {
            _specs.setElementAt(new Long(next), r);
            ((String[]) _rows.elementAt(r))[_key] = String.valueOf(next++);
         }
      }
      reindex();
      _dirty = false;
   }

   public void save() throws Exception
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < _names.size(); i++)
      {
         sb.append(i > 0 ? "," : "").append(quote(getName(i) + ":" + TYPES[getType(i)]
               + (isHidden(i) ? ":hidden" : "")));
      }
      sb.append('\n');
      for (int r = 0; r < _rows.size(); r++)
      {
         for (int i = 0; i < _names.size(); i++)
         {
            sb.append(i > 0 ? "," : "").append(quote(get(r, i)));
         }
         sb.append('\n');
      }
      FileOutputStream out = new FileOutputStream(_file);
      out.write(sb.toString().getBytes("UTF-8"));
      out.close();
      _mtime = _file.lastModified();
      _dirty = false;
   }

   static String quote(String s)
   {
      if (s == null)
      {
         return "";
      }
      if (s.length() == 0 || s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0
            || s.indexOf('\r') >= 0 || !s.equals(s.trim()))
      {
         return "\"" + s.replace("\"", "\"\"") + "\"";
      }
      return s;
   }

   /** CSV records (Vectors of String, null for an empty unquoted cell); blank lines are skipped */
   static Vector parse(String text)
   {
      Vector records = new Vector();
      Vector rec = new Vector();
      StringBuffer cell = new StringBuffer();
      boolean quoted = false;
      boolean inquote = false;
      int len = text.length();
      for (int i = 0; i <= len; i++)
      {
         char c = i < len ? text.charAt(i) : '\n';
         if (inquote)
         {
            if (c == '"' && i + 1 < len && text.charAt(i + 1) == '"')
            {
               cell.append('"');
               i++;
            }
            else if (c == '"')
            {
               inquote = false;
            }
            else
            {
               cell.append(c);
            }
         }
         else if (c == '"')
         {
            inquote = true;
            quoted = true;
         }
         else if (c == ',' || c == '\n')
         {
            rec.addElement(quoted || cell.length() > 0 ? cell.toString() : null);
            cell.setLength(0);
            quoted = false;
            if (c == '\n')
            {
               if (rec.size() > 1 || rec.elementAt(0) != null)
               {
                  records.addElement(rec);
               }
               rec = new Vector();
            }
         }
         else if (c != '\r')
         {
            cell.append(c);
         }
      }
      return records;
   }
}
