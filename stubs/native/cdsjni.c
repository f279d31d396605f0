/*
 * Stand-in for the native CDS library that pdc.cds.cdsjni binds (System.loadLibrary("cdsjni"),
 * the binding to the CDS C api, which can't be had here). Not part of the product.
 *
 * It answers the natives that the project's code calls on a factory (CDSFactory through its
 * cdsinterface): createFactory, isCached, refresh, getCDS, pollForEvents, lock, unlock,
 * waitForNextEvent and factsync. Each hands the call, with the same arguments, to one
 * pdc.cds.cdsnet, built on the first call through its no-argument constructor, so it reaches the
 * CDS server at pdc.cds.host:pdc.cds.port (the stand-in stub.cds.CDSServer). The CDSs that getCDS
 * returns are therefore cdsnet's: their own calls go over cdsnet's network protocol, not through
 * this library. The other natives of cdsjni are left out: nothing calls them.
 *
 * createFactory also fills the factory's alias list, which cdsnet leaves empty (cdsjni resolves no
 * alias itself): the rows Name,Definition of the factory table the server loads for the factory
 * name, read through the cdsnet when the server can read it.
 *
 * The Maven build compiles it into target/native/libcdsjni.so (java -Djava.library.path=target/native).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FACT "Lpdc/cds/CDSFactory;"
#define CDS "Lpdc/cds/CDS;"
#define STR "Ljava/lang/String;"

/* the cdsnet (NULL, with its exception pending, when it can't be built), and in *m its method */
static jobject net(JNIEnv *e, jmethodID *m, const char *name, const char *sig)
{
   static jobject _net = NULL;
   jclass c = (*e)->FindClass(e, "pdc/cds/cdsnet");
   if (_net == NULL)
   {
      jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
      _net = o == NULL ? NULL : (*e)->NewGlobalRef(e, o);
   }
   *m = _net == NULL ? NULL : (*e)->GetMethodID(e, c, name, sig);
   return _net;
}

/* the factory table as the server finds it: a CsvCDS definition, a path, or config/factory.csv for "";
   it returns as soon as a call into cdsnet leaves an exception pending, which the caller then gets */
static void aliases(JNIEnv *e, jobject n, jstring name, jobject cfg, jobject fact, jlong id)
{
   char def[4096];
   jmethodID m;
   jclass c = (*e)->GetObjectClass(e, cfg);
   const char *s = (*e)->GetStringUTFChars(e, name, NULL);
   snprintf(def, sizeof def, strchr(s, ':') ? "%s" : "CsvCDS:filename=%s", *s ? s : "config/factory.csv");
   (*e)->ReleaseStringUTFChars(e, name, s);
   /* cdsnet's getCDS sends the factory's id, which CDSFactory sets only once this returns */
   (*e)->CallVoidMethod(e, fact, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, fact), "setFactoryID", "(J)V"), id);
   if ((*e)->ExceptionCheck(e))
      return;
   net(e, &m, "getCDS", "(" FACT STR "ZI)" CDS);
   jobject cds = (*e)->CallObjectMethod(e, n, m, fact, (*e)->NewStringUTF(e, def), JNI_TRUE, -1);
   if ((*e)->ExceptionCheck(e))
      return;
   /* a table the server can't read gives a CDS at address 0: nothing more to ask of it */
   jlong at = (*e)->CallLongMethod(e, cds, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cds), "getAddressValue", "()J"));
   if ((*e)->ExceptionCheck(e) || at == 0)
      return;
   net(e, &m, "getResourceCount", "(" CDS ")J");
   jint k = (jint)(*e)->CallLongMethod(e, n, m, cds);
   if ((*e)->ExceptionCheck(e))
      return;
   jlongArray specs = (*e)->NewLongArray(e, k);
   jbooleanArray isNull = (*e)->NewBooleanArray(e, k);
   jobjectArray names = (*e)->NewObjectArray(e, k, (*e)->FindClass(e, "java/lang/String"), NULL);
   jobjectArray values = (*e)->NewObjectArray(e, k, (*e)->FindClass(e, "java/lang/String"), NULL);
   net(e, &m, "getResourceSpecs", "(" CDS "[JJJ)V");
   (*e)->CallVoidMethod(e, n, m, cds, specs, (jlong)0, (jlong)k);
   if ((*e)->ExceptionCheck(e))
      return;
   net(e, &m, "getStringValues", "(" CDS STR "[JI[" STR "[Z)V");
   (*e)->CallVoidMethod(e, n, m, cds, (*e)->NewStringUTF(e, "Name"), specs, k, names, isNull);
   if ((*e)->ExceptionCheck(e))
      return;
   (*e)->CallVoidMethod(e, n, m, cds, (*e)->NewStringUTF(e, "Definition"), specs, k, values, isNull);
   if ((*e)->ExceptionCheck(e))
      return;
   (*e)->SetObjectField(e, cfg, (*e)->GetFieldID(e, c, "aliasname", "[" STR), names);
   (*e)->SetObjectField(e, cfg, (*e)->GetFieldID(e, c, "aliasvalue", "[" STR), values);
   net(e, &m, "releaseCDS", "(" FACT CDS ")V");
   (*e)->CallVoidMethod(e, n, m, fact, cds);
}

JNIEXPORT jlong JNICALL Java_pdc_cds_cdsjni_createFactory__Ljava_lang_String_2Lpdc_cds_FactoryConfiguration_2Lpdc_cds_CDSFactory_2(
   JNIEnv *e, jobject o, jstring name, jobject cfg, jobject fact)
{
   jmethodID m;
   jobject n = net(e, &m, "createFactory", "(" STR "Lpdc/cds/FactoryConfiguration;" FACT ")J");
   jlong id = n ? (*e)->CallLongMethod(e, n, m, name, cfg, fact) : 0;
   if (n && !(*e)->ExceptionCheck(e))
      aliases(e, n, name, cfg, fact, id);
   return id;
}

JNIEXPORT jboolean JNICALL Java_pdc_cds_cdsjni_isCached(JNIEnv *e, jobject o, jobject fact, jobject cds)
{
   jmethodID m;
   jobject n = net(e, &m, "isCached", "(" FACT CDS ")Z");
   return n ? (*e)->CallBooleanMethod(e, n, m, fact, cds) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_pdc_cds_cdsjni_refresh(JNIEnv *e, jobject o, jobject fact)
{
   jmethodID m;
   jobject n = net(e, &m, "refresh", "(" FACT ")Z");
   return n ? (*e)->CallBooleanMethod(e, n, m, fact) : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_pdc_cds_cdsjni_getCDS(JNIEnv *e, jobject o, jobject fact, jstring def, jboolean caching, jint flags)
{
   jmethodID m;
   jobject n = net(e, &m, "getCDS", "(" FACT STR "ZI)" CDS);
   return n ? (*e)->CallObjectMethod(e, n, m, fact, def, caching, flags) : NULL;
}

JNIEXPORT jstring JNICALL Java_pdc_cds_cdsjni_pollForEvents(JNIEnv *e, jobject o, jobject fact)
{
   jmethodID m;
   jobject n = net(e, &m, "pollForEvents", "(" FACT ")" STR);
   return n ? (*e)->CallObjectMethod(e, n, m, fact) : NULL;
}

/* the factory calls that return nothing: lock, unlock, factsync, waitForNextEvent */
static void call(JNIEnv *e, const char *name, jobject fact)
{
   jmethodID m;
   jobject n = net(e, &m, name, "(" FACT ")V");
   if (n)
      (*e)->CallVoidMethod(e, n, m, fact);
}

JNIEXPORT void JNICALL Java_pdc_cds_cdsjni_lock(JNIEnv *e, jobject o, jobject fact)
{
   call(e, "lock", fact);
}

JNIEXPORT void JNICALL Java_pdc_cds_cdsjni_unlock(JNIEnv *e, jobject o, jobject fact)
{
   call(e, "unlock", fact);
}

JNIEXPORT void JNICALL Java_pdc_cds_cdsjni_factsync(JNIEnv *e, jobject o, jobject fact)
{
   call(e, "factsync", fact);
}

JNIEXPORT void JNICALL Java_pdc_cds_cdsjni_waitForNextEvent__Lpdc_cds_CDSFactory_2(JNIEnv *e, jobject o, jobject fact)
{
   call(e, "waitForNextEvent", fact);
}

JNIEXPORT void JNICALL Java_pdc_cds_cdsjni_waitForNextEvent__Lpdc_cds_CDSFactory_2I(JNIEnv *e, jobject o, jobject fact, jint ms)
{
   jmethodID m;
   jobject n = net(e, &m, "waitForNextEvent", "(" FACT "I)V");
   if (n)
      (*e)->CallVoidMethod(e, n, m, fact, ms);
}
