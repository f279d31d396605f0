/*
 * Runs one background thread that calls pollForEvents on each registered CDSFactory about once a
 * second. Factories are held through weak references tied to a reference queue, so a factory that
 * nothing else refers to is collected and dropped from the list on the next poll. GetMonitor
 * creates a single static instance on demand. Reset, and the end of the run loop, mark that
 * instance stale so the next registration starts a fresh monitor and thread. The thread ends when
 * unregistration empties the list, or when the list stays empty for ZeroListTimeout.
 */
package pdc.cds;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import pdc.utils.PDCEnv;
import pdc.utils.runstats.DebugStatManager;
import pdc.utils.runstats.TimeStatistics;

/**
* The purpose of this class is to periodically poll CDSFactories
* and clean up unused CDSFactories. <br><br>
*
* 
*
*/
public class CDSFactoryMonitor implements Runnable
{
  /**
   * Holds WeakReference entries; every access is synchronized on the list.
   */
  protected LinkedList _factoryList = new LinkedList();
  protected ReferenceQueue _refqueue = new ReferenceQueue();

  protected volatile boolean _run = false;
  protected int _delayTime = 1000;		//Poll interval
  // in milliseconds
  protected Thread _thread = null;

  /**
   * Start time of the current empty-list period, or -1 while the list has factories.
   */
  protected long _zeroListTime = -1;
  protected final static long ZeroListTimeout = 300000;	//If the factory list is
  // empty for 5 mins quit.

  protected TimeStatistics _tstat = null;

  protected static CDSFactoryMonitor _Monitor = null;
  static volatile boolean _Reset = false;

  /**
   * Builds a new monitor, with its own thread, when none exists or the previous one was reset or
   * has finished. Synchronized, so threads registering at once share one new monitor.
   */
  public static synchronized CDSFactoryMonitor GetMonitor()
  {
     if( ( _Monitor == null) || _Reset)
        {
           _Monitor = new CDSFactoryMonitor( "CDSFactoryMonitor");
           _Reset = false;
        }
     return _Monitor;
  }
  public static void RegisterFactory( CDSFactory factory)
  {
     GetMonitor().registerFactory( factory);
  }
  public static void UnregisterFactory( CDSFactory factory)
  {
     if( _Monitor != null) // presumably the monitor is still running
        {
           _Monitor.unRegisterFactory( factory);
        }
     // else do nothing, stop was called
  }
  public static void CloseMonitor()
  {
     if( _Monitor != null)
        {
           System.out.println( "CDSFactoryMonitor. Closing monitor ");
           _Monitor.close();
           _Monitor = null;
        }
  }
  /**
   * Compares by identity and removes at most one entry. Emptying the list this way stops the
   * monitor at once instead of waiting for the empty-list timeout.
   */
  public void unRegisterFactory( CDSFactory factory)
  {
     synchronized( _factoryList)
        {
           Iterator i = _factoryList.iterator();
           boolean done = false;
           while( ( i.hasNext()) && ( !done))
              {
                 Reference r = (Reference)i.next();
                 if( r.get() == factory)
                    {
                       System.out.println( "CDSFactoryMonitor.unRegister " + factory.getName());
                       done = true;
                       int oldsize = _factoryList.size();
                       i.remove();
                       int newsize = _factoryList.size();
                       System.out.println( "CDSFactoryMonitor - oldcount=" + oldsize
                                           + ", newcount=" + newsize);
                    }
              }
           if( _factoryList.size() == 0)
              {
                 Reset();
                 close();
              }
        }
  }
  public void registerFactory( CDSFactory factory)
  {
     synchronized( _factoryList)
        {
           // Weak so that registering does not keep the factory alive; the queue reports the
           // reference once the factory is collected.
           WeakReference wr = new WeakReference( factory, _refqueue);
           _factoryList.add( wr);
        }
  }
  /**
   * Contructor for CDSFactoryMonitor.
   */
  public CDSFactoryMonitor( String threadname)
  {
     // The thread starts polling inside the constructor, before GetMonitor has stored the
     // instance.
     _thread = new Thread( this, threadname);
     _run = true;
     _thread.start();
     if( PDCEnv.getProperty( "pdc.var.EnableClientDebug").equals( "true"))
        {
           _tstat = new TimeStatistics( "CDSFactoryMonitor poll", 100, null, true);
        }
  }
  /**
   * @see java.lang.Runnable#run()
   */
  public void run()
  {
     // Keeps a fixed period by subtracting the poll's own time from the delay: a 300 ms poll is
     // followed by a 700 ms sleep, and a poll of 1000 ms or more by none. close only clears _run,
     // so the thread ends after its current poll and sleep.
     while( _run)
        {
           long ts = System.currentTimeMillis();
           pollFactories();
           long te = System.currentTimeMillis() - ts;
           long td = _delayTime - te;
           if( td > 0)
              {
                 try
                    {
                       Thread.sleep( td);
                    }
                 catch( Exception e)
                    {
                    }
              }
        }
     System.out.println( "CDSFactoryMonitor finished");
     // Makes GetMonitor replace this monitor once its loop has ended, unless a newer monitor has
     // already taken its place.
     synchronized( CDSFactoryMonitor.class)
        {
           if( _Monitor == this)
              {
                 _Reset = true;
              }
        }
  }
  /**
   * Clearing _Monitor means UnregisterFactory calls made afterwards do nothing, and the next
   * GetMonitor builds a new instance.
   */
  public static void Reset()
  {
     _Reset = true;
     CDSFactoryMonitor m = _Monitor;
     _Monitor = null;
     if( m != null)
        {
           m.close();
        }
  }
  public void close()
  {
     if( _run)
        {
           _run = false;
           // terminate monitor
           if( _tstat != null)
              {
                 DebugStatManager.CancelDebugStats( _tstat);
                 _tstat = null;
              }
        }
  }
  /**
   * Works in two phases. Under the lock it drops collected references and counts the factories. It
   * then fetches each factory by index under the lock and polls it outside, so a slow poll does
   * not block registration.
   */
  private void pollFactories()
  {
     long tstart = System.currentTimeMillis();
     CDSFactory factory = null;
     int nfact = -1;
     Reference tref = null;
     String fname = null;
     synchronized( _factoryList) 
        {
           // it is possible for some of the factories to be garbage
           // collected,
           // clear them from the list
           tref = _refqueue.poll();
           while( tref != null)
              {
                 boolean rv = _factoryList.remove( tref);
                 if( rv)
                    {
                       System.out.println( "*** removed unused factory ***");
                    }
                 tref = _refqueue.poll();
              }
           nfact = _factoryList.size();
           if( nfact == 0)
              {
                 // The first empty poll records the time. The monitor stops only if the list is
                 // still empty 300000 ms later, and any non-empty poll restarts that wait.
                 if( _zeroListTime == -1)
                    {
                       _zeroListTime = tstart;
                    }
                 else
                    {
                       if( ( tstart - _zeroListTime) >= ZeroListTimeout)
                          {
                             System.out.println( "CDSFactoryMonitor.pollFactories found zero-length factory list");
                             Reset();
                             close();
                          }
                    }
              }
           else
              {
                 if( _zeroListTime != -1)
                    {
                       _zeroListTime = -1;
                    }
              }
        }
     for( int i = 0; i < nfact; ++i)
        {
           factory = null;
           fname = null;
           try
              {
                 Reference ref = null;
                 synchronized( _factoryList) 
                    {
                       if( i < _factoryList.size()) // the list may have shrunk since it was counted
                          {
                             ref = (Reference)_factoryList.get( i);
                             factory = (CDSFactory)ref.get();
                          }
                    }
                 if( factory != null)
                    {
                       fname = factory.getName();
                       if( factory.getPollForEvents())
                          {
                             factory.pollForEvents();
                          }
                    }
              }
           catch( Exception e)
              {
                 System.out.println( "CDSFactoryMonitor.pollFactories caught exception ["
                                     + e.getMessage() + "] for factoryname=" + fname);
              }
        }
     if( _tstat != null)
        {
           _tstat.addStat( null, tstart, 0);
        }
  }
}
