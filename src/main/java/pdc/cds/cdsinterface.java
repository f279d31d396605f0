/*
 * Declares every call between the client classes and a CDS server. Factory calls take the
 * CDSFactory, while per-CDS calls take the CDS they concern. The per-CDS calls cover capability
 * checks named has..., structure queries and changes, typed reads and writes for one spec or an
 * array of specs, server-side methods, structure locking, transactions and getBatchedResources.
 * CDS values come back as a long but are passed in as CDS objects. Method and data handlers also
 * cross as longs.
 */
package pdc.cds;

/**
 * The calls a CDSFactory and its CDS objects make to reach the CDS server: cdsnet speaks the
 * network protocol, cdsjni the native C api. The implementation is chosen by the pdc.cds.class
 * setting and built with its no-argument constructor, so an implementation needs one.
 * pdc.cds.CDS passes itself as the cds argument of every per-CDS call. A CDS returned as a long
 * is a server address that the caller wraps; dates cross as seconds. Implementations synchronize
 * every call on themselves, and BufferedCDS holds that same monitor to block all traffic.
 */
public interface cdsinterface
{
   /**
    * Factory level calls.
    */
   public void dispose();
   /**
    * fcfg arrives with empty arrays, and CDSFactory.loadFactoryConfig copies whatever this call
    * puts into it, so leaving it untouched gives a factory with no aliases or variables.
    */
   public long createFactory(String name, FactoryConfiguration fcfg, CDSFactory fact);
   public boolean isCached(CDSFactory factory, CDS cds);
   public boolean refresh(CDSFactory factory);
   /**
    * Unlike the calls below that return a CDS as a long, this one returns a CDS object.
    */
   public CDS getCDS(CDSFactory f, String cdsdef, boolean caching, int resourceCacheSize);
   public String pollForEvents(CDSFactory factory);
   /**
    * lock and unlock take only the factory; unlike lockStructure, they take no wait time and
    * report nothing.
    */
   public void lock(CDSFactory factory);
   public void unlock(CDSFactory factory);
   /**
    * The two overloads differ only in whether a wait limit in milliseconds is given.
    */
   public void waitForNextEvent(CDSFactory factory, int waitms);
   public void waitForNextEvent(CDSFactory factory);
   public void factsync(CDSFactory factory);
   public String getCDSDefFromAlias(CDSFactory factory, String alias);
   public boolean getAutoReconnect();

   /**
    * Calls on one CDS, made by pdc.cds.CDS with itself as cds.
    */
   public String getClassName(CDS cds);
   public boolean hasMethodSupport(CDS cds);
   public boolean hasEventPropertyValueChange(CDS cds);
   public boolean hasEventPropertyAdd(CDS cds);
   public boolean hasEventPropertyRemove(CDS cds);
   public boolean hasEventResourceAdd(CDS cds);
   public boolean hasEventResourceRemove(CDS cds);
   public boolean hasEventMethodAdd(CDS cds);
   public boolean hasEventMethodRemove(CDS cds);
   public boolean hasPropertyAdd(CDS cds);
   public boolean hasPropertyRemove(CDS cds);
   /**
    * hasPropertyUpdate, hasProperty and hasResourceSpec are the checks that take an argument; the
    * other has... checks ask about the CDS as a whole.
    */
   public boolean hasPropertyUpdate(CDS cds, String propertyName);
   public boolean hasProperty(CDS cds, String propertyName);
   public boolean hasResourceSpec(CDS cds, long spec);
   public boolean hasResourceIDs(CDS cds);
   public boolean hasResourceNames(CDS cds);
   public boolean hasResourceOffsets(CDS cds);
   public boolean hasResourceAdd(CDS cds);
   public boolean hasResourceRemove(CDS cds);
   public boolean hasNullValues(CDS cds);
   public boolean hasStructureLocking(CDS cds);
   public boolean hasTransactionSupport(CDS cds);
   public boolean refreshCDS(CDS cds, boolean force);
   /**
    * The configuration is read back as a long, or as text through getStringConfiguration, but it
    * is written as a CDS object.
    */
   public long getConfiguration(CDS cds);
   public void setConfiguration(CDS cds, CDS cdsConfiguration);
   public String getStringConfiguration(CDS cds);
   public void initialize(CDS cds);
   public long getSnapshot(CDS cds, long snapshotTime);
   public String getDomainName(CDS cds, String propertyName, long resourceSpec);
   public long getResourceCount(CDS cds);
   public long getPropertyCount(CDS cds);
   /**
    * Property definitions follow the same pattern: read as a long, written as a CDS object.
    */
   public long getPropertyDefinitions(CDS cds);
   public void setPropertyDefinitions(CDS cds, CDS propertyDefinition);
   public String getPropertyName(CDS cds, int propertyOffset);
   public int getPropertyOffset(CDS cds, String propertyName);
   /**
    * The property type is an int code, and getPropertyTypeName and getPropertyTypeFromName convert
    * between that code and its name.
    */
   public int getPropertyType(CDS cds, String propertyName);
   public String getPropertyTypeName(CDS cds, int propertyType);
   public int getPropertyTypeFromName(CDS cds, String name);
   public long getPropertyVersion(CDS cds, String propertyName);
   public void setResourceSpecToIDs(CDS cds);
   public void setResourceSpecToOffsets(CDS cds);
   public boolean isResourceSpecAnOffset(CDS cds);
   public boolean isResourceSpecAnID(CDS cds);
   public String getResourceName(CDS cds, long resourceSpec);
   public long getResourceSpecForResourceName(CDS cds, String resourceName);
   /**
    * The call fills resourceSpecs from position start for count entries, so the array must be
    * supplied by the caller. RamCDS's version of this read stops at the last row.
    */
   public void getResourceSpecs(CDS cds, long[] resourceSpecs, long start, long count);
   public long getResourceSpec(CDS cds, long offset);
   public void removeResource(CDS cds, long resourceSpec);
   public void removeResources(CDS cds, long[] resourceSpec, long count);
   /**
    * Both add calls take the required properties as a CDS object, while
    * getResourceRequiredProperties returns them as a long.
    */
   public long addResource(CDS cds, CDS cdsRequiredProperties);
   public void addResources(CDS cds, CDS cdsRequiredProperties, long[] resourceSpecs, long count);
   public long getResourceRequiredProperties(CDS cds);
   public boolean isValueNull(CDS cds, String propertyName, long resourceSpec);
   public boolean getBooleanValue(CDS cds, String propertyName, long resourceSpec);
   public byte getByteValue(CDS cds, String propertyName, long resourceSpec);
   public short getShortValue(CDS cds, String propertyName, long resourceSpec);
   public int getIntValue(CDS cds, String propertyName, long resourceSpec);
   public long getLongValue(CDS cds, String propertyName, long resourceSpec);
   public float getFloatValue(CDS cds, String propertyName, long resourceSpec);
   public double getDoubleValue(CDS cds, String propertyName, long resourceSpec);
   public String getStringValue(CDS cds, String propertyName, long resourceSpec);
   public long getDateValue(CDS cds, String propertyName, long resourceSpec);
   /**
    * getCDSValue returns its CDS as a long. The matching setter takes a CDS object.
    */
   public long getCDSValue(CDS cds, String propertyName, long resourceSpec);
   /**
    * Each batch read fills values and isNull in step with resourceSpecs over count entries, so all
    * three arrays need at least count entries. RamCDS's batch reads have the same shape, and there
    * a missing value gives 0 with its flag set to true.
    */
   public void getBooleanValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         boolean[] values, boolean[] isNull);
   public void getByteValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         byte[] values, boolean[] isNull);
   public void getShortValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         short[] values, boolean[] isNull);
   public void getIntValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         int[] values, boolean[] isNull);
   public void getLongValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         long[] values, boolean[] isNull);
   public void getFloatValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         float[] values, boolean[] isNull);
   public void getDoubleValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         double[] values, boolean[] isNull);
   public void getStringValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         String[] values, boolean[] isNull);
   public void getDateValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         long[] values, boolean[] isNull);
   public void getCDSValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         long[] cdsValues, boolean[] isNull);
   public void setBooleanValue(CDS cds, String propertyName, long resourceSpec, boolean value);
   public void setByteValue(CDS cds, String propertyName, long resourceSpec, byte value);
   public void setShortValue(CDS cds, String propertyName, long resourceSpec, short value);
   public void setIntValue(CDS cds, String propertyName, long resourceSpec, int value);
   public void setLongValue(CDS cds, String propertyName, long resourceSpec, long value);
   public void setFloatValue(CDS cds, String propertyName, long resourceSpec, float value);
   public void setDoubleValue(CDS cds, String propertyName, long resourceSpec, double value);
   public void setStringValue(CDS cds, String propertyName, long resourceSpec, String value);
   public void setDateValue(CDS cds, String propertyName, long resourceSpec, long value);
   public void setCDSValue(CDS cds, String propertyName, long resourceSpec, CDS cdsValue);
   /**
    * Unlike the batch reads, the batch writes take no null flags.
    */
   public void setBooleanValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         boolean[] values);
   public void setByteValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         byte[] values);
   public void setShortValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         short[] values);
   public void setIntValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         int[] values);
   public void setLongValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         long[] values);
   public void setFloatValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         float[] values);
   public void setDoubleValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         double[] values);
   public void setStringValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         String[] values);
   public void setDateValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         long[] values);
   public void setCDSValues(CDS cds, String propertyName, long[] resourceSpecs, int count,
         CDS[] cdsValues);
   public int getMethodCount(CDS cds);
   public String getMethodName(CDS cds, int methodOffset);
   public long getMethodParameters(CDS cds, String methodName);
   public long getMethodRegistrationParameters(CDS cds, String methodName);
   /**
    * callMethod returns its result as a long.
    */
   public long callMethod(CDS cds, String methodName, CDS cdsMethodParameters, long[] resourceSpecs,
         int count);
   /**
    * Takes the same arguments as callMethod but returns nothing.
    */
   public void notifyMethod(CDS cds, String methodName, CDS cdsMethodParameters,
         long[] resourceSpecs, int count);
   /**
    * Cancelling takes the same arguments as registering, so the caller must still know the method
    * name; HandlerReference keeps that name after its handler is collected.
    */
   public void registerMethodHandler(CDS cds, String methodName, CDS methodRegistrationParameters,
         long methodHandler, long[] resourceSpecs, int count);
   public void cancelMethodRegistration(CDS cds, String methodName, CDS methodRegistrationParameters,
         long methodHandler, long[] resourceSpecs, int count);
   /**
    * The methodHandler of the two calls above is a long, and this is the call that turns a
    * CDSMethodHandler into a long.
    */
   public long mapMethodHandler(com.rallazo.ccapi.cds.CDSMethodHandler h, CDS cds);
   public void addMethod(CDS cds, String methodName, CDS cdsParameters);
   public void removeMethod(CDS cds, String methodName);
   /**
    * Waits up to the given milliseconds and reports with a boolean; unlockStructure is its
    * counterpart.
    */
   public boolean lockStructure(CDS cds, int msToWaitForLock);
   public void unlockStructure(CDS cds);
   /**
    * A transaction is started here and ended by commitTransaction or abortTransaction.
    */
   public void startTransaction(CDS cds);
   public void commitTransaction(CDS cds);
   public void abortTransaction(CDS cds);
   public void sync(CDS cds);
   /**
    * Returns the whole batch in one BatchedResourceReturn instead of filling caller arrays as the
    * other batch calls do. The data handler crosses as a long, like the method handler.
    */
   public BatchedResourceReturn getBatchedResources(CDS cds, long datahandler, int[] ptypes,
         long target, int desiredCount, long[] oldspecs, boolean bySpec, boolean targetIsMidpoint);
}
