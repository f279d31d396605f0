/*
 * Creates and shares factories that hand out CDS objects through a pluggable cdsinterface backend,
 * chosen by the pdc.cds.class property. Named factories are kept in a static table of TrackFactory
 * entries, so loadFactory returns one shared instance per name, and cleanup disposes it only when
 * the tracker allows. Every constructed factory also registers with CDSFactoryMonitor, whose
 * thread calls pollForEvents. getCDS resolves aliases and substitutes variables taken from the
 * configuration the backend filled in at creation. It keeps results in a size-bounded
 * least-recently-used cache keyed by the final definition. A static reference count calls Reset
 * when it falls to zero, and Reset disposes all shared factories.
 */
package pdc.cds;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import pdc.objmgr.ManagerResourceInterface;
import pdc.utils.PDCEnv;
import pdc.utils.StringSubstitute;

/**
* Please refer to the CCAPI documentation for details on the classes
* in the com.rallazo... package.<br>
*
* The CDS Factory is used to get a CDS.
*
*
*/
public class CDSFactory implements com.rallazo.ccapi.cds.CDSFactory, ManagerResourceInterface
{
   /**
    * Maps factory name to TrackFactory; loadFactory, cleanup and Reset guard it by synchronizing
    * on the table itself.
    */
   private static Hashtable _factories = new Hashtable();
   /**
    * Built over the same table so that lockAllFactories can act on every shared factory.
    */
   private static CdsFactorySynchronizer _synchronizer = new CdsFactorySynchronizer( _factories);
   /**
    * Counts callers using factories at all; it is changed only under _RefMutex, and reaching zero
    * tears everything down through Reset.
    */
   static int _ReferenceCount = 0;
   static String _RefMutex = "";
   
   /**
    * Backend that does the real work; nearly every public operation here delegates to it, passing
    * this factory.
    */
   protected cdsinterface _cdsinterface;

   /**
    * Backend handle returned by createFactory; it is 0 for the one-argument constructor.
    */
   protected long _factory;

   protected boolean _usingRMI = false;

   protected String _classname;

   private boolean _shouldPoll = false;

   private String _name;

   /**
    * Variable values that StringSubstitute uses in getCDS; filled from the factory configuration
    * and from setVariable.
    */
   private Properties _variableHash = new Properties();

   /**
    * Maps an alias name to a full CDS definition; filled from configuration and from the backend
    * lookups that getCDS makes.
    */
   private Properties _aliasHash = new Properties();
   
   /**
    * Upper bound on cached CDS entries; at 0 or less, getCDS stores nothing.
    */
   protected int _cacheSize = 200;
   /**
    * The new limit takes effect on the next insertion, which evicts at most one entry, so a
    * smaller limit is reached gradually as new definitions are added.
    */
   public void setCacheSize( int size)
   {
      _cacheSize = size;
   }
   
   /**
    * Least-recently-used cache: the access-order flag moves an entry to the end on every get.
    * After each put, the eldest entry is dropped when the size exceeds the owner's _cacheSize.
    * With a limit of 200, the 201st distinct definition evicts the one unused longest.
    */
   private static class CDSHash extends LinkedHashMap
   {
      private final CDSFactory owner;
      CDSHash( CDSFactory owner)
      {
         super( 200, .75f, true);
         this.owner = owner;
      }
      protected boolean removeEldestEntry( Map.Entry eldest)
      {
         return size() > owner._cacheSize;
      }
      private static final long serialVersionUID = 1L;
   }
   private CDSHash _cdsHash = new CDSHash( this);

   /**
    * Extracts the optional cacherowcount setting from a CDS definition so getCDS can pass it to
    * the backend; -1 means the definition has none.
    */
   class CDSConfigInfo
   {
     protected int _cacherowcount = -1;
     public CDSConfigInfo( String cdsDefinition)
     {
        // Lowercased so the key matches in any letter case; the value is read from the lowercased
        // copy too.
        String cdef = cdsDefinition.toLowerCase();
        int idx = cdef.indexOf( "cacherowcount");
        if( idx != -1)
           {
              // Skips the 13-letter key and the one character after it. For example,
              // "csvcds:filename=a.csv,cacherowcount=50,readonly=true" yields "50". The value ends
              // at the next comma or at the end of the string.
              idx = idx + 14;
              int ndx = cdef.indexOf( ',', idx);
              String vals;
              if( ndx == -1)
                 {
                    vals = cdef.substring( idx);
                 }
              else
                 {
                    vals = cdef.substring( idx, ndx);
                 }
              // A value that is not an integer, such as the empty text after a trailing
              // "cacherowcount=", makes parseInt throw NumberFormatException out of getCDS.
              _cacherowcount = Integer.parseInt( vals);
           }
     }
     
     public int getCacheRowCount()
       {
          return _cacherowcount;
       }
   };
   
   /**
    * Loads the backend class named by pdc.cds.class reflectively, which needs a public no-argument
    * constructor. Any failure is printed and rethrown as RuntimeException, so the constructor does
    * not complete.
    */
   public CDSFactory(String name)
   {
       _name = name;
       try
       {
           String classname = PDCEnv.getProperty("pdc.cds.class",
                   "pdc.cds.cdsnet");
           _classname = classname;
           Class c = Class.forName(classname);
           _cdsinterface = (cdsinterface) c.newInstance();
       }
       catch (Exception e)
       {
           System.out
                   .println("Error creating cds interface class " + _classname
                           + ": " + e);
           throw new RuntimeException(e);
       }

       // The backend fills fcfg while creating its factory, so loadFactoryConfig must run after
       // createFactory.
       FactoryConfiguration fcfg = new FactoryConfiguration();
       _factory = _cdsinterface.createFactory(name, fcfg, this);
       loadFactoryConfig(fcfg);
       // Registration happens once the handle and configuration are in place, and _shouldPoll is
       // switched on only after it, so the monitor skips this factory until construction ends.
       CDSFactoryMonitor.RegisterFactory(this);
       _shouldPoll = true;
   }

   /**
    * Passes host and port only to the default cdsnet backend; any other configured class is built
    * with its no-argument constructor and never receives them.
    */
   public CDSFactory(String name, String host, int port)
   {
       _name = name;
       try
       {
           String classname = PDCEnv.getProperty("pdc.cds.class",
                   "pdc.cds.cdsnet");
           _classname = classname;
           if (classname.equals("pdc.cds.cdsnet"))
           {
               _cdsinterface = new cdsnet(host, port);
           }
           else
           {
               Class c = Class.forName(classname);
               _cdsinterface = (cdsinterface) c.newInstance();
           }
       }
       catch (Exception e)
       {
           System.out
                   .println("Error creating cds interface class " + _classname
                           + ": " + e);
           throw new RuntimeException(e);
       }
       FactoryConfiguration fcfg = new FactoryConfiguration();
       _factory = _cdsinterface.createFactory(name, fcfg, this);
       loadFactoryConfig(fcfg);
       CDSFactoryMonitor.RegisterFactory(this);
       _shouldPoll = true;
   }

   /**
    * Same as the host/port constructor, but hands cdsnet a port string and a service name.
    */
   public CDSFactory(String name, String host, String port, String service)
   {
       _name = name;
       try
       {
           String classname = PDCEnv.getProperty("pdc.cds.class",
                   "pdc.cds.cdsnet");
           _classname = classname;
           if (classname.equals("pdc.cds.cdsnet"))
           {
               _cdsinterface = new cdsnet(host, port, service);
           }
           else
           {
               Class c = Class.forName(classname);
               _cdsinterface = (cdsinterface) c.newInstance();
           }
       }
       catch (Exception e)
       {
           System.out
                   .println("Error creating cds interface class " + _classname
                           + ": " + e);
           throw new RuntimeException(e);
       }
       FactoryConfiguration fcfg = new FactoryConfiguration();
       _factory = _cdsinterface.createFactory(name, fcfg, this);
       loadFactoryConfig(fcfg);
       CDSFactoryMonitor.RegisterFactory(this);
       _shouldPoll = true;
   }

   /**
    * Wraps an existing backend and handle. The name stays null, so cleanup never finds this
    * factory in the shared table and disposes its backend at once. A null configuration leaves
    * aliases and variables empty.
    */
   public CDSFactory(cdsinterface cdsinterface, long factory,
           FactoryConfiguration fcfg)
   {
       _name = null;
       _cdsinterface = cdsinterface;
       _factory = factory;
       if (fcfg != null)
       {
           loadFactoryConfig(fcfg);
       }
       CDSFactoryMonitor.RegisterFactory(this);
       _shouldPoll = true;
   }

   /**
    * Shared by default: repeated calls with one name return the same instance and add a reference
    * each time.
    */
   public static CDSFactory loadFactory( String name)
   {
      return loadFactory( name, true);
   }
   /**
    * With cache true, lookup and creation happen under the table lock, so two threads asking for
    * one new name get one factory, and a null name returns null. With cache false, a fresh factory
    * that is not put in the table is built every time.
    */
   public static CDSFactory loadFactory( String name, boolean cache)
   {
      CDSFactory f = null;
      if( cache)
         {
            synchronized( _factories)
               {
                  if( name != null)
                     {
                        TrackFactory tf = null;
                        tf = (TrackFactory)_factories.get( name);
                        if( tf == null)
                           {
                              f = new CDSFactory( name);
                              tf = new TrackFactory( f);
                              _factories.put( name, tf);
                           }
                        f = tf.getFactory();
                        tf.addReference();
                     }
               }
         }
      else
         {
            f = new CDSFactory( name);
         }
      return f;
   }

   public static CDSFactory loadFactory( String name, String host, int port)
   {
      return loadFactory( name, host, port, true);
   }
   
   /**
    * Same sharing rules as loadFactory(String, boolean). Host and port matter only when the name
    * is new, since an existing factory is returned as it is.
    */
   public static CDSFactory loadFactory(String name, String host, int port, boolean cache)
   {
      CDSFactory f = null;
      if( cache)
         {
            synchronized( _factories)
               {
                  if( name != null)
                     {
                        TrackFactory tf = null;
                        tf = (TrackFactory)_factories.get( name);
                        if( tf == null)
                           {
                              f = new CDSFactory( name, host, port);
                              tf = new TrackFactory( f);
                              _factories.put( name, tf);
                           }
                        f = tf.getFactory();
                        tf.addReference();
                     }
               }
         }
      else
         {
            f = new CDSFactory( name, host, port);
         }
      return f;
   }

   public static CDSFactory loadFactory(String name, String host, String port,
           String service)
   {
      return loadFactory( name, host, port, service, true);
   }
   /**
    * Unlike the other overloads, an exception while creating or looking up a shared factory is
    * printed and swallowed, so the caller gets null instead of the exception.
    */
   public static CDSFactory loadFactory(String name, String host, String port,
           String service, boolean cache)
   {
      CDSFactory f = null;
      if( cache)
         {
            synchronized( _factories)
               {
                  try
                     {
                        if( name != null)
                           {
                              TrackFactory tf = null;
                              tf = (TrackFactory)_factories.get( name);
                              if( tf == null)
                                 {
                                    System.out.println( "CDSFactory.loadFactory creating new factory with name "
                                                        + name);
                                    f = new CDSFactory( name, host, port, service);
                                    tf = new TrackFactory( f);
                                    _factories.put( name, tf);
                                 }
                               else
                                 {
                                     System.out
                                             .println( "CDSFactory.loadFactory using existant factory with name "
                                                     + name);
                                 }
                              f = tf.getFactory();
                              tf.addReference();
                           }
                     }
                  catch( Exception ex)
                     {
                        System.out.println( "Error " + ex + " retrieving factory "
                                            + name + " service " + service);
                     }
               }
         }
      else
         {
            f = new CDSFactory( name, host, port, service);
         }
      return f;
   }

   public static void lockAllFactories( CdsIntfcSyncHandler h)
   {
      _synchronizer.performSynchronization( h);
   }
   
   /**
    * Copies parallel name and value arrays into the alias and variable tables. Each value array
    * must be at least as long as its name array, or ArrayIndexOutOfBoundsException stops the copy
    * part-way. A repeated name keeps the last value.
    */
   public void loadFactoryConfig(FactoryConfiguration fcfg)
   {
       if (fcfg.aliasname != null)
       {
           int n = fcfg.aliasname.length;
           int i;
           for (i = 0; i < n; i++)
           {
               String k = fcfg.aliasname[i];
               String v = fcfg.aliasvalue[i];
               _aliasHash.put(k, v);
           }

           n = fcfg.varname.length;
           for (i = 0; i < n; i++)
           {
               String k = fcfg.varname[i];
               String v = fcfg.varvalue[i];
               _variableHash.put(k, v);
           }
       }
   }

   public CDSFactory(cdsinterface cdsinterface)
   {
       this(cdsinterface, 0, null);
   }

   public static void IncrementReferenceCount()
   {
       synchronized( _RefMutex)
       {
           ++ _ReferenceCount;
       }
   }
   /**
    * Clamps the count at zero so an extra decrement cannot drive it negative, and resets every
    * shared factory whenever the count reaches zero.
    */
   public static void DecrementReferenceCount()
   {
       synchronized( _RefMutex)
       {
           -- _ReferenceCount;
           if( _ReferenceCount <= 0)
           {
               // this means that no-one is accessing CDSFactory stuff at
               // all right now, so reset stuff.
               _ReferenceCount = 0;
               Reset();
           }
       }
   }
   /**
    * Stops the monitor first. Factories are disposed after the table lock is released, so disposal
    * does not hold up loadFactory or cleanup. A failed dispose is ignored so the remaining
    * factories are still disposed.
    */
   private static void Reset()
   {
       CDSFactoryMonitor.Reset();

       Hashtable hash = null;
       // copy and clear the factory table, then dispose the copied factories
       synchronized( _factories)
           {
              hash = (Hashtable)_factories.clone() ;
              _factories.clear();
           }
       Enumeration facts = hash.elements();
       while( facts.hasMoreElements())
       {
           TrackFactory tf = (TrackFactory)facts.nextElement();
           if( tf != null)
           {
               CDSFactory f = tf.getFactory();
               if( f != null)
               {
                   f.setPollForEvents( false);
                   try
                   {
                       f.getCDSInterface().dispose();
                   }
                   catch( Exception ex)
                   {}
               }
           }
       }
       hash = null;
   }

   public long getFactoryID()
   {
       return _factory;
   }

   public void setFactoryID(long id)
   {
       _factory = id;
   }

   public cdsinterface getCDSInterface()
   {
       return _cdsinterface;
   }

   /**
    * Releases one reference to a shared factory. The backend is disposed and the name removed from
    * the table only when removeReference returns true. A factory not found in the table under its
    * name is stopped and disposed at once. Both this instance and the table are locked meanwhile.
    */
   public synchronized void cleanup()
   {
       synchronized( _factories)
       {
           String nm = getName();
           TrackFactory tf = (nm == null) ? null : (TrackFactory)_factories.get( nm);
           if( tf != null)
           {
               if( tf.removeReference())
               {
                   setPollForEvents( false);
                   CDSFactoryMonitor.UnregisterFactory( this);
                   if( _cdsinterface != null)
                   {
                       _cdsinterface.dispose();
                   }
                   _factories.remove( nm);
               }
           }
           else
           {
               setPollForEvents( false);
               CDSFactoryMonitor.UnregisterFactory( this);
               if( _cdsinterface != null)
               {
                   _cdsinterface.dispose();
               }
           }
       }
   }

   public String toString()
   {
       return "CDSFactory(" + _factory + "): class " + _classname
               + " interface " + _cdsinterface + " using rmi " + _usingRMI;
   }

   public boolean refresh()
   {
       return _cdsinterface.refresh(this);
   }

   public boolean isCached(com.rallazo.ccapi.cds.CDS cds)
   {
       return _cdsinterface.isCached(this, (CDS) cds);
   }

   /**
    * A definition with no ':' is treated as an alias, optionally followed by ',' and extra
    * settings; variables are then substituted, and the result is the cache key. For example, with
    * alias rpt mapped to csvcds:filename=r.csv, "rpt,readonly=true" becomes
    * csvcds:filename=r.csv,readonly=true. An unknown alias leaves the definition unchanged.
    */
   public com.rallazo.ccapi.cds.CDS getCDS(String cdsDefinition, boolean cachingRecommended)
   {
       String cdef = cdsDefinition;
       if( cdsDefinition.indexOf( ':') < 0)
       {
           // need to get the appropriate def from the alias.
           // anything past the alias starts with a ',' and is
           // appended to the resolved definition
            int ndx = cdsDefinition.indexOf( ',');
           String rest = null;
           String alias = null;
           if( ndx != -1)
           {
               alias = cdsDefinition.substring( 0, ndx);
               rest = cdsDefinition.substring( ndx);
           }
           else
           {
               alias = cdsDefinition;
           }
           String adef = _aliasHash.getProperty( alias);
           if( adef == null)
           {
               // Definitions fetched from the interface are stored so that later calls skip it;
               // cdsjni answers null, which stays unstored.
               adef = _cdsinterface.getCDSDefFromAlias( this, alias);
               if( adef != null)
                  _aliasHash.setProperty( alias, adef);
           }
           if( adef != null)
           {
               cdef = adef;
               if( rest != null)
               {
                   cdef += rest;
               }
           }
       }
       // do stringsubstitution before retrieving
       // first check if cdef is already in hash
       StringSubstitute ss = new StringSubstitute( cdef, _variableHash);
       cdef = ss.substitute();
       // The lookup runs after substitution, so one definition used with different variable values
       // gives separate cache entries.
       com.rallazo.ccapi.cds.CDS rval = (com.rallazo.ccapi.cds.CDS)_cdsHash.get( cdef);
       if( rval == null)
       {
           CDSConfigInfo cp = new CDSConfigInfo( cdef);
           rval = _cdsinterface.getCDS( this, cdef, cachingRecommended, cp.getCacheRowCount());
           // With a cache size of 0 or less, the result is returned but not stored, so every call
           // goes to the backend.
           if( _cacheSize > 0)
           {
               _cdsHash.put( cdef, rval);
           }
       }
       return rval;
   }

   public void releaseCDS(com.rallazo.ccapi.cds.CDS cds)
   {
   }

   public void setVariable(String varname, String value)
   {
       synchronized(_variableHash)
       {
           _variableHash.setProperty(varname, value);
       }
   }

   public String getVariable(String varname)
   {
       String s = null;
       if( _variableHash != null)
       {
           synchronized(_variableHash)
           {
               s = _variableHash.getProperty(varname);
           }
       }
       return s;
   }

   public void sync()
   {
       _cdsinterface.factsync(this);
   }

   /**
    * Only switches the monitor's polling of this factory on or off; the backend is not touched.
    */
   public void setPollForEvents(boolean set)
   {
       if (_shouldPoll != set) // don't bother just setting an existing
                                // value
       {
           _shouldPoll = set;
       }
   }

   public boolean getPollForEvents()
   {
       return _shouldPoll;
   }

   /**
    * Synchronized with cleanup on this instance, so a poll and a disposal of the same factory do
    * not overlap. A non-null result from the backend counts as an error. When the backend does not
    * reconnect on its own, polling stays off until setPollForEvents(true) is called.
    */
   public synchronized void pollForEvents()
   {
        if( _shouldPoll)
        {
            if( _cdsinterface.pollForEvents( this) != null)
            {
                if( !_cdsinterface.getAutoReconnect())
                {
                    // without auto-reconnect, pollForEvents on this factory will be disabled
                    System.out.println( "Factory name "
                            + _name
                            + " detected pollForEvents error.  This will disable polling on this factory, which may be hiding bugs with factory cleanup");
                    _shouldPoll = false;
                }
            }
        }
   }

   public void lock()
   {
       _cdsinterface.lock(this);
   }

   public void unlock()
   {
       _cdsinterface.unlock(this);
   }

   public void waitForNextEvent(int waitms)
   {
       _cdsinterface.waitForNextEvent(this, waitms);
   }

   public void waitForNextEvent()
   {
       _cdsinterface.waitForNextEvent(this);
   }

   /**
    * Returns the argument unchanged; no per-CDS reference is taken.
    */
   public com.rallazo.ccapi.cds.CDS getReference(com.rallazo.ccapi.cds.CDS cds)
   {
       return cds;
   }
   public String getName()
   {
       return this._name;
   }
}
