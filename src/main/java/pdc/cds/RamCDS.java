/*
 * Serves the CDS read calls from memory: a list of resource specs gives the row order, and each
 * property is a column of values read by row offset. setResourceCount or setResourceSpecs fixes
 * the rows and rebuilds a spec-to-offset map, and addProperty then supplies one value array per
 * column, aligned with that order. Every single read goes through value(), which gives null for an
 * unknown property, an unknown spec or a column that has no values yet. Each typed getter turns
 * that null into 0, false or null, and each batch getter repeats the single getter once per spec.
 */
package pdc.cds;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A CDS held in memory on the client, such as the property definitions cdsnet builds for a
 * BufferedCDS: one row per resource, one column per property. Rows are made by setResourceCount
 * (specs 1 to n) and columns by addProperty; the structure is then fixed. It answers only what its
 * readers ask of it (counts, names, specs and values); it has no server counterpart, so the other
 * members, which go to the cdsinterface, are not used on it.
 */
public class RamCDS extends CDS
{
   /**
    * Columns in the order they were added; a column's position here equals the propOfs it was
    * built with, which getPropertyName relies on.
    */
   private Vector _propList = new Vector();
   /**
    * The same columns by name, so addProperty can find an existing column and value() can find one
    * on every read.
    */
   private Hashtable _propHash = new Hashtable();
   /**
    * Entry i is the spec of row i, and entry i of every column holds that row's value; it starts
    * empty, so a new RamCDS reports no rows.
    */
   private long[] _specs = new long[0];
   /**
    * Spec to row offset.
    */
   private Hashtable _specHash = new Hashtable();

   public RamCDS(CDSFactory f)
   {
      super(0, null, f);
   }

   public void setResourceCount(long count)
   {
      // The count is cast to int and must fit one; a negative count makes the allocation throw.
      // For count 3 the specs become {1, 2, 3}.
      long[] specs = new long[(int)count];
      for (int i = 0; i < specs.length; i++)
      {
         specs[i] = i + 1;
      }
      setResourceSpecs(specs);
   }

   protected void setResourceSpecs(long[] specs)
   {
      // The caller's array is kept, not copied; EventCDS passes in a clone of its own.
      _specs = specs;
      // Clearing first means a spec from the previous list no longer resolves to a row.
      _specHash.clear();
      for (int i = 0; i < specs.length; i++)
      {
         // For specs {5, 9} the map becomes 5→0 and 9→1. If a spec occurs twice, its later offset
         // wins.
         _specHash.put(Long.valueOf(specs[i]), Integer.valueOf(i));
      }
   }

   public void addProperty(String name, String[] values)
   {
      // A null entry becomes a StringValue holding null, which isValueNull reports as null.
      Value[] v = new Value[values.length];
      for (int i = 0; i < values.length; i++)
      {
         v[i] = new StringValue(values[i]);
      }
      addProperty(name, v, 7);
   }

   public void addProperty(String name, int[] values)
   {
      Value[] v = new Value[values.length];
      for (int i = 0; i < values.length; i++)
      {
         v[i] = new NumberValue(values[i]);
      }
      addProperty(name, v, 3);
   }

   private void addProperty(String name, Value[] values, int type)
   {
      // A name seen before reuses its column, which keeps its offset and its first type code; only
      // its values are replaced, and that raises the column's serial number.
      Property p = (Property)_propHash.get(name);
      if (p == null)
      {
         p = new Property(name, values, _propList.size(), type);
         _propHash.put(name, p);
         _propList.add(p);
      }
      else
         p.setValues(values);
   }

   /**
    * Rows are read by spec only, so their names are not kept.
    */
   public void setResourceName(String propertyName)
   {
   }

   private Value value(String propertyName, long resourceSpec)
   {
      Property p = (Property)_propHash.get(propertyName);
      Integer ofs = (Integer)_specHash.get(Long.valueOf(resourceSpec));
      // An unknown name or spec gives null instead of throwing, and Property.getValue also gives
      // null while the column has no values.
      if (p == null || ofs == null)
         return null;
      return p.getValue(ofs.intValue());
   }

   public long getResourceCount()
   {
      return _specs.length;
   }

   public long getPropertyCount()
   {
      return _propList.size();
   }

   public String getPropertyName(int propertyOffset)
   {
      // Any offset outside 0 to count-1 gives null.
      if (propertyOffset < 0 || propertyOffset >= _propList.size())
         return null;
      return ((Property)_propList.elementAt(propertyOffset)).getName();
   }

   public void getResourceSpecs(long[] resourceSpecs, long startIndex, long maxCount)
   {
      // Copies at most maxCount specs from startIndex, stopping at the last row, and leaves later
      // entries of resourceSpecs untouched. With specs {1, 2, 3}, startIndex 1 and maxCount 5, it
      // writes 2 and 3 into resourceSpecs[0] and [1].
      for (int i = 0; i < maxCount && startIndex + i < _specs.length; i++)
      {
         resourceSpecs[i] = _specs[(int)startIndex + i];
      }
   }

   public long getResourceSpec(long index)
   {
      // An index outside the rows gives 0.
      return index < 0 || index >= _specs.length ? 0 : _specs[(int)index];
   }

   public boolean isValueNull(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      // The text of a NumberValue is never null, so a value counts as null only when it is missing
      // or is a StringValue holding null.
      return v == null || v.stringValue() == null;
   }

   public boolean getBooleanValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? false : v.booleanValue();
   }

   public int getIntValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      // A missing value reads as 0. A text value is parsed by StringValue, so "12" gives 12 and
      // "abc" gives 0.
      return v == null ? 0 : v.intValue();
   }

   public long getLongValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? 0 : v.longValue();
   }

   public float getFloatValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? 0 : v.floatValue();
   }

   public double getDoubleValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? 0 : v.doubleValue();
   }

   public String getStringValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? null : v.stringValue();
   }

   public void getIntValues(String propertyName, long[] resourceSpecs, int count, int[] values,
         boolean[] areNull)
   {
      // Each spec is looked up twice, once for the value and once for the flag, and a missing
      // value gives 0 with areNull true. values and areNull must hold at least count entries.
      for (int i = 0; i < count; i++)
      {
         values[i] = getIntValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getLongValues(String propertyName, long[] resourceSpecs, int count, long[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getLongValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getFloatValues(String propertyName, long[] resourceSpecs, int count, float[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getFloatValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getDoubleValues(String propertyName, long[] resourceSpecs, int count, double[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getDoubleValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getStringValues(String propertyName, long[] resourceSpecs, int count, String[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getStringValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }
}
