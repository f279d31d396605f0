/*
 * Lets Java code use a CDS that lives behind a cdsinterface, by implementing the CCAPI CDS type as
 * a thin proxy that holds only an address, the interface and the factory. Each call passes this
 * object to the interface along with its arguments and returns the answer, changing only the form
 * of some values on the way. A returned address becomes a fresh proxy through wrap. Date values
 * are converted between Date milliseconds and whole seconds, singly or in batches. A CDS argument
 * is cast to this class before being handed on. Property definitions can be set on the client
 * through setPropertyInfo; then getPropertyDefinitions returns them instead of asking the
 * interface.
 */
package pdc.cds;

import java.util.Date;

/**
 * A CDS held by a server (or by the native library) at an address, reached through a
 * cdsinterface. Every CCAPI call is handed to the interface with this CDS as its first argument.
 * A CDS the interface answers as an address is wrapped on the same interface and factory; address
 * 0 comes back as null. Dates cross the interface as whole seconds. Equality is identity: the
 * interface keys its tables by the CDS object.
 */
public class CDS implements com.rallazo.ccapi.cds.CDS
{
   /**
    * The CDS's address on the interface; 0 stands for no CDS, and isValid reports false while it
    * is 0. setAddressValue can repoint an existing proxy without creating a new object.
    */
   private long _address = 0;

   /**
    * Also the lock that blocks all traffic of the interface while held.
    */
   protected cdsinterface _cdsinterface;

   /**
    * Handed on to every proxy made by wrap, so a CDS reached through getConfiguration, getCDSValue
    * or callMethod reports the same factory through getCDSFactory.
    */
   protected com.rallazo.ccapi.cds.CDSFactory _factory;

   /**
    * The property definitions built on the client, when set; otherwise the interface is asked.
    */
   private CDS _propertyInfo = null;

   /**
    * Makes no call to the interface, so an address of 0 or a null interface is accepted here and
    * shows up only through isValid.
    */
   public CDS(long address, cdsinterface cdsint, com.rallazo.ccapi.cds.CDSFactory fact)
   {
      _address = address;
      _cdsinterface = cdsint;
      _factory = fact;
   }

   public long getAddressValue()
   {
      return _address;
   }

   /**
    * Because the interface keys its tables by the CDS object, changing the address keeps this
    * object as the key and only changes the CDS it stands for.
    */
   public void setAddressValue(long address)
   {
      _address = address;
   }

   /**
    * Passing null restores the lookup through the interface. Only getPropertyDefinitions reads
    * this field; getPropertyCount, getPropertyName and the other property queries still ask the
    * interface.
    */
   public void setPropertyInfo(CDS pinfo)
   {
      _propertyInfo = pinfo;
   }

   /**
    * Each call builds a new object, so wrapping the same nonzero address twice gives two proxies
    * that are not equal; wrap(0) gives null and wrap(42) a proxy for address 42.
    */
   protected CDS wrap(long address)
   {
      return address == 0 ? null : new CDS(address, _cdsinterface, _factory);
   }

   public com.rallazo.ccapi.cds.CDSFactory getCDSFactory()
   {
      return _factory;
   }

   /**
    * Checks only local state; the interface is not asked whether the address is still known to it.
    */
   public boolean isValid()
   {
      return _address != 0 && _cdsinterface != null;
   }

   public String getClassName()
   {
      return _cdsinterface.getClassName(this);
   }

   /**
    * This and the other has* queries ask the interface on every call; nothing is cached in this
    * object.
    */
   public boolean hasMethodSupport()
   {
      return _cdsinterface.hasMethodSupport(this);
   }

   public boolean hasEventPropertyValueChange()
   {
      return _cdsinterface.hasEventPropertyValueChange(this);
   }

   public boolean hasEventPropertyAdd()
   {
      return _cdsinterface.hasEventPropertyAdd(this);
   }

   public boolean hasEventPropertyRemove()
   {
      return _cdsinterface.hasEventPropertyRemove(this);
   }

   public boolean hasEventResourceAdd()
   {
      return _cdsinterface.hasEventResourceAdd(this);
   }

   public boolean hasEventResourceRemove()
   {
      return _cdsinterface.hasEventResourceRemove(this);
   }

   public boolean hasEventMethodAdd()
   {
      return _cdsinterface.hasEventMethodAdd(this);
   }

   public boolean hasEventMethodRemove()
   {
      return _cdsinterface.hasEventMethodRemove(this);
   }

   public boolean hasPropertyAdd()
   {
      return _cdsinterface.hasPropertyAdd(this);
   }

   public boolean hasPropertyRemove()
   {
      return _cdsinterface.hasPropertyRemove(this);
   }

   public boolean hasPropertyUpdate(String propertyName)
   {
      return _cdsinterface.hasPropertyUpdate(this, propertyName);
   }

   public boolean hasProperty(String propertyName)
   {
      return _cdsinterface.hasProperty(this, propertyName);
   }

   public boolean hasResourceSpec(long resourceSpec)
   {
      return _cdsinterface.hasResourceSpec(this, resourceSpec);
   }

   public boolean hasResourceIDs()
   {
      return _cdsinterface.hasResourceIDs(this);
   }

   public boolean hasResourceNames()
   {
      return _cdsinterface.hasResourceNames(this);
   }

   public boolean hasResourceOffsets()
   {
      return _cdsinterface.hasResourceOffsets(this);
   }

   public boolean hasResourceAdd()
   {
      return _cdsinterface.hasResourceAdd(this);
   }

   public boolean hasResourceRemove()
   {
      return _cdsinterface.hasResourceRemove(this);
   }

   public boolean hasNullValues()
   {
      return _cdsinterface.hasNullValues(this);
   }

   public boolean hasStructureLocking()
   {
      return _cdsinterface.hasStructureLocking(this);
   }

   public boolean hasTransactionSupport()
   {
      return _cdsinterface.hasTransactionSupport(this);
   }

   public boolean refreshCDS(boolean force)
   {
      return _cdsinterface.refreshCDS(this, force);
   }

   /**
    * A new proxy is returned on each call, so holding a result and comparing it with a later one
    * by equality fails even when the address is the same.
    */
   public com.rallazo.ccapi.cds.CDS getConfiguration()
   {
      return wrap(_cdsinterface.getConfiguration(this));
   }

   /**
    * The cast throws ClassCastException for any other implementation of the CCAPI CDS type; null
    * passes the cast unchanged.
    */
   public void setConfiguration(com.rallazo.ccapi.cds.CDS configuration)
   {
      _cdsinterface.setConfiguration(this, (CDS)configuration);
   }

   public String getStringConfiguration()
   {
      return _cdsinterface.getStringConfiguration(this);
   }

   public void initialize()
   {
      _cdsinterface.initialize(this);
   }

   /**
    * Integer division truncates the milliseconds, e.g. a Date of 90 999 ms asks for the snapshot
    * at second 90; a null timePoint throws NullPointerException before the interface is reached.
    */
   public com.rallazo.ccapi.cds.CDS getSnapshot(Date timePoint)
   {
      return wrap(_cdsinterface.getSnapshot(this, timePoint.getTime()/1000));
   }

   public String getDomainName(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getDomainName(this, propertyName, resourceSpec);
   }

   /**
    * Asked on every call; CDSViewPane's ViewModel.getRowCount calls it whenever Swing asks for the
    * row count, so each table layout goes through the interface.
    */
   public long getResourceCount()
   {
      return _cdsinterface.getResourceCount(this);
   }

   public long getPropertyCount()
   {
      return _cdsinterface.getPropertyCount(this);
   }

   /**
    * Client-side definitions are returned as the same object on every call, while definitions from
    * the interface are wrapped anew each time.
    */
   public com.rallazo.ccapi.cds.CDS getPropertyDefinitions()
   {
      if (_propertyInfo != null)
         return _propertyInfo;
      return wrap(_cdsinterface.getPropertyDefinitions(this));
   }

   public void setPropertyDefinitions(com.rallazo.ccapi.cds.CDS properties)
   {
      _cdsinterface.setPropertyDefinitions(this, (CDS)properties);
   }

   public String getPropertyName(int propertyOffset)
   {
      return _cdsinterface.getPropertyName(this, propertyOffset);
   }

   public int getPropertyOffset(String propertyName)
   {
      return _cdsinterface.getPropertyOffset(this, propertyName);
   }

   public int getPropertyType(String propertyName)
   {
      return _cdsinterface.getPropertyType(this, propertyName);
   }

   public String getPropertyTypeName(int typeCode)
   {
      return _cdsinterface.getPropertyTypeName(this, typeCode);
   }

   public int getPropertyTypeFromName(String typeName)
   {
      return _cdsinterface.getPropertyTypeFromName(this, typeName);
   }

   public long getPropertyVersion(String propertyName)
   {
      return _cdsinterface.getPropertyVersion(this, propertyName);
   }

   public void setResourceSpecToIDs()
   {
      _cdsinterface.setResourceSpecToIDs(this);
   }

   public void setResourceSpecToOffsets()
   {
      _cdsinterface.setResourceSpecToOffsets(this);
   }

   public boolean isResourceSpecAnOffset()
   {
      return _cdsinterface.isResourceSpecAnOffset(this);
   }

   public boolean isResourceSpecAnID()
   {
      return _cdsinterface.isResourceSpecAnID(this);
   }

   public String getResourceName(long resourceSpec)
   {
      return _cdsinterface.getResourceName(this, resourceSpec);
   }

   public long getResourceSpecForResourceName(String name)
   {
      return _cdsinterface.getResourceSpecForResourceName(this, name);
   }

   /**
    * Fills the caller's array from startIndex, taking at most maxCount specs; CDSViewPane's
    * ViewModel.load passes an array the size of the property count and starts at 0, pairing each
    * property offset with a spec in the definitions.
    */
   public void getResourceSpecs(long[] resourceSpecs, long startIndex, long maxCount)
   {
      _cdsinterface.getResourceSpecs(this, resourceSpecs, startIndex, maxCount);
   }

   /**
    * CDSViewPane turns a table row into a resource spec with this, both for cell values and for
    * getSelectedResourceSpec.
    */
   public long getResourceSpec(long index)
   {
      return _cdsinterface.getResourceSpec(this, index);
   }

   public void removeResource(long resourceSpec)
   {
      _cdsinterface.removeResource(this, resourceSpec);
   }

   public void removeResources(long[] resourceSpecs, long count)
   {
      _cdsinterface.removeResources(this, resourceSpecs, count);
   }

   /**
    * The values CDS is cast to this class, so it must be a proxy of this kind.
    */
   public long addResource(com.rallazo.ccapi.cds.CDS values)
   {
      return _cdsinterface.addResource(this, (CDS)values);
   }

   public void addResources(com.rallazo.ccapi.cds.CDS values, long[] resourceSpecs, long count)
   {
      _cdsinterface.addResources(this, (CDS)values, resourceSpecs, count);
   }

   public com.rallazo.ccapi.cds.CDS getResourceRequiredProperties()
   {
      return wrap(_cdsinterface.getResourceRequiredProperties(this));
   }

   public boolean isValueNull(String propertyName, long resourceSpec)
   {
      return _cdsinterface.isValueNull(this, propertyName, resourceSpec);
   }

   public boolean getBooleanValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getBooleanValue(this, propertyName, resourceSpec);
   }

   public byte getByteValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getByteValue(this, propertyName, resourceSpec);
   }

   public short getShortValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getShortValue(this, propertyName, resourceSpec);
   }

   public int getIntValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getIntValue(this, propertyName, resourceSpec);
   }

   public long getLongValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getLongValue(this, propertyName, resourceSpec);
   }

   public float getFloatValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getFloatValue(this, propertyName, resourceSpec);
   }

   public double getDoubleValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getDoubleValue(this, propertyName, resourceSpec);
   }

   /**
    * CDSViewPane reads every cell through this method, whatever the property's type.
    */
   public String getStringValue(String propertyName, long resourceSpec)
   {
      return _cdsinterface.getStringValue(this, propertyName, resourceSpec);
   }

   /**
    * The interface's seconds are multiplied by 1000, e.g. 90 becomes a Date of 90 000 ms; nothing
    * here tests for a null value, which isValueNull reports.
    */
   public Date getDateValue(String propertyName, long resourceSpec)
   {
      return new Date(_cdsinterface.getDateValue(this, propertyName, resourceSpec)*1000);
   }

   public com.rallazo.ccapi.cds.CDS getCDSValue(String propertyName, long resourceSpec)
   {
      return wrap(_cdsinterface.getCDSValue(this, propertyName, resourceSpec));
   }

   /**
    * The caller supplies values and areNull, each with room for at least count entries, and the
    * interface fills them.
    */
   public void getBooleanValues(String propertyName, long[] resourceSpecs, int count, boolean[] values,
         boolean[] areNull)
   {
      _cdsinterface.getBooleanValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   public void getByteValues(String propertyName, long[] resourceSpecs, int count, byte[] values,
         boolean[] areNull)
   {
      _cdsinterface.getByteValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   public void getShortValues(String propertyName, long[] resourceSpecs, int count, short[] values,
         boolean[] areNull)
   {
      _cdsinterface.getShortValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   public void getIntValues(String propertyName, long[] resourceSpecs, int count, int[] values,
         boolean[] areNull)
   {
      _cdsinterface.getIntValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   public void getLongValues(String propertyName, long[] resourceSpecs, int count, long[] values,
         boolean[] areNull)
   {
      _cdsinterface.getLongValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   public void getFloatValues(String propertyName, long[] resourceSpecs, int count, float[] values,
         boolean[] areNull)
   {
      _cdsinterface.getFloatValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   public void getDoubleValues(String propertyName, long[] resourceSpecs, int count, double[] values,
         boolean[] areNull)
   {
      _cdsinterface.getDoubleValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   public void getStringValues(String propertyName, long[] resourceSpecs, int count, String[] values,
         boolean[] areNull)
   {
      _cdsinterface.getStringValues(this, propertyName, resourceSpecs, count, values, areNull);
   }

   /**
    * The interface fills a seconds buffer, which is converted only after the call returns, since
    * areNull is read in the loop; values and areNull need room for count entries.
    */
   public void getDateValues(String propertyName, long[] resourceSpecs, int count, Date[] values,
         boolean[] areNull)
   {
      // A buffer of count longs, because the interface returns seconds rather than Date objects.
      long[] secs = new long[count];
      _cdsinterface.getDateValues(this, propertyName, resourceSpecs, count, secs, areNull);
      for (int i = 0; i < count; i++)
      {
         // A flagged entry becomes null; otherwise the seconds are scaled, e.g. 60 becomes 60 000
         // ms.
         values[i] = areNull[i] ? null : new Date(secs[i]*1000);
      }
   }

   /**
    * Same pattern as getDateValues, with addresses in place of seconds; wrap also turns an
    * unflagged address of 0 into null.
    */
   public void getCDSValues(String propertyName, long[] resourceSpecs, int count, com.rallazo.ccapi.cds.CDS[] values,
         boolean[] areNull)
   {
      long[] addrs = new long[count];
      _cdsinterface.getCDSValues(this, propertyName, resourceSpecs, count, addrs, areNull);
      for (int i = 0; i < count; i++)
      {
         values[i] = areNull[i] ? null : wrap(addrs[i]);
      }
   }

   public void setBooleanValue(String propertyName, long resourceSpec, boolean value)
   {
      _cdsinterface.setBooleanValue(this, propertyName, resourceSpec, value);
   }

   public void setByteValue(String propertyName, long resourceSpec, byte value)
   {
      _cdsinterface.setByteValue(this, propertyName, resourceSpec, value);
   }

   public void setShortValue(String propertyName, long resourceSpec, short value)
   {
      _cdsinterface.setShortValue(this, propertyName, resourceSpec, value);
   }

   public void setIntValue(String propertyName, long resourceSpec, int value)
   {
      _cdsinterface.setIntValue(this, propertyName, resourceSpec, value);
   }

   public void setLongValue(String propertyName, long resourceSpec, long value)
   {
      _cdsinterface.setLongValue(this, propertyName, resourceSpec, value);
   }

   public void setFloatValue(String propertyName, long resourceSpec, float value)
   {
      _cdsinterface.setFloatValue(this, propertyName, resourceSpec, value);
   }

   public void setDoubleValue(String propertyName, long resourceSpec, double value)
   {
      _cdsinterface.setDoubleValue(this, propertyName, resourceSpec, value);
   }

   public void setStringValue(String propertyName, long resourceSpec, String value)
   {
      _cdsinterface.setStringValue(this, propertyName, resourceSpec, value);
   }

   /**
    * Truncating to seconds loses the sub-second part, so 1999 ms is stored as 1 and read back by
    * getDateValue as 1000 ms; a null value throws NullPointerException.
    */
   public void setDateValue(String propertyName, long resourceSpec, Date value)
   {
      _cdsinterface.setDateValue(this, propertyName, resourceSpec, value.getTime()/1000);
   }

   public void setCDSValue(String propertyName, long resourceSpec, com.rallazo.ccapi.cds.CDS value)
   {
      _cdsinterface.setCDSValue(this, propertyName, resourceSpec, (CDS)value);
   }

   public void setBooleanValues(String propertyName, long[] resourceSpecs, int count, boolean[] values)
   {
      _cdsinterface.setBooleanValues(this, propertyName, resourceSpecs, count, values);
   }

   public void setByteValues(String propertyName, long[] resourceSpecs, int count, byte[] values)
   {
      _cdsinterface.setByteValues(this, propertyName, resourceSpecs, count, values);
   }

   public void setShortValues(String propertyName, long[] resourceSpecs, int count, short[] values)
   {
      _cdsinterface.setShortValues(this, propertyName, resourceSpecs, count, values);
   }

   public void setIntValues(String propertyName, long[] resourceSpecs, int count, int[] values)
   {
      _cdsinterface.setIntValues(this, propertyName, resourceSpecs, count, values);
   }

   public void setLongValues(String propertyName, long[] resourceSpecs, int count, long[] values)
   {
      _cdsinterface.setLongValues(this, propertyName, resourceSpecs, count, values);
   }

   public void setFloatValues(String propertyName, long[] resourceSpecs, int count, float[] values)
   {
      _cdsinterface.setFloatValues(this, propertyName, resourceSpecs, count, values);
   }

   public void setDoubleValues(String propertyName, long[] resourceSpecs, int count, double[] values)
   {
      _cdsinterface.setDoubleValues(this, propertyName, resourceSpecs, count, values);
   }

   public void setStringValues(String propertyName, long[] resourceSpecs, int count, String[] values)
   {
      _cdsinterface.setStringValues(this, propertyName, resourceSpecs, count, values);
   }

   /**
    * No null flags exist on this path: each of the first count entries must be a Date, and a null
    * entry throws NullPointerException before anything reaches the interface.
    */
   public void setDateValues(String propertyName, long[] resourceSpecs, int count, Date[] values)
   {
      long[] secs = new long[count];
      for (int i = 0; i < count; i++)
      {
         secs[i] = values[i].getTime()/1000;
      }
      _cdsinterface.setDateValues(this, propertyName, resourceSpecs, count, secs);
   }

   public void setCDSValues(String propertyName, long[] resourceSpecs, int count, com.rallazo.ccapi.cds.CDS[] values)
   {
      // copied one by one: the caller's array may not be a pdc.cds.CDS[]
      CDS[] cdss = new CDS[count];
      // Each cast checks one entry, so an entry of another implementation type throws
      // ClassCastException; values must hold at least count entries.
      for (int i = 0; i < count; i++)
      {
         cdss[i] = (CDS)values[i];
      }
      _cdsinterface.setCDSValues(this, propertyName, resourceSpecs, count, cdss);
   }

   public int getMethodCount()
   {
      return _cdsinterface.getMethodCount(this);
   }

   public String getMethodName(int index)
   {
      return _cdsinterface.getMethodName(this, index);
   }

   public com.rallazo.ccapi.cds.CDS getMethodParameters(String methodName)
   {
      return wrap(_cdsinterface.getMethodParameters(this, methodName));
   }

   public com.rallazo.ccapi.cds.CDS getMethodRegistrationParameters(String methodName)
   {
      return wrap(_cdsinterface.getMethodRegistrationParameters(this, methodName));
   }

   public com.rallazo.ccapi.cds.CDS callMethod(String methodName, com.rallazo.ccapi.cds.CDS parameters, long[] resourceSpecs,
         int count)
   {
      return wrap(_cdsinterface.callMethod(this, methodName, (CDS)parameters, resourceSpecs, count));
   }

   public void notifyMethod(String methodName, com.rallazo.ccapi.cds.CDS parameters, long[] resourceSpecs,
         int count)
   {
      _cdsinterface.notifyMethod(this, methodName, (CDS)parameters, resourceSpecs, count);
   }

   /**
    * The handler object is not passed to the interface; mapMethodHandler turns it into a long key
    * for this CDS, and the interface registers that key.
    */
   public void registerMethodHandler(String methodName, com.rallazo.ccapi.cds.CDS registrationParameters,
         com.rallazo.ccapi.cds.CDSMethodHandler methodHandler, long[] resourceSpecs, int count)
   {
      // the interface knows the handler by the key it maps it to
      long key = _cdsinterface.mapMethodHandler(methodHandler, this);
      _cdsinterface.registerMethodHandler(this, methodName, (CDS)registrationParameters, key,
            resourceSpecs, count);
   }

   /**
    * The key is worked out again rather than stored, so the cancellation reaches the right
    * registration only when mapMethodHandler gives the same key for the same handler and CDS;
    * CDSViewPane.releaseCDS cancels with the same handler objects it registered.
    */
   public void cancelMethodRegistration(String methodName, com.rallazo.ccapi.cds.CDS registrationParameters,
         com.rallazo.ccapi.cds.CDSMethodHandler methodHandler, long[] resourceSpecs, int count)
   {
      long key = _cdsinterface.mapMethodHandler(methodHandler, this);
      _cdsinterface.cancelMethodRegistration(this, methodName, (CDS)registrationParameters, key,
            resourceSpecs, count);
   }

   public void addMethod(String methodName, com.rallazo.ccapi.cds.CDS parameters)
   {
      _cdsinterface.addMethod(this, methodName, (CDS)parameters);
   }

   public void removeMethod(String methodName)
   {
      _cdsinterface.removeMethod(this, methodName);
   }

   /**
    * The timeout is passed through as given, and the boolean returned is the interface's answer.
    */
   public boolean lockStructure(int timeout)
   {
      return _cdsinterface.lockStructure(this, timeout);
   }

   public void unlockStructure()
   {
      _cdsinterface.unlockStructure(this);
   }

   public void startTransaction()
   {
      _cdsinterface.startTransaction(this);
   }

   public void commitTransaction()
   {
      _cdsinterface.commitTransaction(this);
   }

   public void abortTransaction()
   {
      _cdsinterface.abortTransaction(this);
   }

   /**
    * Passed straight to the interface with this CDS; CDSFactory declares a sync of its own as
    * well.
    */
   public void sync()
   {
      _cdsinterface.sync(this);
   }
}
