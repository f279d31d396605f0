/*
 * A single shared manager holds a weak-keyed set of DebugStatistics objects and, on its own
 * thread, asks each one every five minutes whether to report, then has it calculate and print to
 * System.out. The thread starts on the first registration and is let go once cancellation empties
 * the set. Registration and cancellation are synchronized, and the poll copies the set under the
 * same lock, so reports run without holding it.
 */
package pdc.utils.runstats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class DebugStatManager implements Runnable {

	static public DebugStatManager _Mgr=new DebugStatManager();
	static protected final int _DelayMS=5*60*1000;
	
	static public void RegisterDebugStats(DebugStatistics ds ) { _Mgr.registerDebugStats(ds); }
	static public void CancelDebugStats(DebugStatistics ds ) { _Mgr.cancelDebugStats(ds); }
	
	protected volatile Thread _thread=null;
	protected volatile boolean _shouldRun=false;
	/**
	 * Weak keys let an instance that nothing else references drop out without being cancelled; the
	 * values are unused.
	 */
	protected WeakHashMap _statlist=null;
	
	public synchronized void registerDebugStats(DebugStatistics ds ) {
		if(_statlist==null) {
			_statlist=new WeakHashMap();
		}
		_statlist.put(ds,null);
		if(_thread == null) {
			_shouldRun=true;
			_thread=new Thread(this,this.getClass().getName());
			_thread.start();
		}		
	}
	public synchronized void cancelDebugStats(DebugStatistics ds ) {
		if(_statlist != null) {
			_statlist.remove(ds);
			if(_statlist.size() == 0) {
				cleanup();
			}
		}
	}
	/**
	 * Not synchronized itself; called from cancelDebugStats it runs under the lock, and nulling
	 * _thread lets the next registration start a fresh thread.
	 */
	public void cleanup() {
		if(_thread != null) { 
			_shouldRun=false;
			_statlist=null;
			_thread=null;
		}
	}

	public void run() {
		ArrayList al=null;
		System.out.println("Starting DebugStatManager");
		// A thread that cleanup() let go stops even when a later registration has set the flag
		// again for the thread it started.
		while(_shouldRun && _thread == Thread.currentThread()) {
			try {
				long wstart=System.currentTimeMillis();
				// Sleeping in 5 s steps up to _DelayMS (300000 ms) means cleanup() is noticed
				// within about five seconds.
				while(_shouldRun && (System.currentTimeMillis() - wstart) < _DelayMS ) {
					Thread.sleep(5000);
				}
			}
			catch(InterruptedException e) {}
		    
			try {
				if(_shouldRun && _thread == Thread.currentThread()) {
					synchronized(this) {
						// copy the weakhashmap keys so the reports are run outside the lock
						al = new ArrayList( _statlist.keySet() );
					}

					WeakReference wr=null;
					DebugStatistics ds=null;
					for(int i = 0, cnt=al.size(); i < cnt; i++) {
						try {
						    ds = (DebugStatistics) al.get(i);
					            if(ds!=null && ds.checkReport()) {
							    ds.calculate();
							    ds.printReport(System.out);
						    }
						}
						catch(Exception e) {
                                                    // One failing instance is logged and skipped so the
                                                    // others still report.
                                                    String n = ds==null ? "null" : ds.getName();
                                                    System.out.println( "Caught exception polling "+n+": "+e );
                                                    e.printStackTrace();
						}
					}
				}
			}
			catch(ThreadDeath td) { cleanup(); throw td; }
		}
		System.out.println("Exiting DebugStatManager");
	}
}
