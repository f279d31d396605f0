package pdc.cds;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A CDS held in memory on the client, such as the property definitions cdsnet builds for a
 * BufferedCDS: one row per resource, one column per property. Rows are made by setResourceCount
 * (specs 1 to n) and columns by addProperty; the structure is then fixed, while values may be set.
 * It has no server counterpart, so nothing here reaches the cdsinterface.
 */
public class RamCDS extends CDS
{
   private Vector _propList = new Vector();
   private Hashtable _propHash = new Hashtable();
   private long[] _specs = new long[0];
   /**
    * Spec to row offset.
    */
   private Hashtable _specHash = new Hashtable();
   private String _keyName = null;
   /**
    * Resource name to spec, once setResourceName has named the rows.
    */
   private Hashtable _keyNameHash = new Hashtable();

   public RamCDS(CDSFactory f)
   {
      super(0, null, f);
   }

   public void setResourceCount(long count)
   {
      long[] specs = new long[(int)count];
      for (int i = 0; i < specs.length; i++)
      {
         specs[i] = i + 1;
      }
      setResourceSpecs(specs);
   }

   protected void setResourceSpecs(long[] specs)
   {
      _specs = specs;
      _specHash.clear();
      for (int i = 0; i < specs.length; i++)
      {
         _specHash.put(Long.valueOf(specs[i]), Integer.valueOf(i));
      }
   }

   public void addProperty(String name, String[] values)
   {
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
    * Names each row by its value of the given property.
    */
   public void setResourceName(String propertyName)
   {
      _keyNameHash.clear();
      _keyName = _propHash.containsKey(propertyName) ? propertyName : null;
      if (_keyName != null)
      {
         for (int i = 0; i < _specs.length; i++)
         {
            String nm = getStringValue(_keyName, _specs[i]);
            if (nm != null)
               _keyNameHash.put(nm, Long.valueOf(_specs[i]));
         }
      }
   }

   private Value value(String propertyName, long resourceSpec)
   {
      Property p = (Property)_propHash.get(propertyName);
      Integer ofs = (Integer)_specHash.get(Long.valueOf(resourceSpec));
      if (p == null || ofs == null)
         return null;
      return p.getValue(ofs.intValue());
   }

   private void setValue(String propertyName, long resourceSpec, Value v)
   {
      Property p = (Property)_propHash.get(propertyName);
      Integer ofs = (Integer)_specHash.get(Long.valueOf(resourceSpec));
      if (p != null && ofs != null)
         p.setValue(ofs.intValue(), v);
   }

   public boolean isValid()
   {
      return true;
   }

   public String getClassName()
   {
      return "RamCDS";
   }

   public boolean hasMethodSupport()
   {
      return false;
   }

   public boolean hasEventPropertyValueChange()
   {
      return false;
   }

   public boolean hasEventPropertyAdd()
   {
      return false;
   }

   public boolean hasEventPropertyRemove()
   {
      return false;
   }

   public boolean hasEventResourceAdd()
   {
      return false;
   }

   public boolean hasEventResourceRemove()
   {
      return false;
   }

   public boolean hasEventMethodAdd()
   {
      return false;
   }

   public boolean hasEventMethodRemove()
   {
      return false;
   }

   public boolean hasPropertyAdd()
   {
      return false;
   }

   public boolean hasPropertyRemove()
   {
      return false;
   }

   public boolean hasResourceOffsets()
   {
      return false;
   }

   public boolean hasResourceAdd()
   {
      return false;
   }

   public boolean hasResourceRemove()
   {
      return false;
   }

   public boolean hasNullValues()
   {
      return false;
   }

   public boolean hasStructureLocking()
   {
      return false;
   }

   public boolean hasTransactionSupport()
   {
      return false;
   }

   public boolean hasResourceIDs()
   {
      return true;
   }

   public boolean hasResourceNames()
   {
      return _keyName != null;
   }

   public boolean hasPropertyUpdate(String propertyName)
   {
      return _propHash.containsKey(propertyName);
   }

   public boolean hasProperty(String propertyName)
   {
      return _propHash.containsKey(propertyName);
   }

   public boolean hasResourceSpec(long resourceSpec)
   {
      return _specHash.containsKey(Long.valueOf(resourceSpec));
   }

   public boolean refreshCDS(boolean force)
   {
      return false;
   }

   public com.rallazo.ccapi.cds.CDS getConfiguration()
   {
      return null;
   }

   public void setConfiguration(com.rallazo.ccapi.cds.CDS configuration)
   {
   }

   public String getStringConfiguration()
   {
      return getClassName();
   }

   public void initialize()
   {
   }

   public com.rallazo.ccapi.cds.CDS getSnapshot(Date timePoint)
   {
      return null;
   }

   public String getDomainName(String propertyName, long resourceSpec)
   {
      return null;
   }

   public long getResourceCount()
   {
      return _specs.length;
   }

   public long getPropertyCount()
   {
      return _propList.size();
   }

   public com.rallazo.ccapi.cds.CDS getPropertyDefinitions()
   {
      return null;
   }

   public void setPropertyDefinitions(com.rallazo.ccapi.cds.CDS properties)
   {
   }

   public String getPropertyName(int propertyOffset)
   {
      if (propertyOffset < 0 || propertyOffset >= _propList.size())
         return null;
      return ((Property)_propList.elementAt(propertyOffset)).getName();
   }

   public int getPropertyOffset(String propertyName)
   {
      Property p = (Property)_propHash.get(propertyName);
      return p == null ? -1 : p.getPropOfs();
   }

   public int getPropertyType(String propertyName)
   {
      Property p = (Property)_propHash.get(propertyName);
      return p == null ? -1 : p.getType();
   }

   public String getPropertyTypeName(int typeCode)
   {
      return null;
   }

   public int getPropertyTypeFromName(String typeName)
   {
      return -1;
   }

   public long getPropertyVersion(String propertyName)
   {
      Property p = (Property)_propHash.get(propertyName);
      return p == null ? 0 : p.getSN();
   }

   public void setResourceSpecToIDs()
   {
   }

   public void setResourceSpecToOffsets()
   {
   }

   public boolean isResourceSpecAnOffset()
   {
      return false;
   }

   public boolean isResourceSpecAnID()
   {
      return true;
   }

   public String getResourceName(long resourceSpec)
   {
      return _keyName == null ? null : getStringValue(_keyName, resourceSpec);
   }

   public long getResourceSpecForResourceName(String name)
   {
      Long rs = (Long)_keyNameHash.get(name);
      return rs == null ? 0 : rs.longValue();
   }

   public void getResourceSpecs(long[] resourceSpecs, long startIndex, long maxCount)
   {
      for (int i = 0; i < maxCount && startIndex + i < _specs.length; i++)
      {
         resourceSpecs[i] = _specs[(int)startIndex + i];
      }
   }

   public long getResourceSpec(long index)
   {
      return index < 0 || index >= _specs.length ? 0 : _specs[(int)index];
   }

   public void removeResource(long resourceSpec)
   {
   }

   public void removeResources(long[] resourceSpecs, long count)
   {
   }

   public long addResource(com.rallazo.ccapi.cds.CDS values)
   {
      return 0;
   }

   public void addResources(com.rallazo.ccapi.cds.CDS values, long[] resourceSpecs, long count)
   {
   }

   public com.rallazo.ccapi.cds.CDS getResourceRequiredProperties()
   {
      return null;
   }

   public boolean isValueNull(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null || v.stringValue() == null;
   }

   public boolean getBooleanValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? false : v.booleanValue();
   }

   public byte getByteValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? 0 : v.byteValue();
   }

   public short getShortValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? 0 : v.shortValue();
   }

   public int getIntValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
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

   public Date getDateValue(String propertyName, long resourceSpec)
   {
      Value v = value(propertyName, resourceSpec);
      return v == null ? null : new Date(v.longValue()*1000);
   }

   public com.rallazo.ccapi.cds.CDS getCDSValue(String propertyName, long resourceSpec)
   {
      return null;
   }

   public void getBooleanValues(String propertyName, long[] resourceSpecs, int count, boolean[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getBooleanValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getByteValues(String propertyName, long[] resourceSpecs, int count, byte[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getByteValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getShortValues(String propertyName, long[] resourceSpecs, int count, short[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getShortValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getIntValues(String propertyName, long[] resourceSpecs, int count, int[] values,
         boolean[] areNull)
   {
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

   public void getDateValues(String propertyName, long[] resourceSpecs, int count, Date[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getDateValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void getCDSValues(String propertyName, long[] resourceSpecs, int count, com.rallazo.ccapi.cds.CDS[] values,
         boolean[] areNull)
   {
      for (int i = 0; i < count; i++)
      {
         values[i] = getCDSValue(propertyName, resourceSpecs[i]);
         areNull[i] = isValueNull(propertyName, resourceSpecs[i]);
      }
   }

   public void setBooleanValue(String propertyName, long resourceSpec, boolean value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value ? 1 : 0));
   }

   public void setByteValue(String propertyName, long resourceSpec, byte value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value));
   }

   public void setShortValue(String propertyName, long resourceSpec, short value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value));
   }

   public void setIntValue(String propertyName, long resourceSpec, int value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value));
   }

   public void setLongValue(String propertyName, long resourceSpec, long value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value));
   }

   public void setFloatValue(String propertyName, long resourceSpec, float value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value));
   }

   public void setDoubleValue(String propertyName, long resourceSpec, double value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value));
   }

   public void setStringValue(String propertyName, long resourceSpec, String value)
   {
      setValue(propertyName, resourceSpec, new StringValue(value));
   }

   public void setDateValue(String propertyName, long resourceSpec, Date value)
   {
      setValue(propertyName, resourceSpec, new NumberValue(value.getTime()/1000));
   }

   public void setCDSValue(String propertyName, long resourceSpec, com.rallazo.ccapi.cds.CDS value)
   {
   }

   public void setBooleanValues(String propertyName, long[] resourceSpecs, int count, boolean[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setBooleanValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setByteValues(String propertyName, long[] resourceSpecs, int count, byte[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setByteValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setShortValues(String propertyName, long[] resourceSpecs, int count, short[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setShortValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setIntValues(String propertyName, long[] resourceSpecs, int count, int[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setIntValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setLongValues(String propertyName, long[] resourceSpecs, int count, long[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setLongValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setFloatValues(String propertyName, long[] resourceSpecs, int count, float[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setFloatValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setDoubleValues(String propertyName, long[] resourceSpecs, int count, double[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setDoubleValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setStringValues(String propertyName, long[] resourceSpecs, int count, String[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setStringValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setDateValues(String propertyName, long[] resourceSpecs, int count, Date[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setDateValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public void setCDSValues(String propertyName, long[] resourceSpecs, int count, com.rallazo.ccapi.cds.CDS[] values)
   {
      for (int i = 0; i < count; i++)
      {
         setCDSValue(propertyName, resourceSpecs[i], values[i]);
      }
   }

   public int getMethodCount()
   {
      return 0;
   }

   public String getMethodName(int index)
   {
      return null;
   }

   public com.rallazo.ccapi.cds.CDS getMethodParameters(String methodName)
   {
      return null;
   }

   public com.rallazo.ccapi.cds.CDS getMethodRegistrationParameters(String methodName)
   {
      return null;
   }

   public com.rallazo.ccapi.cds.CDS callMethod(String methodName, com.rallazo.ccapi.cds.CDS parameters, long[] resourceSpecs,
         int count)
   {
      return null;
   }

   public void notifyMethod(String methodName, com.rallazo.ccapi.cds.CDS parameters, long[] resourceSpecs,
         int count)
   {
   }

   public void registerMethodHandler(String methodName, com.rallazo.ccapi.cds.CDS registrationParameters,
         com.rallazo.ccapi.cds.CDSMethodHandler methodHandler, long[] resourceSpecs, int count)
   {
   }

   public void cancelMethodRegistration(String methodName, com.rallazo.ccapi.cds.CDS registrationParameters,
         com.rallazo.ccapi.cds.CDSMethodHandler methodHandler, long[] resourceSpecs, int count)
   {
   }

   public void addMethod(String methodName, com.rallazo.ccapi.cds.CDS parameters)
   {
   }

   public void removeMethod(String methodName)
   {
   }

   public boolean lockStructure(int timeout)
   {
      return true;
   }

   public void unlockStructure()
   {
   }

   public void startTransaction()
   {
   }

   public void commitTransaction()
   {
   }

   public void abortTransaction()
   {
   }

   public void sync()
   {
   }
}
