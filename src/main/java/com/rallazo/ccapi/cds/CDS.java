/*
 * Declares the contract for a data set of resources addressed by a long resource spec and of
 * named, typed properties, which can be looked up by offset. Besides the data, it covers
 * capability queries, typed single and bulk value access, adding and removing resources, named
 * methods with registered handlers, and structure locking and transactions. Many members take or
 * return CDS itself, so property definitions, configuration, snapshots, method parameters and
 * nested values all travel as further CDS instances. AttributesModel in this program reads
 * properties by offset and values as strings, and it listens for events through
 * registerMethodHandler.
 */
package com.rallazo.ccapi.cds;

import java.util.Date;

public interface CDS {

	public CDSFactory getCDSFactory();

	public String getClassName();

	/**
	 * The has queries each return a plain boolean so a caller can test for a feature before using
	 * it; only hasPropertyUpdate, hasProperty and hasResourceSpec take an argument, so only their
	 * answers can vary per property or resource.
	 */
	public boolean hasMethodSupport();
	public boolean hasEventPropertyValueChange();
	public boolean hasEventPropertyAdd();
	public boolean hasEventPropertyRemove();
	public boolean hasEventResourceAdd();
	public boolean hasEventResourceRemove();
	public boolean hasEventMethodAdd();
	public boolean hasEventMethodRemove();
	public boolean hasPropertyAdd();
	public boolean hasPropertyRemove();
	public boolean hasPropertyUpdate(String propertyName);
	public boolean hasProperty(String propertyName);
	public boolean hasResourceSpec(long p_ResourceSpec);
	public boolean hasResourceIDs();
	public boolean hasResourceNames();
	public boolean hasResourceOffsets();
	public boolean hasResourceAdd();
	public boolean hasResourceRemove();
	public boolean hasNullValues();
	public boolean hasStructureLocking();
	public boolean hasTransactionSupport();

	/**
	 * Configuration is exchanged as a whole CDS through getConfiguration and setConfiguration, so
	 * it is read with the same interface as the data; getStringConfiguration returns a String form
	 * instead.
	 */
	public boolean refreshCDS(boolean p_force);
	public CDS getConfiguration();
	public void setConfiguration(CDS p_configuration);
	public String getStringConfiguration();

	public void initialize();
	/**
	 * getSnapshot returns another CDS for the given time point, read through this same interface.
	 */
	public CDS getSnapshot(Date p_timePoint);
	public String getDomainName(String p_propertyName, long p_resourceSpec);

	/**
	 * Counts are long, while property offsets and type codes are int; AttributesModel casts
	 * getPropertyCount and getResourceCount to int and walks property offsets from 1 up to the
	 * count minus one.
	 */
	public long getResourceCount();
	public long getPropertyCount();
	public CDS getPropertyDefinitions();
	public void setPropertyDefinitions(CDS p_properties);
	public String getPropertyName(int p_propertyOffset);
	public int getPropertyOffset(String p_propertyName);
	/**
	 * Property types are int codes, and getPropertyTypeName and getPropertyTypeFromName convert
	 * between a code and its name.
	 */
	public int getPropertyType(String p_propertyName);
	public String getPropertyTypeName(int p_typeCode);
	public int getPropertyTypeFromName(String p_typeName);
	public long getPropertyVersion(String p_propertyName);

	/**
	 * These four members set and report which of two readings, ID or offset, applies to the long
	 * resource spec.
	 */
	public void setResourceSpecToIDs();
	public void setResourceSpecToOffsets();
	public boolean isResourceSpecAnOffset();
	public boolean isResourceSpecAnID();
	public String getResourceName(long p_resourceSpec);
	public long getResourceSpecForResourceName(String p_name);
	/**
	 * getResourceSpecs returns void, so its results can come back only through the caller's
	 * p_resourceSpecs array; getResourceSpec maps one index to a spec, which AttributesModel uses
	 * to turn a table row into a spec.
	 */
	public void getResourceSpecs(long[] p_resourceSpecs, long p_startIndex, long p_maxCount);
	public long getResourceSpec(long p_index);
	public void removeResource(long p_resourceSpec);
	public void removeResources(long[] p_resourceSpecs, long p_count);
	/**
	 * addResource takes the new values as a CDS and returns a long spec, and the bulk forms pair
	 * an array with an explicit count.
	 */
	public long addResource(CDS p_values);
	public void addResources(CDS p_values, long[] p_resourceSpecs, long p_count);

	public CDS getResourceRequiredProperties();
	public boolean isValid();

	/**
	 * isValueNull is needed beside the typed getters because primitive returns such as int or
	 * boolean cannot carry null.
	 */
	public boolean isValueNull(String p_propertyName, long p_resourceSpec);
	public boolean getBooleanValue(String p_propertyName, long p_resourceSpec);
	public byte getByteValue(String p_propertyName, long p_resourceSpec);
	public short getShortValue(String p_propertyName, long p_resourceSpec);
	public int getIntValue(String p_propertyName, long p_resourceSpec);
	public long getLongValue(String p_propertyName, long p_resourceSpec);
	public float getFloatValue(String p_propertyName, long p_resourceSpec);
	public double getDoubleValue(String p_propertyName, long p_resourceSpec);
	public String getStringValue(String p_propertyName, long p_resourceSpec);
	public Date getDateValue(String p_propertyName, long p_resourceSpec);
	public CDS getCDSValue(String p_propertyName, long p_resourceSpec);
	/**
	 * The bulk getters return void and take two output arrays, p_values for values and p_areNull
	 * for per-entry null flags, alongside p_count and the spec array.
	 */
	public void getBooleanValues(String p_propertyName, long[] p_resourceSpecs, int p_count, boolean[] p_values, boolean[] p_areNull);
	public void getByteValues(String p_propertyName, long[] p_resourceSpecs, int p_count, byte[] p_values, boolean[] p_areNull);
	public void getShortValues(String p_propertyName, long[] p_resourceSpecs, int p_count, short[] p_values, boolean[] p_areNull);
	public void getIntValues(String p_propertyName, long[] p_resourceSpecs, int p_count, int[] p_values, boolean[] p_areNull);
	public void getLongValues(String p_propertyName, long[] p_resourceSpecs, int p_count, long[] p_values, boolean[] p_areNull);
	public void getFloatValues(String p_propertyName, long[] p_resourceSpecs, int p_count, float[] p_values, boolean[] p_areNull);
	public void getDoubleValues(String p_propertyName, long[] p_resourceSpecs, int p_count, double[] p_values, boolean[] p_areNull);
	public void getStringValues(String p_propertyName, long[] p_resourceSpecs, int p_count, String[] p_values, boolean[] p_areNull);
	public void getDateValues(String p_propertyName, long[] p_resourceSpecs, int p_count, Date[] p_values, boolean[] p_areNull);
	public void getCDSValues(String p_propertyName, long[] p_resourceSpecs, int p_count, CDS[] p_values, boolean[] p_areNull);
	/**
	 * The bulk setters below take no null-flag array, unlike the bulk getters above.
	 */
	public void setBooleanValue(String p_propertyName, long p_resourceSpec, boolean p_value);
	public void setByteValue(String p_propertyName, long p_resourceSpec, byte p_value);
	public void setShortValue(String p_propertyName, long p_resourceSpec, short p_value);
	public void setIntValue(String p_propertyName, long p_resourceSpec, int p_value);
	public void setLongValue(String p_propertyName, long p_resourceSpec, long p_value);
	public void setFloatValue(String p_propertyName, long p_resourceSpec, float p_value);
	public void setDoubleValue(String p_propertyName, long p_resourceSpec, double p_value);
	public void setStringValue(String p_propertyName, long p_resourceSpec, String p_value);
	public void setDateValue(String p_propertyName, long p_resourceSpec, Date p_value);
	public void setCDSValue(String p_propertyName, long p_resourceSpec, CDS p_value);
	public void setBooleanValues(String p_propertyName, long[] p_resourceSpecs, int p_count, boolean[] p_values);
	public void setByteValues(String p_propertyName, long[] p_resourceSpecs, int p_count, byte[] p_values);
	public void setShortValues(String p_propertyName, long[] p_resourceSpecs, int p_count, short[] p_values);
	public void setIntValues(String p_propertyName, long[] p_resourceSpecs, int p_count, int[] p_values);
	public void setLongValues(String p_propertyName, long[] p_resourceSpecs, int p_count, long[] p_values);
	public void setFloatValues(String p_propertyName, long[] p_resourceSpecs, int p_count, float[] p_values);
	public void setDoubleValues(String p_propertyName, long[] p_resourceSpecs, int p_count, double[] p_values);
	public void setStringValues(String p_propertyName, long[] p_resourceSpecs, int p_count, String[] p_values);
	public void setDateValues(String p_propertyName, long[] p_resourceSpecs, int p_count, Date[] p_values);
	public void setCDSValues(String p_propertyName, long[] p_resourceSpecs, int p_count, CDS[] p_values);

	/**
	 * Methods are listed by int index and addressed by name, with CDS instances for parameters and
	 * results; AttributesModel calls registerMethodHandler with null registration parameters, a
	 * null spec array and a count of 0.
	 */
	public int getMethodCount();
	public String getMethodName(int p_index);
	public CDS getMethodParameters(String p_methodName);
	public CDS getMethodRegistrationParameters(String p_methodName);
	public CDS callMethod(String p_methodName, CDS p_parameters, long[] p_resourceSpecs, int p_count);
	public void notifyMethod(String p_methodName, CDS p_parameters, long[] p_resourceSpecs, int p_countProperty);
	public void registerMethodHandler(String p_methodName, CDS p_registrationParameters, CDSMethodHandler p_methodHandler, long[] p_resourceSpecs, int p_count);
	public void cancelMethodRegistration(String p_methodName, CDS p_registrationParameters, CDSMethodHandler p_methodHandler, long[] p_resourceSpecs, int p_count);
	public void addMethod(String p_methodName, CDS p_parameters);
	public void removeMethod(String p_methodName);

	/**
	 * lockStructure takes an int timeout and returns a boolean result; hasStructureLocking and
	 * hasTransactionSupport report whether these features exist.
	 */
	public boolean lockStructure(int p_timeout);
	public void unlockStructure();
	public void startTransaction();
	public void commitTransaction();
	public void abortTransaction();

	public void sync();

}
