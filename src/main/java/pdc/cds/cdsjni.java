package pdc.cds;

import java.util.Hashtable;

/**
 * The JNI interface to the CDS C api.
 */

public class cdsjni implements cdsinterface {
    /**
     * Holds the handlers registered through mapMethodHandler, keyed by the Integer identity hash
     * code that mapMethodHandler returns. Every other method in this class is synchronized on this same
     * instance, so calls through one cdsjni run one at a time. A call that blocks, such as
     * waitForNextEvent, keeps every other call on this instance waiting until it returns.
     */
    Hashtable _methodHandlers = new Hashtable();

    static {
        // Runs once, when the class is first initialized, so the native methods declared below
        // resolve against the cdsjni library before any instance can call them.
        try {
            System.loadLibrary("cdsjni");
        } catch (UnsatisfiedLinkError e) {
            // A failure is only printed. Class initialization still completes, and the native
            // methods stay declared.
            System.out.println("Could not load library cdsjni: " + e);
        }
    }

    /**
     * There is no Java-side work here. The _methodHandlers table keeps its entries after dispose.
     */
    public void dispose() {
    }

    /**
     * The native call to cdsa_CreateFactory.
     */
    public synchronized native long createFactory(String logicalName);

    /**
     * The native call to cdsa_CreateFactoryEx.
     */
    public synchronized native long createFactory(
            String transportType,
            FactoryConfiguration config,
            CDSFactory owner);

    /**
     * The native call to cdsa_IsCached.
     */
    public synchronized native boolean isCached(CDSFactory in, CDS cds);

    /**
     * The native call to cdsa_Refresh.
     */
    public synchronized native boolean refresh(CDSFactory in);

    /**
     * The native call to cdsa_GetCDS.
     */
    public synchronized native CDS getCDS(CDSFactory in, String logicalName, boolean caching, int resourceCacheSize);


    /**
     * The native call to cdsa_ReleaseCDS.
     */
    public synchronized native void releaseCDS(CDSFactory in, CDS cds);

    /**
     * The native call to cdsa_GetReference.
     */
    public synchronized native long getReference(CDSFactory in, CDS cds);

    /**
     * The native call to cdsa_SetVariable.
     */
    public synchronized native void setVariable(CDSFactory in, String variableName, String variableValue);

    /**
     * The native call to cdsa_GetVariable.
     */
    public synchronized native String getVariable(CDSFactory in, String variableName);

    /**
     * The native call to cdsa_PollForEvents.
     */
    public synchronized native String pollForEvents(CDSFactory in);

    /**
     * The native call to cdsa_Lock.
     */
    public synchronized native void lock(CDSFactory in);

    /**
     * The native call to cdsa_Unlock.
     */
    public synchronized native void unlock(CDSFactory in);

    /**
     * The native call to cdsa_WaitForNextEvent.
     */
    public synchronized native void waitForNextEvent(CDSFactory in, int maxMilliseconds);

    /**
     * The native call to cdsa_WaitForNextEvent.
     */
    public synchronized native void waitForNextEvent(CDSFactory in);

    /**
     * The native call to cdsa_Sync.
     */
    public synchronized native void factsync(CDSFactory in);

    /**
     * The native call to cds_CreateCDSMethodHandler.
     */
    public synchronized native long createCDSMethodHandler();

    /**
     * The native call to cds_CallMethod.
     */
    public synchronized native long callMethod(long add, CDS in, CDS toCall, long[] params, int flags);

    /**
     * The native call to cds_NotifyMethod.
     */
    public synchronized native void notifyMethod(long add, CDS in, CDS toCall, long[] params, int flags);

    /**
     * The native call to cds_GetCDSFactory.
     */
    public synchronized native long getCDSFactory(CDS in);

    /**
     * The native call to cds_GetClassName.
     */
    public synchronized native String getClassName(CDS in);

    /**
     * The native call to cds_HasMethodSupport.
     */
    public synchronized native boolean hasMethodSupport(CDS cds);

    /**
     * The native call to cds_HasEventPropertyValueChange.
     */
    public synchronized native boolean hasEventPropertyValueChange(CDS cds);

    /**
     * This is a native capability query with no Java wrapper logic. The answer for the given CDS
     * comes straight from the library.
     */
    public synchronized native boolean hasEventPropertyAdd(CDS cds);

    /**
     * This is a native capability query in the same family as hasEventPropertyAdd.
     */
    public synchronized native boolean hasEventPropertyRemove(CDS cds);

    /**
     * This is a native capability query in the same family as hasEventPropertyAdd.
     */
    public synchronized native boolean hasEventResourceAdd(CDS cds);

    /**
     * This is a native capability query in the same family as hasEventPropertyAdd.
     */
    public synchronized native boolean hasEventResourceRemove(CDS cds);

    /**
     * The native call to cds_HasEventMethodAdd.
     */
    public synchronized native boolean hasEventMethodAdd(CDS cds);

    /**
     * The native call to cds_HasEventMethodRemove.
     */
    public synchronized native boolean hasEventMethodRemove(CDS cds);

    /**
     * The native call to cds_HasPropertyAdd.
     */
    public synchronized native boolean hasPropertyAdd(CDS cds);

    /**
     * The native call to cds_HasPropertyRemove.
     */
    public synchronized native boolean hasPropertyRemove(CDS cds);

    /**
     * The native call to cds_HasPropertyUpdate.
     */
    public synchronized native boolean hasPropertyUpdate(CDS cds, String attributeName);

    /**
     * The native call to cds_HasProperty.
     */
    public synchronized native boolean hasProperty(CDS cds, String attributeName);

    /**
     * The native call to cds_HasResourceSpec.
     */
    public synchronized native boolean hasResourceSpec(CDS cds, long resourceSpec);

    /**
     * The native call to cds_HasResourceIDs.
     */
    public synchronized native boolean hasResourceIDs(CDS cds);

    /**
     * The native call to cds_HasResourceNames.
     */
    public synchronized native boolean hasResourceNames(CDS cds);

    /**
     * The native call to cds_HasResourceOffsets.
     */
    public synchronized native boolean hasResourceOffsets(CDS cds);

    /**
     * The native call to cds_HasResourceAdd.
     */
    public synchronized native boolean hasResourceAdd(CDS cds);

    /**
     * The native call to cds_HasResourceRemove.
     */
    public synchronized native boolean hasResourceRemove(CDS cds);

    /**
     * The native call to cds_HasNullValues.
     */
    public synchronized native boolean hasNullValues(CDS cds);

    /**
     * The native call to cds_HasStructureLocking.
     */
    public synchronized native boolean hasStructureLocking(CDS cds);

    /**
     * The native call to cds_HasTransactionSupport.
     */
    public synchronized native boolean hasTransactionSupport(CDS cds);

    /**
     * The native call to cds_Refresh.
     */
    public synchronized native boolean refreshCDS(CDS cds, boolean deep);

    /**
     * The native call to cds_GetConfiguration.
     */
    public synchronized native long getConfiguration(CDS cds);

    /**
     * The native call to cds_SetConfiguration.
     */
    public synchronized native void setConfiguration(CDS cds, CDS conf);

    /**
     * The native call to cds_GetStringConfiguration.
     */
    public synchronized native String getStringConfiguration(CDS cds);

    /**
     * The native call to cds_Initialize.
     */
    public synchronized native void initialize(CDS cds);

    /**
     * The native call to cds_GetSnapshot.
     */
    public synchronized native long getSnapshot(CDS cds, long snapshotTime);

    /**
     * The native call to cds_getDomainName.
     */
    public synchronized native String getDomainName(CDS cds, String name, long resourceSpec);

    /**
     * The native call to cds_GetResourceCount.
     */
    public synchronized native long getResourceCount(CDS cds);

    /**
     * The native call to cds_GetPropertyCount.
     */
    public synchronized native long getPropertyCount(CDS cds);

    /**
     * The native call to cds_GetPropertyDefinitions.
     */
    public synchronized native long getPropertyDefinitions(CDS cds);

    /**
     * The native call to cds_SetPropertyDefinitions.
     */
    public synchronized native void setPropertyDefinitions(CDS cds, CDS prop);

    /**
     * The native call to cds_GetPropertyName.
     */
    public synchronized native String getPropertyName(CDS cds, int offset);

    /**
     * The native call to cds_GetPropertyOffset.
     */
    public synchronized native int getPropertyOffset(CDS cds, String pty);

    /**
     * The native call to cds_GetPropertyType.
     */
    public synchronized native int getPropertyType(CDS cds, String pty);

    /**
     * The native call to cds_GetPropertyTypeName.
     */
    public synchronized native String getPropertyTypeName(CDS cds, int ptyType);

    /**
     * The native call to cds_GetPropertyTypeFromName.
     */
    public synchronized native int getPropertyTypeFromName(CDS cds, String ptyName);

    /**
     * This is a native lookup of a property's version, returned as a long and passed through
     * unchanged.
     */
    public synchronized native long getPropertyVersion(CDS cds, String ptyName);

    /**
     * The native call to cds_SetResourceSpecToIDs.
     */
    public synchronized native void setResourceSpecToIDs(CDS cds);

    /**
     * The native call to cds_SetResourceSpecToOffsets.
     */
    public synchronized native void setResourceSpecToOffsets(CDS cds);

    /**
     * The native call to cds_IsResourceSpecAnOffset.
     */
    public synchronized native boolean isResourceSpecAnOffset(CDS cds);

    /**
     * The native call to cds_IsResourceSpecAnID.
     */
    public synchronized native boolean isResourceSpecAnID(CDS cds);

    /**
     * The native call to cds_GetResourceName.
     */
    public synchronized native String getResourceName(CDS cds, long resourceSpec);

    /**
     * The native call to cds_GetResourceSpecForResourceName.
     */
    public synchronized native long getResourceSpecForResourceName(CDS cds, String resourceName);

    /**
     * The native call to cds_GetResourceSpecs.
     */
    public synchronized native void getResourceSpecs(CDS cds, long[] array, long offset, long len);

    /**
     * The native call to cds_GetResourceSpec.
     */
    public synchronized native long getResourceSpec(CDS cds, long offset);

    /**
     * The native call to cds_RemoveResource.
     */
    public synchronized native void removeResource(CDS cds, long resourceSpec);

    /**
     * The native call to cds_RemoveResources.
     */
    public synchronized native void removeResources(CDS cds, long[] tobeRemoved, long len);

    /**
     * The native call to cds_AddResource.
     */
    public synchronized native long addResource(CDS cds, CDS toBeAdded);

    /**
     * The native call to cds_addResources.
     */
    public synchronized native void addResources(CDS target, CDS source, long[] added, long cnt);

    /**
     * The native call to cds_GetResourceRequiredProperties.
     */
    public synchronized native long getResourceRequiredProperties(CDS cds);

    /**
     * The native call to cds_IsValueNull.
     */
    public synchronized native boolean isValueNull(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetBooleanValue.
     */
    public synchronized native boolean getBooleanValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetByteValue.
     */
    public synchronized native byte getByteValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetShortValue.
     */
    public synchronized native short getShortValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetIntValue.
     */
    public synchronized native int getIntValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetLongValue.
     */
    public synchronized native long getLongValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetFloatValue.
     */
    public synchronized native float getFloatValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetDoubleValue.
     */
    public synchronized native double getDoubleValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetStringValue.
     */
    public synchronized native String getStringValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetDateValue.
     */
    public synchronized native long getDateValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetCDSValue.
     */
    public synchronized native long getCDSValue(CDS cds, String propertyName, long resourceSpec);

    /**
     * The native call to cds_GetBooleanValues.
     */
    public synchronized native void getBooleanValues(CDS cds,
                                                     String propertyName, long[] resourceIDs,
                                                     int len, boolean[] values, boolean[] isNull);

    /**
     * The native call to cds_GetByteValues.
     */
    public synchronized native void getByteValues(CDS cds,
                                                  String propertyName, long[] resourceIDs,
                                                  int len, byte[] values, boolean[] isNull);

    /**
     * The native call to cds_GetShortValues.
     */
    public synchronized native void getShortValues(CDS cds,
                                                   String propertyName, long[] resourceIDs,
                                                   int len, short[] values, boolean[] isNull);

    /**
     * The native call to cds_GetIntValues.
     */
    public synchronized native void getIntValues(CDS cds,
                                                 String propertyName, long[] resourceIDs,
                                                 int len, int[] values, boolean[] isNull);

    /**
     * The native call to cds_GetLongValues.
     */
    public synchronized native void getLongValues(CDS cds,
                                                  String propertyName, long[] resourceIDs,
                                                  int len, long[] values, boolean[] isNull);

    /**
     * The native call to cds_GetFloatValues.
     */
    public synchronized native void getFloatValues(CDS cds,
                                                   String propertyName, long[] resourceIDs,
                                                   int len, float[] values, boolean[] isNull);

    /**
     * The native call to cds_GetDoubleValues.
     */
    public synchronized native void getDoubleValues(CDS cds,
                                                    String propertyName, long[] resourceIDs,
                                                    int len, double[] values, boolean[] isNull);

    /**
     * The native call to cds_GetStringValues.
     */
    public synchronized native void getStringValues(CDS cds,
                                                    String propertyName, long[] resourceIDs,
                                                    int len, String[] values, boolean[] isNull);

    /**
     * The native call to cds_GetDateValues.
     */
    public synchronized native void getDateValues(CDS cds,
                                                  String propertyName, long[] resourceIDs,
                                                  int len, long[] values, boolean[] isNull);

    /**
     * The native call to cds_GetCDSValues.
     */
    public synchronized native void getCDSValues(CDS cds,
                                                 String propertyName, long[] resourceIDs,
                                                 int len, long[] values, boolean[] isNull);

    /**
     * The native call to cds_SetBooleanValue.
     */
    public synchronized native void setBooleanValue(CDS cds,
                                                    String propertyName, long resourceSpec,
                                                    boolean value);

    /**
     * The native call to cds_SetByteValue.
     */
    public synchronized native void setByteValue(CDS cds,
                                                 String propertyName, long resourceSpec,
                                                 byte value);

    /**
     * The native call to cds_SetShortValue.
     */
    public synchronized native void setShortValue(CDS cds,
                                                  String propertyName, long resourceSpec,
                                                  short value);

    /**
     * The native call to cds_SetIntValue.
     */
    public synchronized native void setIntValue(CDS cds,
                                                String propertyName, long resourceSpec,
                                                int value);

    /**
     * The native call to cds_SetLongValue.
     */
    public synchronized native void setLongValue(CDS cds,
                                                 String propertyName, long resourceSpec,
                                                 long value);

    /**
     * The native call to cds_SetFloatValue.
     */
    public synchronized native void setFloatValue(CDS cds,
                                                  String propertyName, long resourceSpec,
                                                  float value);

    /**
     * The native call to cds_SetDoubleValue.
     */
    public synchronized native void setDoubleValue(CDS cds,
                                                   String propertyName, long resourceSpec,
                                                   double value);

    /**
     * The native call to cds_SetStringValue.
     */
    public synchronized native void setStringValue(CDS cds,
                                                   String propertyName, long resourceSpec,
                                                   String value);

    /**
     * The native call to cds_SetDateValue.
     */
    public synchronized native void setDateValue(CDS cds,
                                                 String propertyName, long resourceSpec,
                                                 long value);

    /**
     * The native call to cds_SetCDSValue.
     */
    public synchronized native void setCDSValue(CDS cds,
                                                String propertyName, long resourceSpec,
                                                CDS v);

    /**
     * The native call to cds_SetBooleanValues.
     */
    public synchronized native void setBooleanValues(CDS cds,
                                                     String propertyName, long[] resourceSpecs,
                                                     int len, boolean[] values);

    /**
     * The native call to cds_SetByteValues.
     */
    public synchronized native void setByteValues(CDS cds,
                                                  String propertyName, long[] resourceSpecs,
                                                  int len, byte[] values);

    /**
     * The native call to cds_SetShortValues.
     */
    public synchronized native void setShortValues(CDS cds,
                                                   String propertyName, long[] resourceSpecs,
                                                   int len, short[] values);

    /**
     * The native call to cds_SetIntValues.
     */
    public synchronized native void setIntValues(CDS cds,
                                                 String propertyName, long[] resourceSpecs,
                                                 int len, int[] values);

    /**
     * The native call to cds_SetLongValues.
     */
    public synchronized native void setLongValues(CDS cds,
                                                  String propertyName, long[] resourceSpecs,
                                                  int len, long[] values);

    /**
     * The native call to cds_SetFloatValues.
     */
    public synchronized native void setFloatValues(CDS cds,
                                                   String propertyName, long[] resourceSpecs,
                                                   int len, float[] values);

    /**
     * The native call to cds_SetDoubleValues.
     */
    public synchronized native void setDoubleValues(CDS cds,
                                                    String propertyName, long[] resourceSpecs,
                                                    int len, double[] values);

    /**
     * The native call to cds_SetStringValues.
     */
    public synchronized native void setStringValues(CDS cds,
                                                    String propertyName, long[] resourceSpecs,
                                                    int len, String[] values);

    /**
     * The native call to cds_SetDateValues.
     */
    public synchronized native void setDateValues(CDS cds,
                                                  String propertyName, long[] resourceSpecs,
                                                  int len, long[] values);

    /**
     * The native call to cds_SetCDSValues.
     */
    public synchronized native void setCDSValues(CDS cds,
                                                 String propertyName, long[] resourceSpecs,
                                                 int len, CDS[] values);

    /**
     * The native call to cds_GetMethodCounts.
     */
    public synchronized native int getMethodCount(CDS cds);

    /**
     * The native call to cds_GetMethodName.
     */
    public synchronized native String getMethodName(CDS cds, int offset);

    /**
     * The native call to cds_GetMethodParameters.
     */
    public synchronized native long getMethodParameters(CDS cds, String method);

    /**
     * The native call to cds_GetMethodRegistrationParameters.
     */
    public synchronized native long getMethodRegistrationParameters(CDS cds, String method);

    /**
     * The native call to cds_CallMethod.
     */
    public synchronized native long callMethod(CDS cds,
                                               String method, CDS methodParams,
                                               long[] resourceSpecs, int len);


    /**
     * The native call to cds_NotifyMethod.
     */
    public synchronized native void notifyMethod(CDS cds,
                                                 String method, CDS methodParams,
                                                 long[] resourceSpecs, int len);


    /**
     * The native call to cds_RegisterMethodHandler.
     */
    public synchronized native void registerMethodHandler(CDS cds,
                                                          String methodName,
                                                          CDS methodParams,
                                                          long methodHandler,
                                                          long[] resourceSpecs,
                                                          int len);

    /**
     * The native call to cds_CancelMethodRegistration.
     */
    public synchronized native void cancelMethodRegistration(CDS cds,
                                                             String method,
                                                             CDS methodParams,
                                                             long methodHandler,
                                                             long[] resourceSpecs,
                                                             int len);

    /**
     * Stores the handler keyed by its identity hash code and returns that key.
     */
    public synchronized long mapMethodHandler(com.rallazo.ccapi.cds.CDSMethodHandler h, CDS cds) {
        System.out.println("cdsjni.mapMethodHandler has a new interface and has not been implemented correctly");
        // The key comes from the handler's identity hash code, not from the native library, so
        // value-equal handlers get keys of their own. A null handler throws NullPointerException
        // here.
        Integer key = Integer.valueOf(System.identityHashCode(h));
        _methodHandlers.put(key, h);
        // The int key is widened to long with its sign kept, so a hash code of -7 comes back as
        // -7L. This value is the lookup key into _methodHandlers.
        return key.intValue();
    }

    /**
     * The native call to cds_AddMethod.
     */
    public synchronized native void addMethod(CDS cds, String method, CDS methodParams);

    /**
     * The native call to cds_RemoveMethod.
     */
    public synchronized native void removeMethod(CDS cds, String method);

    /**
     * The native call to cds_LockStructure.
     */
    public synchronized native boolean lockStructure(CDS cds, int timeout);

    /**
     * The native call to cds_UnlockStructure.
     */
    public synchronized native void unlockStructure(CDS cds);

    /**
     * The native call to cds_StartTransaction.
     */
    public synchronized native void startTransaction(CDS cds);

    /**
     * The native call to cds_CommitTransaction.
     */
    public synchronized native void commitTransaction(CDS cds);

    /**
     * The native call to cds_AbortTransaction.
     */
    public synchronized native void abortTransaction(CDS cds);

    /**
     * This is the per-CDS sync. The factory-level counterpart, which takes a CDSFactory, is named
     * factsync.
     */
    public synchronized native void sync(CDS cds);

    /**
     * The native call to cds_GetBatchedResources.
     */
    public synchronized native BatchedResourceReturn getBatchedResources(
            CDS cds,          // CDS for which you want to get resources
            long datahandler, // Key of the CDS's data handler
            int[] ptypes,     // Type of each property, in the order its values are returned
            long instSpec,    // Instance to start from (0 for start of list)
            int maxReturned,  // Max number of instances to return (0 for all)
            long[] ids,       // List of ids of instance values
            boolean bySpec,
            boolean targetIsMidpoint
    );

    /**
     * Not implemented in JNI; always returns null.
     */
    public String getCDSDefFromAlias(CDSFactory in, String toResolve) {
        // The message goes to standard output on every call. Callers must handle the null result.
        System.out.println("Error: getCDSDefFromAlias is not implemented in JNI yet!!");
        return null;
    }

    /**
     * Not implemented in JNI; always returns false.
     */
    public boolean getAutoReconnect() {
        // Callers always see auto-reconnect as off through this implementation.
        System.out.println("Error: getAutoReconnect is not implemented in JNI yet!!");
        return false;
    }
}
