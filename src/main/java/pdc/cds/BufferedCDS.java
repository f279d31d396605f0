/*
 * Keeps a local window of resource specs and their property values around some offset, answering
 * reads from that window and falling back to the superclass, or fetching a fresh batch through
 * _cdsinterface.getBatchedResources, when the window does not cover a request. Writes update the
 * cached copy when the resource is in the window and are then passed on to the superclass. Server
 * callbacks (handleStructUpdate, handleDataUpdate, handleOrderMethod) adjust counts and the
 * window, then fan out to client handlers held through clientEventManager. Reads that may reload
 * take the _cdsinterface monitor before _lock. Locally made adds and removes are recorded as
 * pending so that the matching server structure event is not counted a second time.
 */
package pdc.cds;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import pdc.utils.NumHash;
import pdc.utils.PDCEnv;
import pdc.utils.runstats.DebugStatManager;
import pdc.utils.runstats.DebugStatistics;

public class BufferedCDS extends CDS
{
	/**
	 * Event ids understood by serverEventManager.getHandlerKey and getHandlerObject; any other
	 * value yields key 0 or a null handler.
	 */
	public static final int StructureHandlerID=0;
	public static final int OrderHandlerID=1;
	public static final int DataHandlerID=2;

	/**
	 * Set of every known spec as Long, null until setSpecList runs; while non-null, local and
	 * server adds and removes keep it in step, and sendPseudoStructureEvents diffs against it.
	 */
	private HashSet _allResourceSpecs = null;
	
	/**
	 * Guards all cache, property and registration state below; the methods that can reload nest it
	 * inside the _cdsinterface monitor, in that order.
	 */
	Object _lock = new Object();

	/**
	 * Two views of the same Property objects: by name here, by offset in _propList; a Property is
	 * created with offset _propList.size(), so its list index equals its offset.
	 */
	Hashtable _propHash = new Hashtable();
	Vector _propList = new Vector();

	/**
	 * Total resource count across the whole data set, not the window size; it moves on local adds
	 * and removes and on server structure events.
	 */
	long _resourceCount = 0;
	/**
	 * Built by setResourceName; maps each value of the key property, as a string, to i+1 for
	 * position i.
	 */
	Hashtable _keyNameHash = null;
	String _keyName = null;
	/**
	 * The cached window: entry i is the spec at offset _cacheStart+i, and _cacheCount is its
	 * length (0 when null). _desiredCacheCount is the batch size asked for on reload; zero turns
	 * caching off so getters go straight to the superclass.
	 */
	long[] _resourceSpecs = null;
	long _cacheStart = 0;
	int  _cacheCount = 0;
	int  _desiredCacheCount = 0;

	/**
	 * Maps a spec to its index in _resourceSpecs and the parallel property value arrays; rebuilt
	 * whenever setResourceSpecs replaces the window.
	 */
	NumHash _keyHash = new NumHash();

	/**
	 * Name given to the constructor, returned by getStringConfiguration and shown in the
	 * statistics report name.
	 */
	String _cdsconfig = null;
	
	/**
	 * Specs changed locally whose server structure event has not yet arrived; handleStructUpdate
	 * removes a spec from its set and skips the count change it would otherwise make.
	 */
	HashSet _pendingRemoveSet = new HashSet();
	HashSet _pendingAddSet = new HashSet();

	/**
	 * True only when _cacheStat was created, and every statistics call is guarded by it because
	 * _cacheStat stays null otherwise.
	 */
	boolean _trackstat = false;

	/**
	 * One client handler's data-change registration: the handler, the property names it wants and
	 * the specs it wants, where each of the last two can instead be flagged as all.
	 */
	class clientDataEvent
	{
		/**
		 * Held weakly so the registration does not keep the handler alive; clientEventManager
		 * drops the entry once getHandler returns null.
		 */
		private WeakReference _methodHandler = null;
		private HashSet _propname = null;
		private HashSet _resourceSpecs = null;
		/**
		 * Once either flag is set, later specific additions of that kind are ignored until a
		 * null-argument removeRegistration clears it.
		 */
		private boolean _regallspec = false;
		private boolean _regallprop = false;

		/**
		 * The first registration for a handler; later ones for the same handler are merged through
		 * addRegistration.
		 */
		public clientDataEvent(
				com.rallazo.ccapi.cds.CDS  methodRegistrationParameters,
				com.rallazo.ccapi.cds.CDSMethodHandler methodHandler,
				long[] resourceSpecs)
		{
			_methodHandler = new WeakReference(methodHandler);
			addProperty(methodRegistrationParameters);
			addResourceSpecs(resourceSpecs);
		}

		/**
		 * Collects the "PropertyName" string of each resource in the parameter CDS, e.g. two
		 * resources holding "a" and "b" give {a, b}; a null CDS means all properties and drops the
		 * named set. Whenever _regallprop is false after this, _propname is non-null.
		 */
		private void addProperty(com.rallazo.ccapi.cds.CDS  methodRegistrationParameters)
		{
			if (!_regallprop)
			{
				if (methodRegistrationParameters != null)
				{
					// The resource count is narrowed to int before use as loop bound and set
					// capacity.
					int nres = (int)methodRegistrationParameters.getResourceCount();
					if (_propname == null)
						_propname = new HashSet(nres);

					for (int ires=0; ires<nres; ires++)
					{
						long rs = methodRegistrationParameters.getResourceSpec(ires);
						_propname.add(methodRegistrationParameters.getStringValue(
								"PropertyName",rs));
					}
				}
				else
				{
					_regallprop = true;
					_propname = null;
				}
			}
		}

		/**
		 * Specs are boxed to Long so the HashSet compares them by value; a null array switches to
		 * all specs and discards the named set.
		 */
		private void addResourceSpecs(long[] resourceSpecs)
		{
			if (!_regallspec)
			{
				if (resourceSpecs == null)
				{
					_regallspec = true;
					_resourceSpecs = null;
				}
				else
				{
					if (_resourceSpecs == null)
					{
						_resourceSpecs = new HashSet(resourceSpecs.length);
					}

					for (int i=0, c=resourceSpecs.length;i<c;i++)
					{
						_resourceSpecs.add(new Long(resourceSpecs[i]));
					}
				}
			}
		}

		//may return null once the handler has been collected
		public com.rallazo.ccapi.cds.CDSMethodHandler getHandler()
		{
			com.rallazo.ccapi.cds.CDSMethodHandler rval = null;
			if (_methodHandler != null)
			{
				rval = (com.rallazo.ccapi.cds.CDSMethodHandler)_methodHandler.get();
			}
			return rval;
		}

		/**
		 * Passes an event to the handler only if the entry is not empty, the handler is still
		 * reachable, the event's property is wanted and at least one wanted spec remains after
		 * filtering.
		 */
		public void handleNotifyDataMethod(
				com.rallazo.ccapi.cds.CDS cds,
				com.rallazo.ccapi.cds.CDS parameters,
				long[] resourceSpecs,
				int count)
		{
			com.rallazo.ccapi.cds.CDSMethodHandler h = getHandler();
			if (!isEmpty() && h != null)
			{
				// Only the event's first property name is checked, so an event carrying several
				// properties is matched on property 0 alone.
				String pn = cds.getPropertyName(0);

				if (_regallprop || _propname.contains(pn))
				{
					if (_regallspec)
					{
						h.notifyMethod(cds,parameters,resourceSpecs,count);
					}
					else
					{
						//pass on only the registered specs
						ArrayList al = new ArrayList();
						int i;
						// Only the first count entries are examined. With registered specs {5, 7}
						// and event specs [3, 5, 7, 9], count 4, the handler gets [5, 7] with
						// count 2; if none match it is not called.
						for ( i = 0; i < count; i++)
						{
							Long trs = new Long(resourceSpecs[i]);
							if (_resourceSpecs.contains(trs))
							{
								al.add(trs);
							}
						}
						int newcount = al.size();

						if (newcount > 0)
						{
							long[] newspec = new long[newcount];
							for (i=0;i<newcount;i++)
							{
								newspec[i] = ((Long)al.get(i)).longValue();
							}
							h.notifyMethod(cds,parameters,newspec,newcount);
						}
					}
				}
			}
		}

		/**
		 * Emptiness depends on specs only: an entry with property names but no spec set and no
		 * all-specs flag is empty, and the manager drops it.
		 */
		public boolean isEmpty()
		{
			return !_regallspec && (_resourceSpecs == null);
		}

		/**
		 * Merges another registration into this entry with the same rules as the constructor.
		 */
		public void addRegistration(
				com.rallazo.ccapi.cds.CDS  methodRegistrationParameters,
				long[] resourceSpecs)
		{
			addProperty(methodRegistrationParameters);
			addResourceSpecs(resourceSpecs);
		}

		public void removeRegistration(
				com.rallazo.ccapi.cds.CDS  methodRegistrationParameters,
				long[] resourceSpecs)
		{
			// A null parameter CDS clears all property registrations, including the all-properties
			// flag, and leaves an empty named set.
			if (methodRegistrationParameters == null)
			{
				_regallprop = false;
				_propname = new HashSet();
			}
			else
			{
				// While registered for all properties, named removals have no effect.
				if (!_regallprop)
				{
					long nrs = methodRegistrationParameters.getResourceCount();

					// The name of the parameter CDS's first property is used as the column holding
					// the names to remove, whereas addProperty reads a fixed "PropertyName"
					// column.
					String cname = methodRegistrationParameters.
								getPropertyName(0);
					String pname = null;

					for (long irs=0;irs<nrs;irs++)
					{
						long rs = methodRegistrationParameters.getResourceSpec(irs);
						pname = methodRegistrationParameters.getStringValue(cname,rs);

						_propname.remove(pname);
					}
				}
			}

			// A null spec array clears every spec registration. With no remaining spec set, the
			// entry becomes empty. Like adds, specific specs are ignored while registered for all.
			if (resourceSpecs == null)
			{
				_regallspec = false;
				_resourceSpecs = null;
			}
			else
			if (!_regallspec)
			{
				for (int i=0;i<resourceSpecs.length;i++)
				{
					_resourceSpecs.remove(new Long(resourceSpecs[i]));
				}
			}
		}
	}

	/**
	 * Holds client registrations in three WeakHashMaps keyed by handler, so entries go away when
	 * handlers are collected. Structure and order maps store null values and only their keys
	 * matter; the data map's clientDataEvent value refers to its handler only weakly and so does
	 * not keep its own key alive.
	 */
	class clientEventManager
	{
		private WeakHashMap _structReg = new WeakHashMap();
		private WeakHashMap _dataReg = new WeakHashMap();
		private WeakHashMap _orderReg = new WeakHashMap();
		/**
		 * Union of spec registrations computed by the last getRegistrationCount, or null when some
		 * client asked for all specs.
		 */
		private long[] _dataSpecReg = null;

		/**
		 * Method names other than the three handled here are ignored without error.
		 */
		public void addHandler(
				String methodName,
				com.rallazo.ccapi.cds.CDS  methodRegistrationParameters,
				com.rallazo.ccapi.cds.CDSMethodHandler methodHandler,
				long[] resourceSpecs)
		{
			//structure and order handlers are kept apart from data handlers
			if (methodName.equals("EventStructureChange"))
			{
				/*
				this is special, because we can register for structure events without
				any properties or resourcespecs.. It is a client responsibility to detect
				and handle "missing" values...
				*/
				_structReg.put(methodHandler, null);
			}
			else
			if (methodName.equals("EventPropertyValueChange"))
			{
				// A handler already registered for data events has the new properties and specs
				// merged into its existing entry.
				clientDataEvent ev = (clientDataEvent)_dataReg.get(methodHandler);
				if (ev == null)
				{
					ev = new clientDataEvent(
						methodRegistrationParameters, methodHandler, resourceSpecs);
					_dataReg.put(methodHandler, ev);
				}
				else
				{
					ev.addRegistration(methodRegistrationParameters,
							resourceSpecs);
				}
				// Every data registration is also passed on to the server side; a null spec array
				// there switches the server registration to all specs.
				_serverEvMgr.registerSpecs(resourceSpecs, false);
			}
			else
			if (methodName.equals("EventOrderChange"))
			{
				_orderReg.put(methodHandler, null);
			}
		}

		//handle event registration specific to method name
		public void removeHandler(
				String methodName,
				com.rallazo.ccapi.cds.CDS  methodRegistrationParameters,
				com.rallazo.ccapi.cds.CDSMethodHandler methodHandler,
				long[] resourceSpecs)
		{
			if (methodName.equals("EventStructureChange"))
			{
				_structReg.remove(methodHandler);
			}
			else
			if (methodName.equals("EventPropertyValueChange"))
			{
				clientDataEvent ev = (clientDataEvent)_dataReg.get(methodHandler);
				if (ev != null)
				{
					ev.removeRegistration(methodRegistrationParameters,
							resourceSpecs);
				
					// An entry with no specs left is dropped so it no longer receives events.
					if (ev.isEmpty())
						_dataReg.remove(methodHandler);
				}
			}
			else
			if (methodName.equals("EventOrderChange"))
			{
				_orderReg.remove(methodHandler);
				System.out.println("adding OrderChange event for handler: " + methodHandler.hashCode());
			}
		}

		/**
		 * Calls every registered structure handler with the event unchanged; no filtering by
		 * property or spec takes place for structure events.
		 */
		public void handleNotifyStructMethod(
					com.rallazo.ccapi.cds.CDS  cds,
					com.rallazo.ccapi.cds.CDS  parameters,
					long[]  resourceSpecs,
					int     count )
		{
			Set keyset = _structReg.keySet();
			Iterator i = keyset.iterator();
			com.rallazo.ccapi.cds.CDSMethodHandler h = null;
			while (i.hasNext())
			{
				h = (com.rallazo.ccapi.cds.CDSMethodHandler)i.next();
				// A null key can only come from registering a null handler; it is removed through
				// the iterator so the loop can go on.
				if (h != null)
				{
					h.notifyMethod(cds,parameters, resourceSpecs,count);
				}
				else
				{
					System.out.println("BufferedCDS$clientEventManager.handleNotifyStructMethod contained null method handler");
					i.remove();
				}
			}
		}

		/**
		 * Lets each data entry filter the event itself, and removes entries whose handler has been
		 * collected, or null entries, through the values-view iterator.
		 */
		public void handleNotifyDataMethod(
					com.rallazo.ccapi.cds.CDS  cds,
					com.rallazo.ccapi.cds.CDS  parameters,
					long[]  resourceSpecs,
					int     count )
		{
			Collection vals = _dataReg.values();
			Iterator i = vals.iterator();
			clientDataEvent client = null;
			com.rallazo.ccapi.cds.CDSMethodHandler h = null;
			while (i.hasNext())
			{
				client = (clientDataEvent)i.next();
				if (client != null)
				{
					h = client.getHandler();
					if (h == null)
					{
						i.remove();
					}
					else
					{
						client.handleNotifyDataMethod(cds,parameters,resourceSpecs,count);
					}
				}
				else
				{
					//clientDataEvent could be null !
					i.remove();
				}
			}
		}

		/**
		 * Order events carry no data, so every handler is called with null CDS, null parameters,
		 * null specs and count 0.
		 */
		public void handleNotifyOrderMethod()
		{
			Set keyset = _orderReg.keySet();
			Iterator i = keyset.iterator();
			com.rallazo.ccapi.cds.CDSMethodHandler h = null;
			while (i.hasNext())
			{
				h = (com.rallazo.ccapi.cds.CDSMethodHandler)i.next();
				if (h != null)
					h.notifyMethod(null, null, null, 0);
				else
				{
					System.out.println("BufferedCDS$clientEventManager.handleNotifyOrderMethod contained null method handler");
					i.remove();
				}
			}
		}

		/**
		 * Returns -1 when any client registered for all specs, otherwise the number of
		 * distinct specs across all clients. As a side effect it refreshes the array returned by
		 * getRegistrationSpecs, so call this first.
		 */
		public int getRegistrationCount()
		{
			boolean done = false;
			HashSet s = new HashSet();
			Collection c = _dataReg.values();
			Iterator i = c.iterator();
			// Stops at the first client registered for all specs, since the answer is then -1
			// regardless of the rest. Otherwise specs are unioned: clients with {1, 2} and {2, 3}
			// give {1, 2, 3} and a count of 3.
			while (i.hasNext() && !done)
			{
				clientDataEvent ev = (clientDataEvent)i.next();
				if (ev._regallspec)
				{
					done = true;
					_dataSpecReg = null;
				}
				else
					s.addAll(ev._resourceSpecs);
			}

			int rval = 0;
			if (!done)
			{
				_dataSpecReg = new long[s.size()];
				int ispec = 0;
				for (i = s.iterator(); i.hasNext(); )
				{
					_dataSpecReg[ispec++] = ((Long)i.next()).longValue();
				}
				rval = _dataSpecReg.length;
			}
			else
			{
				rval = -1;
			}
			return rval;
		}

		/**
		 * Returns the array held by the manager as computed by the last getRegistrationCount, not
		 * a fresh copy.
		 */
		public long[] getRegistrationSpecs()
		{
			return _dataSpecReg;
		}
	}

	private clientEventManager _clientEvMgr = new clientEventManager();

	/**
	 * Tracks which specs this object asked the interface to send data events for, and holds the
	 * BufferedCDSMethodHandler whose keys identify the server callbacks. setHandler must run
	 * before registerSpecs with notifyOnly false, getHandlerKey or getHandlerObject, since all
	 * three dereference _handler.
	 */
	class serverEventManager
	{
		private BufferedCDSMethodHandler _handler = null;
		private HashSet _specs = null;
		private boolean _registerall = false;

		public void setHandler(BufferedCDSMethodHandler handler)
		{
			_handler = handler;
		}

		/**
		 * Merges specs into the recorded set, or switches to all specs on null. Once all specs are
		 * registered, every later call does nothing, including the interface call. With notifyOnly
		 * true the specs are only recorded, as setResourceSpecs does for each new window.
		 */
		public void registerSpecs(long[] resourceSpecs, boolean notifyOnly)
		{
			if (!_registerall)
			{
				int count = 0;
				if (resourceSpecs != null)
				{
					count = resourceSpecs.length;
					if (_specs == null)
						_specs = new HashSet(count);

					for (int i=0;i<count;i++)
					{
						_specs.add(new Long(resourceSpecs[i]));
					}
				}
				else
				{
					_registerall = true;
					_specs = null;
				}
				// The count sent is the array length, or 0 when registering for all specs with a
				// null array.
				if (!notifyOnly)
					_cdsinterface.registerMethodHandler(
						BufferedCDS.this,
						"EventPropertyValueChange",
						null, /* method registration parameters*/
						_handler.getDataKey(),
						resourceSpecs,
						count);
			}
		}

		public long getHandlerKey(int eventid)
		{
			long key = 0;

			switch (eventid)
			{
				case StructureHandlerID :
						key = _handler.getStructureKey();
					break;
				case OrderHandlerID :
						key = _handler.getOrderKey();
					break;
				case DataHandlerID:
						key = _handler.getDataKey();
					break;
			}
			return key;
		}

		/**
		 * Builds a fresh array in HashSet iteration order; null means either nothing recorded yet
		 * or registration for all specs.
		 */
		public long[] getDataSpecs()
		{
			long[] rval = null;
			Long t = null;
			if (_specs != null)
			{
				int irs = 0;
				rval = new long[_specs.size()];
				for (Iterator i = _specs.iterator(); i.hasNext(); )
				{
					t = (Long)i.next();
					rval[irs++] = t.longValue();
				}
			}
			return rval;
		}

		public com.rallazo.ccapi.cds.CDSMethodHandler getHandlerObject(int handlerID)
		{
			com.rallazo.ccapi.cds.CDSMethodHandler h = null;
			switch (handlerID)
			{
				case StructureHandlerID:
						h = _handler.getStructureHandler();
						break;
				case OrderHandlerID:
						h = _handler.getOrderHandler();
						break;
				case DataHandlerID:
						h = _handler.getDataHandler();
						break;
			}
			return h;
		}
	}

	private serverEventManager _serverEvMgr = new serverEventManager();

	/**
	 * Collects per-period counters while client debugging is on. calculate copies the running
	 * counters into the r-prefixed fields and resets them, so printReport always shows the last
	 * completed period: start is that period's start time and end is the time of printing.
	 */
	class cacheStatistics
		implements DebugStatistics
	{
		int _cachehit = 0;
		int _cachemiss = 0;
		int _bulkhit = 0;
		int _bulkmiss = 0;
		int _order = 0;
		int _reload = 0;
		long _start = System.currentTimeMillis();
		int _rcachehit;
		int _rcachemiss;
		int _rbulkhit;
		int _rbulkmiss;
		long _rstart;
		int _rorder;
		int _rreload;

		public cacheStatistics()
		{
			// Registration with DebugStatManager happens on construction, so each BufferedCDS with
			// debugging on appears in the reports.
			DebugStatManager.RegisterDebugStats(this);
		}

		public void calculate()
		{
			_rstart = _start;
			_rcachemiss = _cachemiss;
			_rcachehit = _cachehit;
			_rbulkhit = _bulkhit;
			_rbulkmiss = _bulkmiss;
			_rorder = _order;
			_rreload = _reload;

			_start = System.currentTimeMillis();
			_cachehit = 0;
			_cachemiss = 0;
			_bulkhit = 0;
			_bulkmiss = 0;
			_order = 0;
			_reload = 0;
		}

		public void printReport(PrintStream out)
		{
			out.print("<DebugReport name=\"");
			out.print(getName());
			out.print("\" hit=\"");
			out.print(_rcachehit);
			out.print("\" miss=\"");
			out.print(_rcachemiss);
			out.print("\" bulkhit=\"");
			out.print(_rbulkhit);
			out.print("\" bulkmiss=\"");
			out.print(_rbulkmiss);
			out.print("\" order=\"");
			out.print(_rorder);
			out.print("\" reload=\"");
			out.print(_rreload);
			out.print("\" start=\"");
			out.print(_rstart);
			out.print("\" end=\"");
			out.print(System.currentTimeMillis());
			out.println("\"/>");
		}

		public String getName()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("BCDS Cache [");
			sb.append(_cdsconfig);
			sb.append("]");
			return sb.toString();
		}

		public void cacheHit()
		{
			_cachehit++;
		}

		public void cacheMiss()
		{
			_cachemiss++;
		}

		public void bulkHit()
		{
			_bulkhit++;
		}

		public void bulkMiss()
		{
			_bulkmiss++;
		}

		public void order()
		{
			_order++;
		}

		public void reload()
		{
			_reload++;
		}

		/**
		 * A period with only reloads does not count as reportable, since _reload is not tested.
		 */
		public boolean checkReport()
		{
			return _bulkhit > 0 || _bulkmiss > 0 ||
				_cachehit > 0 || _cachemiss > 0 || _order > 0;
		}
	}

	private cacheStatistics _cacheStat = null;

	/**
	 * Statistics are created only when the environment property equals "true"; otherwise
	 * _trackstat stays false and _cacheStat null.
	 */
	public BufferedCDS(long cds, cdsinterface cdsint, com.rallazo.ccapi.cds.CDSFactory fact,
			String name)
	{
		super(cds,cdsint,fact);
		_cdsconfig = name;
		if (PDCEnv.getProperty("pdc.var.EnableClientDebug").equals("true"))
		{
			_cacheStat = new cacheStatistics();
			_trackstat = true;
		}
	}

	/**
	 * Must be called before any reload or data registration, because those read the data handler
	 * key from this handler.
	 */
	public void setEventHandler(BufferedCDSMethodHandler handler)
	{
		synchronized (_lock)
		{
			_serverEvMgr.setHandler(handler);
		}
	}

	public long getHandlerKey(int eventID)
	{
		long handlerKey = 0;

		synchronized (_lock)
		{
			handlerKey = _serverEvMgr.getHandlerKey(eventID);
		}
		return handlerKey;
	}

	/**
	 * Returns the specs recorded on the server side as a fresh array, or null when none are
	 * recorded or all specs are registered.
	 */
	long[] getDataEventRegistrationInfo()
	{
		long[] dataSpecs;

		synchronized (_lock)
		{
			dataSpecs = _serverEvMgr.getDataSpecs();
		}
		return dataSpecs;
	}

	public void setResourceCount(long count)
	{
		synchronized (_lock)
		{
			_resourceCount = count;
		}
	}

	protected long getCacheStart() { return _cacheStart; }

	protected int getDesiredCacheCount() { return _desiredCacheCount; }

	/**
	 * Looks up each spec in the window and packs the offsets found into ofs, returning how many
	 * were found. Missing specs are skipped, so ofs lines up with resourceSpecs only when the
	 * result equals the length: for specs [10, 11, 12] with 11 not cached, ofs starts [0, 2] and
	 * the result is 2.
	 */
	private int testOffsets(long[] resourceSpecs, int[] ofs)
	{
		int rval = 0;
		int i=0;
		Integer tofs = null;

		// The loop runs over the whole array length, not a caller's count, so callers compare the
		// result against their own count.
		for (i=0;i<resourceSpecs.length;i++)
		{
			tofs = (Integer)_keyHash.get(resourceSpecs[i]);

			if (tofs != null)
				ofs[rval++] = tofs.intValue();
		}

		return rval;
	}

	/**
	 * Returns the index of a spec in the window, or -1; it never reloads.
	 */
	private int testOffset(long rspec)
	{
		int r=-1;
		Integer i = (Integer)_keyHash.get(rspec);
		//returns NULL if not found
		if (i!=null)
		{
			r = i.intValue();
		}
		return r;
	}

	/**
	 * Like testOffset, but on a miss it reloads a batch centred on the spec and looks again,
	 * returning -1 if the spec is still absent. With an empty window the first lookup is skipped
	 * and a reload always happens.
	 */
	private int getOffset(long rspec)
	{
		Integer i=null;
		if (_cacheCount > 0)
		{
			i = (Integer)_keyHash.get(rspec);
		}

		//not cached: reload the cache around the spec
		if (i==null)
		{
			reloadCache(rspec,true,true);
			i = (Integer)_keyHash.get(rspec);
		}

		return i!=null ? i.intValue() : -1;
	}

	/**
	 * True when the spec is in the window, possibly after a reload centred on it.
	 */
	private boolean cacheVerify(long rspec)
	{
		return getOffset(rspec) >= 0;
	}

	public void setDesiredCache(int dc)
	{
		synchronized (_lock)
		{
			_desiredCacheCount = dc;
		}
	}

	/**
	 * Replaces the window wholesale, storing the array as given and rebuilding _keyHash so each
	 * spec maps to its array index. With specs [40, 41, 42] and start 10, offset 11 maps to index
	 * 1 and spec 41. A non-empty window is recorded on the server side notify-only.
	 */
	public void setResourceSpecs(long[] specs, long start)
	{
		synchronized (_lock)
		{
			_cacheStart = start;
			_cacheCount = specs==null ? 0 : specs.length;
			if (specs == null)
			{
				System.out.println("BufferedCDS.setResourceSpecs setting a " + 
					"NULL specs array for: " + 
					getStringConfiguration());
			}
			_resourceSpecs = specs;

			_keyHash.clear();
			for (int i=0,cnt=_cacheCount;i<cnt;i++)
			{
				_keyHash.put(_resourceSpecs[i], new Integer(i));
			}

			if (_cacheCount > 0)
			{
				_serverEvMgr.registerSpecs(specs,true);
			}
		}
	}
	
	/**
	 * Answers from the window only when the whole range fits: with _cacheStart 100 and _cacheCount
	 * 50, start 120 and count 20 ends at 140 and is copied from index 20, while start 140 and
	 * count 20 ends at 160 and goes wholly to the superclass. No partial copy is made; count 0
	 * returns before any lock is taken.
	 */
	public void getResourceSpecs(long[] resourceSpecs, long start, long count)
	{
		boolean doSuper = false;

		if (count == 0)
			return;

		synchronized (_lock)
		{
			//if caching has been suspended
			boolean checkCache=false;

			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
				if (_resourceSpecs == null)
				{
					if (_cacheCount > 0)
					{
						//assumes start+i+1 is a valid spec
						for (int i=0;i<count;i++)
							resourceSpecs[i]=start+i+1;
					}
					else
					{
						//reload cache using null specs
						reloadCache(_cacheStart, false, false);
						checkCache = true;
					}
				}
				else
					checkCache = true;

			if (checkCache)
			{
				if ((start >= _cacheStart) &&
					(start+count <= _cacheStart+_cacheCount))
				{
					int sofs = (int)(start-_cacheStart);
					System.arraycopy(_resourceSpecs,sofs,resourceSpecs,0,(int)count);
					if (_trackstat) _cacheStat.bulkHit();
				}
				else
					doSuper=true;
			}
		}

		if (doSuper)
		{
			if (_trackstat) _cacheStat.bulkMiss();
			// The superclass call runs after _lock is released.
			super.getResourceSpecs(resourceSpecs,start,count);
		}
	}
	
	/**
	 * Takes an offset, not a spec: inside the window the answer is _resourceSpecs[offset -
	 * _cacheStart], so with start 100, offset 105 reads index 5. Outside it a batch centred on the
	 * offset is fetched, and with caching off the superclass answers.
	 */
	public long getResourceSpec(long offset)
	{
		long spec = 0L;

		boolean doReload = false;
		boolean doSuper = false;

		synchronized (_lock)
		{
			//if caching has been suspended
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			if (_resourceSpecs == null)
			{
				if (_cacheCount > 0)
					spec = offset+1; //assumption!
				else
					doReload = true;
			}
			else
			if ((offset < _cacheStart) ||
				(offset >= _cacheStart+_cacheCount))
			{
				doReload = true;
			}
			else
			{
				spec = _resourceSpecs[(int)(offset-_cacheStart)];
				if (_trackstat) _cacheStat.cacheHit();
			}
		}

		// _lock is released and then taken again inside the _cdsinterface monitor so the nesting
		// order matches the other reloading paths; the reload runs even if another thread changed
		// the window in between.
		if (doReload)
		{
			//lock the interface before the cache
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					if (_trackstat) _cacheStat.cacheMiss();
					reloadCache(offset,false,true);
					// The index assumes the fetched window contains the offset.
					spec = _resourceSpecs[(int)(offset-_cacheStart)];
				}
			}
		}

		//if there was NO cache!
		if (doSuper)
		{
			spec = super.getResourceSpec(offset);
		}
		return spec;
	}

	/**
	 * Fetches _desiredCacheCount resources around target from the interface, passing the property
	 * types in _propList order, the data handler key and the currently registered data specs.
	 * target is a spec when isResourceSpec is true, otherwise an offset, and is centred when
	 * targetIsMidpoint is true. Does nothing when caching is off.
	 */
	private void reloadCache(
		long target, 
		boolean isResourceSpec, 
		boolean targetIsMidpoint)
	{
		//callers hold the interface lock

		if (_desiredCacheCount > 0)
		{
			int nprop=_propList.size();
			int[] ptype = new int[nprop];
			int iprop=0;

			for (iprop=0;iprop<nprop;iprop++)
			{
				Property tp = (Property)_propList.elementAt(iprop);
				ptype[iprop] = tp.getType();
			}

			long key=_serverEvMgr.getHandlerKey(DataHandlerID);
			long[] oldspecs = _serverEvMgr.getDataSpecs();

			//fetch a batch of _desiredCacheCount resources around the target
			BatchedResourceReturn br = _cdsinterface.getBatchedResources(
					BufferedCDS.this, key,
					ptype, target, _desiredCacheCount, oldspecs,
					isResourceSpec, targetIsMidpoint);

			if (_trackstat) _cacheStat.reload();

			long coffset = br.getStartOffset();
			long[] newspecs = br.getSpecs();

			// Installing the specs first sets _cacheCount, which the value setters below use as
			// their loop bound, so this must come before them.
			setResourceSpecs(newspecs, coffset);

			//iterate over values and set!
			for (iprop=0;iprop<nprop;iprop++)
			{
				// Type codes select the array type returned for each property: 0–3 int, 4, 8 and 9
				// long, 5 float, 6 double, 7 String; a property of any other type keeps its old
				// values.
				switch (((Property)_propList.elementAt(iprop)).getType())
				{
					case 0 :
					case 1 :
					case 2 :
					case 3 :
						setIntCacheValues(((int[])br.getValues(iprop)),iprop);
						break;
					case 4 :
					case 8 :
					case 9 :
						setLongCacheValues(((long[])br.getValues(iprop)),iprop);
						break;
					case 5 :
						setFloatCacheValues(((float[])br.getValues(iprop)),iprop);
						break;
					case 6 :
						setDoubleCacheValues(((double[])br.getValues(iprop)),iprop);
						break;
					case 7 :
						setStringCacheValues(((String[])br.getValues(iprop)),iprop);
						break;
				}
			}
		}
	}

	/**
	 * Wraps the first _cacheCount values and replaces the property's whole value array; entries
	 * past _cacheCount stay null. The other typed setters below follow the same rule.
	 */
	public void setIntCacheValues(int[] values, int iprop)
	{
		Value[] pvals = new Value[values.length];
		Property p = (Property)_propList.elementAt(iprop);
		for (int i=0;i<_cacheCount;i++)
		{
			pvals[i] = new NumberValue(values[i]);
		}
		p.setValues(pvals);
	}

	public void setLongCacheValues(long[] values, int iprop)
	{
		Value[] pvals = new Value[values.length];
		Property p = (Property)_propList.elementAt(iprop);
		for (int i=0;i<_cacheCount;i++)
		{
			pvals[i] = new NumberValue(values[i]);
		}
		p.setValues(pvals);
	}

	/**
	 * Floats go through the same NumberValue wrapper as the integer kinds, keyed by the property's
	 * position in _propList.
	 */
	public void setFloatCacheValues(float[] values, int iprop)
	{
		Value[] pvals = new Value[values.length];
		Property p = (Property)_propList.elementAt(iprop);
		for (int i=0;i<_cacheCount;i++)
		{
			pvals[i] = new NumberValue(values[i]);
		}
		p.setValues(pvals);
	}

	public void setDoubleCacheValues(double[] values, int iprop)
	{
		Value[] pvals = new Value[values.length];
		Property p = (Property)_propList.elementAt(iprop);
		for (int i=0;i<_cacheCount;i++)
		{
			pvals[i] = new NumberValue(values[i]);
		}
		p.setValues(pvals);
	}

	/**
	 * Strings are wrapped as StringValue, so later numeric reads depend on that value type's
	 * conversions.
	 */
	public void setStringCacheValues(String[] values, int iprop)
	{
		Value[] pvals = new Value[values.length];
		Property p = (Property)_propList.elementAt(iprop);
		for (int i=0;i<_cacheCount;i++)
		{
			pvals[i] = new StringValue(values[i]);
		}
		p.setValues(pvals);
	}

	/**
	 * A new name gets the next offset; for an existing name only the values are replaced, and the
	 * type passed in is ignored.
	 */
	public void addProperty(String name, Value[] values, int type)
	{
		synchronized (_lock)
		{
			Property p = (Property)_propHash.get(name);

			if (p == null)
			{
				p = new Property(name,values,_propList.size(),type);
				_propHash.put(name,p);
				_propList.add(p);
			}
			else
				p.setValues(values);
		}
	}

	/**
	 * Each typed overload wraps every element and calls the Value[] form; the nested lock on _lock
	 * is reentrant.
	 */
	public void addProperty(String name, String[] values, int ptype)
	{
		synchronized (_lock)
		{
			Value[] v = new Value[values.length];
			for (int i=0;i<values.length;i++)
				v[i] = new StringValue(values[i]);
			addProperty(name, v, ptype);
		}
	}

	public void addProperty(String name, double[] values, int ptype)
	{
		synchronized (_lock)
		{
			Value[] v = new Value[values.length];
			for (int i=0;i<values.length;i++)
				v[i] = new NumberValue(values[i]);
			addProperty(name, v, ptype);
		}
	}

	public void addProperty(String name, float[] values, int ptype)
	{
		synchronized (_lock)
		{
			Value[] v = new Value[values.length];
			for (int i=0;i<values.length;i++)
				v[i] = new NumberValue(values[i]);
			addProperty(name, v, ptype);
		}
	}

	public void addProperty(String name, long[] values, int ptype)
	{
		synchronized (_lock)
		{
			Value[] v = new Value[values.length];
			for (int i=0;i<values.length;i++)
				v[i] = new NumberValue(values[i]);
			addProperty(name, v, ptype);
		}
	}

	public void addProperty(String name, int[] values, int ptype)
	{
		synchronized (_lock)
		{
			Value[] v = new Value[values.length];
			for (int i=0;i<values.length;i++)
				v[i] = new NumberValue(values[i]);
			addProperty(name, v, ptype);
		}
	}

	public com.rallazo.ccapi.cds.CDSFactory getCDSFactory()
	{
		return _factory;
	}


	public String getClassName() { return "BufferedCDS"; }

	/**
	 * Only properties added through addProperty count; names known to the superclass alone are not
	 * consulted.
	 */
	public boolean hasProperty(String propertyName)
	{
		synchronized (_lock)
		{
			return _propHash.containsKey(propertyName);
		}
	}

	/**
	 * A cheap window lookup runs under _lock alone; on a miss it counts a miss, reloads centred on
	 * the spec under both locks, and as a last resort asks the superclass.
	 */
	public boolean hasResourceSpec(long spec)
	{
		boolean has = false;

		synchronized (_lock)
		{
			has = testOffset(spec) != -1;
		}

		if (!has)
		{
			if (_trackstat) _cacheStat.cacheMiss();
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					has = cacheVerify(spec);

					if (!has)
					{
						has = super.hasResourceSpec(spec);
					}
				}
			}
		}
		else
			if (_trackstat) _cacheStat.cacheHit();

		return has;
	}

	public boolean hasResourceNames() { return false; }

	//configuration not supported
	public com.rallazo.ccapi.cds.CDS getConfiguration()
	{
		return null;
	}

	public String getStringConfiguration()
	{
		synchronized (_lock)
		{
			return _cdsconfig;
		}
	}

	/**
	 * The total resource count, which can differ from the number of cached entries.
	 */
	public long getResourceCount()
	{
		synchronized (_lock)
		{
			return _resourceCount;
		}
	}

	public long getPropertyCount()
	{
		synchronized (_lock)
		{
			return _propList.size();
		}
	}

	/**
	 * Vector.elementAt throws for an offset outside the list rather than returning null.
	 */
	public String getPropertyName(int propertyOffset)
	{
		synchronized (_lock)
		{
			Property p = (Property)_propList.elementAt(propertyOffset);
			return p==null ? null : p.getName();
		}
	}

	/**
	 * An unknown name returns 0, the same as the offset of the first property.
	 */
	public int getPropertyOffset(String propertyName)
	{
		synchronized (_lock)
		{
			Property p = (Property)_propHash.get(propertyName);
			return p==null ? 0 : p.getPropOfs();
		}
	}

	/**
	 * An unknown name returns version 0.
	 */
	public long getPropertyVersion(String propertyName)
	{
		synchronized (_lock)
		{
			Property p = (Property)_propHash.get(propertyName);
			return p==null ? 0 : p.getSN();
		}
	}

	/**
	 * Replaces the name map each call; for each i below _resourceCount it reads the key property's
	 * value at position i and maps it to i+1. An unknown name clears _keyName and leaves the map
	 * empty.
	 */
	public void setResourceName(String resourceName)
	{
		synchronized (_lock)
		{
			_keyNameHash = new Hashtable();
			Property p = (Property)_propHash.get(resourceName);
			if (p == null)
				_keyName = null;
			else
			{
				_keyName = resourceName;
				for (int i=0;i<_resourceCount;i++)
				{
					_keyNameHash.put(p.getValue(i).stringValue(),new Long(i+1));
				}
			}
		}
	}

	/**
	 * Returns the key property's value for the spec through getStringValue, which may reload; null
	 * when no key property is set.
	 */
	public String getResourceName(long resourceSpec)
	{
		//if keyname is filled out!
		String val = null;

		synchronized (_lock)
		{
			if (_keyName != null)
			{
				val = getStringValue(_keyName,resourceSpec);
			}
		}
		return val;
	}

	/**
	 * Shrinks the window by one entry while keeping specs and values aligned: for [40, 41, 42, 43]
	 * and ofs 1 the new window is [40, 42, 43] with _cacheCount 3, then every property drops its
	 * value at index 1. _cacheStart is unchanged. The caller must hold _lock.
	 */
	private void removeLocalResource(long resourceSpec, int ofs)
	{
		//always called from synchronized block!
		//delete from cache

		//start with resourcespecs
		_cacheCount--;

		long[] rspecs = new long[_cacheCount];
		System.arraycopy(_resourceSpecs,0,rspecs,0,ofs);
		System.arraycopy(_resourceSpecs,ofs+1,rspecs,ofs,_cacheCount-ofs);
		setResourceSpecs(rspecs,_cacheStart);

		//then do properties
		int nprop=_propList.size();
		for (int iprop=0;iprop<nprop;iprop++)
		{
			Property tp = (Property)_propList.elementAt(iprop);
			tp.removeValue(ofs);
		}
	}

	/**
	 * Local bookkeeping happens before the superclass call, and the spec is marked pending so the
	 * later server structure event for it changes nothing.
	 */
	public void removeResource(long resourceSpec)
	{
		synchronized (_lock)
		{
			//marked pending so the later structure event is not applied twice
			Long rs = new Long(resourceSpec);
			_pendingRemoveSet.add(rs);
			if (_allResourceSpecs != null)
				_allResourceSpecs.remove(rs);
			_resourceCount--;
			int ofs = testOffset(resourceSpec);
			if (ofs >= 0)
			{
				removeLocalResource(resourceSpec,ofs);
			}
		}
		super.removeResource(resourceSpec);
	}

	/**
	 * The count is narrowed to int for the loop, and _resourceCount is decreased by count up
	 * front.
	 */
	public void removeResources(long[] resourceSpec, long count)
	{
		synchronized (_lock)
		{
			//marked pending so the later structure events are not applied twice
			_resourceCount -= count;
			int nres = (int)count;
			for (int ires=0;ires<nres;ires++)
			{
				Long rs = new Long(resourceSpec[ires]);
				_pendingRemoveSet.add(rs);
				if (_allResourceSpecs != null)
					_allResourceSpecs.remove(rs);
				int ofs = testOffset(resourceSpec[ires]);
				if (ofs >= 0)
				{
					removeLocalResource(resourceSpec[ires],ofs);
				}
			}
		}
		super.removeResources(resourceSpec, count);
	}

	public com.rallazo.ccapi.cds.CDS getResourceRequiredProperties()
	{
		// the super class implementation works just fine.
		return super.getResourceRequiredProperties();
	}

	public boolean isValueNull(String propertyName, long resourceSpec)
	{
		//no null representation
		System.out.println("BuffereCDS.isValueNull not implemented");
		return false;
	}

	/**
	 * Pattern shared by the scalar getters: with caching off the superclass answers; an unknown
	 * property returns the default without consulting the superclass; a cached spec is read
	 * directly; otherwise both locks are taken, a batch centred on the spec is fetched and the
	 * value read. Each lookup counts one hit or miss.
	 */
	public boolean getBooleanValue(String propertyName, long resourceSpec)
	{
		boolean rval = false;
		boolean vset = false;
		Property p = null;
		int ofs = -1;
		boolean doSuper = false;

		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				// The Property found here stays valid after _lock is released, because it is
				// reused after the reload.
				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).booleanValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getBooleanValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			//not cached: reload under the interface lock
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).booleanValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, converting the cached Value to a byte.
	 */
	public byte getByteValue(String propertyName, long resourceSpec)
	{
		byte rval = 0;
		boolean vset = false;
		Property p = null;
		int ofs = -1;

		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).byteValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getByteValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).byteValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, converting the cached Value to a short.
	 */
	public short getShortValue(String propertyName, long resourceSpec)
	{
		short rval = 0;
		boolean vset = false;
		Property p = null;
		int ofs = -1;

		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).shortValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getShortValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).shortValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, converting the cached Value to an int.
	 */
	public int getIntValue(String propertyName, long resourceSpec)
	{
		int rval = 0;
		boolean vset = false;
		Property p = null;
		int ofs = -1;
		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).intValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getIntValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).intValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, converting the cached Value to a long.
	 */
	public long getLongValue(String propertyName, long resourceSpec)
	{
		long rval = 0L;
		boolean vset = false;
		Property p = null;
		int ofs = -1;
		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).longValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getLongValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).longValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, converting the cached Value to a float.
	 */
	public float getFloatValue(String propertyName, long resourceSpec)
	{
		float rval = 0.0f;
		boolean vset = false;
		Property p = null;
		int ofs = -1;
		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).floatValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getFloatValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).floatValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, converting the cached Value to a double.
	 */
	public double getDoubleValue(String propertyName, long resourceSpec)
	{
		double rval = 0.0;
		boolean vset = false;
		Property p = null;
		int ofs = -1;
		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).doubleValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getDoubleValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).doubleValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, but an unknown property returns null.
	 */
	public String getStringValue(String propertyName, long resourceSpec)
	{
		String rval = null;
		boolean vset = false;
		Property p = null;
		int ofs = -1;
		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return rval;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).stringValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			rval = super.getStringValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).stringValue();
				}
			}
		}
		return rval;
	}

	/**
	 * Same flow as getBooleanValue, but an unknown property returns null rather than a date built
	 * from 0.
	 */
	public java.util.Date getDateValue(String propertyName, long resourceSpec)
	{
		//dates are cached as seconds
		long rval = 0L;
		boolean vset = false;
		Property p = null;
		int ofs = -1;
		boolean doSuper = false;
		synchronized (_lock)
		{
			if (_desiredCacheCount==0)
			{
				doSuper = true;
			}
			else
			{
				p = (Property)_propHash.get(propertyName);
				if (p == null)
					return null;

				ofs = testOffset(resourceSpec);
				if (ofs > -1)
				{
					rval = p.getValue(ofs).longValue();
					vset = true;
				}
				if (_trackstat)
				{
					if (ofs == -1)
						_cacheStat.cacheMiss();
					else
						_cacheStat.cacheHit();
				}
			}
		}
		if (doSuper)
		{
			return super.getDateValue(propertyName,resourceSpec);
		}
		else
		if (!vset)
		{
			synchronized (_cdsinterface)
			{
				synchronized (_lock)
				{
					ofs = getOffset(resourceSpec);
					rval = p.getValue(ofs).longValue();
				}
			}
		}
		// Seconds become milliseconds: a cached 90 gives a Date of 90000 ms.
		return new java.util.Date(rval*1000);
	}

	public com.rallazo.ccapi.cds.CDS getCDSValue(String propertyName, long resourceSpec)
	{
		System.out.println("BufferedCDS.getCDSValue not implemented");
		return null;
	}

	/**
	 * All-or-nothing batch read: values come from the window only when every spec is cached,
	 * otherwise the whole batch goes to the superclass. An unknown property writes nothing and
	 * does not call the superclass. A cached batch counts one hit and a missed one one miss.
	 */
	public void getBooleanValues(String propertyName, long[] resourceSpecs,
		int count, boolean[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).booleanValue();
						isNull[i] = false;
					}
					if (_trackstat) _cacheStat.cacheHit();
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{
			super.getBooleanValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}
	
	/**
	 * Same as getBooleanValues, except that a cached batch counts one hit per value.
	 */
	public void getByteValues(String propertyName, long[] resourceSpecs,
		int count, byte[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).byteValue();
						isNull[i] = false;
						if (_trackstat) _cacheStat.cacheHit();
					}
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{

			super.getByteValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	/**
	 * Same as getBooleanValues, except that a cached batch counts one hit per value.
	 */
	public void getShortValues(String propertyName, long[] resourceSpecs,
		int count, short[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).shortValue();
						isNull[i] = false;
						if (_trackstat) _cacheStat.cacheHit();
					}
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{

			super.getShortValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	/**
	 * Same all-or-nothing batch read as getBooleanValues, for int values.
	 */
	public void getIntValues(String propertyName, long[] resourceSpecs,
		int count, int[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).intValue();
						isNull[i] = false;
					}
					if (_trackstat) _cacheStat.cacheHit();
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{

			super.getIntValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	/**
	 * Same all-or-nothing batch read as getBooleanValues, for long values.
	 */
	public void getLongValues(String propertyName, long[] resourceSpecs,
		int count, long[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).longValue();
						isNull[i] = false;
					}
					if (_trackstat) _cacheStat.cacheHit();
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{

			super.getLongValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	/**
	 * Same all-or-nothing batch read as getBooleanValues, for float values.
	 */
	public void getFloatValues(String propertyName, long[] resourceSpecs,
		int count, float[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).floatValue();
						isNull[i] = false;
					}
					if (_trackstat) _cacheStat.cacheHit();
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{

			super.getFloatValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	/**
	 * Same all-or-nothing batch read as getBooleanValues, for double values.
	 */
	public void getDoubleValues(String propertyName, long[] resourceSpecs,
		int count, double[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).doubleValue();
						isNull[i] = false;
					}
					if (_trackstat) _cacheStat.cacheHit();
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{

			super.getDoubleValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	/**
	 * Same all-or-nothing batch read as getBooleanValues, for string values.
	 */
	public void getStringValues(String propertyName, long[] resourceSpecs,
		int count, String[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = p.getValue(ofs[i]).stringValue();
						isNull[i] = false;
					}
					if (_trackstat) _cacheStat.cacheHit();
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{

			super.getStringValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	/**
	 * Same all-or-nothing batch read, turning cached seconds into Date milliseconds.
	 */
	public void getDateValues(String propertyName, long[] resourceSpecs,
		int count, java.util.Date[] values, boolean[] isNull)
	{
		int[] ofs = new int[count];
		int tcnt = 0;
		Property p = null;
		boolean doSuper = false;

		synchronized (_lock)
		{
			p = (Property)_propHash.get(propertyName);
			if (p != null)
			{
				tcnt = testOffsets(resourceSpecs,ofs);
				if (tcnt == count)
				{
					for (int i=0;i<count;i++)
					{
						values[i] = new Date(p.getValue(ofs[i]).longValue()*1000);
						isNull[i] = false;
					}
					if (_trackstat) _cacheStat.cacheHit();
				}
				else
				{
					doSuper = true;
					if (_trackstat) _cacheStat.cacheMiss();
				}
			}
		}

		if (doSuper)
		{
			super.getDateValues(propertyName,resourceSpecs,count,values,isNull);
		}
	}

	public void getCDSValues(String propertyName, long[] resourceSpecs,
		int count, com.rallazo.ccapi.cds.CDS[] values, boolean[] isNull)
	{
		System.out.println("BufferedCDS.getCDSValues not implemented");
	}

	/**
	 * Setters update the cached copy only when the spec is in the window, then always pass the
	 * write to the superclass outside _lock. Booleans are cached as 1 or 0.
	 */
	public void setBooleanValue(String propertyName, long resourceSpec, boolean value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value ? 1 : 0));
			}
		}
		super.setBooleanValue(propertyName,resourceSpec,value);
	}

	/**
	 * Same write-through as setBooleanValue, caching the byte as a NumberValue.
	 */
	public void setByteValue(String propertyName, long resourceSpec, byte value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value));
			}
		}
		super.setByteValue(propertyName,resourceSpec,value);
	}

	/**
	 * Same write-through as setBooleanValue, caching the short as a NumberValue.
	 */
	public void setShortValue(String propertyName, long resourceSpec, short value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value));
			}
		}
		super.setShortValue(propertyName,resourceSpec,value);
	}

	/**
	 * Same write-through as setBooleanValue, caching the int as a NumberValue.
	 */
	public void setIntValue(String propertyName, long resourceSpec, int value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value));
			}
		}
		super.setIntValue(propertyName,resourceSpec,value);
	}

	/**
	 * Same write-through as setBooleanValue, caching the long as a NumberValue.
	 */
	public void setLongValue(String propertyName, long resourceSpec, long value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value));
			}
		}
		super.setLongValue(propertyName,resourceSpec,value);
	}

	/**
	 * Same write-through as setBooleanValue, caching the float as a NumberValue.
	 */
	public void setFloatValue(String propertyName, long resourceSpec, float value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value));
			}
		}
		super.setFloatValue(propertyName,resourceSpec,value);
	}

	/**
	 * Same write-through as setBooleanValue, caching the double as a NumberValue.
	 */
	public void setDoubleValue(String propertyName, long resourceSpec, double value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value));
			}
		}
		super.setDoubleValue(propertyName,resourceSpec,value);
	}

	/**
	 * Same write-through as setBooleanValue, caching a StringValue.
	 */
	public void setStringValue(String propertyName, long resourceSpec, String value)
	{
		synchronized (_lock)
		{
			//update the cached copy if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new StringValue(value));
			}
		}
		super.setStringValue(propertyName,resourceSpec,value);
	}

	/**
	 * The cached copy holds whole seconds, so milliseconds are dropped: 1500 ms is cached as 1.
	 */
	public void setDateValue(String propertyName, long resourceSpec, java.util.Date value)
	{
		synchronized (_lock)
		{
			//update the cached copy (in seconds) if the resource is cached
			int offset = testOffset(resourceSpec);
			if (offset >= 0)
			{
				Property p = (Property)_propHash.get(propertyName);
				p.setValue(offset,new NumberValue(value.getTime()/1000));
			}
		}
		super.setDateValue(propertyName,resourceSpec,value);
	}

	public void setCDSValue(String propertyName, long resourceSpec, com.rallazo.ccapi.cds.CDS value)
	{
		System.out.println("BufferedCDS.setCDSValue not supported");
	}

	public int getMethodCount()
	{
		return 2 ;
	}
	
	public String getMethodName(int methodOffset)
	{
		return null ;
	}
	
	public com.rallazo.ccapi.cds.CDS getMethodParameters(String methodName)
	{
		System.out.println("BufferedCDS.getMethodParameters is not implemented");
		return null;
	}
	
	public com.rallazo.ccapi.cds.CDS callMethod ( String methodName, com.rallazo.ccapi.cds.CDS methodParameters, long[] resourceSpecs, int count )
	{
		return null ;
	}

	public void notifyMethod(String methodName, com.rallazo.ccapi.cds.CDS methodParameters,
		long[] resourceSpecs, int count)
	{
	}

	/**
	 * The count argument is not passed on; the client manager uses the array length, or null for
	 * all specs. Both locks are taken because a data registration may call the interface.
	 */
	public void registerMethodHandler(
			String methodName,
			com.rallazo.ccapi.cds.CDS methodRegistrationParameters,
			com.rallazo.ccapi.cds.CDSMethodHandler methodHandler,
			long[] resourceSpecs,
			int count)
	{
		synchronized(_cdsinterface)
		{
			synchronized(_lock)
			{
				_clientEvMgr.addHandler(methodName, methodRegistrationParameters,
						methodHandler, resourceSpecs);
			}
		}
	}

	/**
	 * Removes client-side registration under the same lock order as registration.
	 */
	public void cancelMethodRegistration(String methodName,
			com.rallazo.ccapi.cds.CDS methodRegistrationParameters,
			com.rallazo.ccapi.cds.CDSMethodHandler methodHandler,
			long[] resourceSpecs,
			int count)
	{
		synchronized(_cdsinterface)
		{
			synchronized(_lock)
			{
				_clientEvMgr.removeHandler(methodName, methodRegistrationParameters,
						methodHandler, resourceSpecs);
			}
		}
	}

	/**
	 * Structure locking and transactions are accepted but do nothing here; lockStructure always
	 * reports failure.
	 */
	public boolean lockStructure(int msToWaitForLock)
	{
		return false;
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
	
	/**
	 * An order change invalidates positions, so the window is refilled starting at its current
	 * start offset rather than centred, then order handlers are told.
	 */
	protected void handleOrderMethod()
	{
		synchronized(_lock)
		{
			if (_trackstat) _cacheStat.order();

			//order changed: refill the cache from its current start
			reloadCache(_cacheStart,false,false);

			_clientEvMgr.handleNotifyOrderMethod();
		}
	}
	
	/**
	 * Applies server structure events spec by spec using the boolean "added" column, then passes
	 * the event unchanged to structure handlers. Adds only change counts and the spec list; new
	 * resources are not put into the window. A spec removed locally by removeResource is found in
	 * the pending set, taken out, and otherwise ignored, so the count drops once, not twice.
	 */
	protected void handleStructUpdate(
		com.rallazo.ccapi.cds.CDS cds,
		com.rallazo.ccapi.cds.CDS parameters,
		long[] resourceSpecs,
		int count )
	{
		boolean pendingRemove = false;

		synchronized (_lock)
		{
			for (int i=0;i<count;i++)
			{
				Long rs = new Long(resourceSpecs[i]);
				boolean add = cds.getBooleanValue(
					"added",
					resourceSpecs[i]);
				if (add)
				{
					//local adds were already counted
					if (!_pendingAddSet.remove(rs))
					{
						_resourceCount++;
						if (_allResourceSpecs != null)
							_allResourceSpecs.add(rs);
					}
				}
				else
				{
					//local removes were already applied
					pendingRemove = _pendingRemoveSet.remove(rs);
					if (!pendingRemove)
					{
						_resourceCount--;
						if (_allResourceSpecs != null)
							_allResourceSpecs.remove(rs);
						int ofs = testOffset(resourceSpecs[i]);
						if (ofs >= 0)
						{
							// Removing a cached spec shrinks the window the same way
							// removeLocalResource does, keeping specs and property values aligned.
							_cacheCount--;
	
							long[] rspecs = new long[_cacheCount];
							System.arraycopy(_resourceSpecs,0,rspecs,0,ofs);
							System.arraycopy(_resourceSpecs,ofs+1,rspecs,ofs,_cacheCount-ofs);
							setResourceSpecs(rspecs, _cacheStart);
	
							int nprop=_propList.size();
							for (int iprop=0;iprop<nprop;iprop++)
							{
								Property tp = (Property)_propList.elementAt(iprop);
								tp.removeValue(ofs);
							}
						}
					}
				}
			}

			_clientEvMgr.handleNotifyStructMethod(
					cds ,
					parameters,
					resourceSpecs,
					count);
		}
	}

	/**
	 * For each property in the event, fetches that property's values for all event specs and
	 * copies the ones whose spec is in the window, then lets data clients filter the event. Null
	 * flags are read but not used, and types outside the listed codes are skipped. A count of 0
	 * does nothing and notifies no one.
	 */
	protected void handleDataUpdate(
		com.rallazo.ccapi.cds.CDS cds,
		com.rallazo.ccapi.cds.CDS parameters,
		long[] resourceSpecs,
		int count )
	{
		if (count > 0)
		{
			synchronized (_lock)
			{
				int nprop = (int)cds.getPropertyCount();
				boolean[] isnull = new boolean[count];

				//copy the changed values of cached resources
				for (int iprop=0;iprop<nprop;iprop++)
				{
					String pname = cds.getPropertyName(iprop);
					Property p = (Property)_propHash.get(pname);

					switch (p.getType())
					{
						case 0 :
						case 1 :
						case 2 :
						case 3 :
							int[] values = new int[count];
							cds.getIntValues(pname,resourceSpecs,count,values,isnull);
							for (int i=0;i<count;i++)
							{
								int tofs = testOffset(resourceSpecs[i]);
								if (tofs >= 0)
								{
									p.setValue(tofs,new NumberValue(values[i]));
								}
							}
							break;
						case 4 :
						case 8 :
						case 9 :
							long[] lvalues = new long[count];
							cds.getLongValues(pname,resourceSpecs,count,lvalues,isnull);
							for (int i=0;i<count;i++)
							{
								int tofs = testOffset(resourceSpecs[i]);
								if (tofs >= 0)
								{
									p.setValue(tofs,new NumberValue(lvalues[i]));
								}
							}
							break;
						case 5 :
							float[] fvalues = new float[count];
							cds.getFloatValues(pname,resourceSpecs,count,fvalues,isnull);
							for (int i=0;i<count;i++)
							{
								int tofs = testOffset(resourceSpecs[i]);
								if (tofs >= 0)
								{
									p.setValue(tofs,new NumberValue(fvalues[i]));
								}
							}
							break;
						case 6 :
							double[] dvalues = new double[count];
							cds.getDoubleValues(pname,resourceSpecs,count,dvalues,isnull);
							for (int i=0;i<count;i++)
							{
								int tofs = testOffset(resourceSpecs[i]);
								if (tofs >= 0)
								{
									p.setValue(tofs,new NumberValue(dvalues[i]));
								}
							}
							break;
						case 7 :
							String[] svalues = new String[count];
							cds.getStringValues(pname,resourceSpecs,count,svalues,isnull);
							for (int i=0;i<count;i++)
							{
								int tofs = testOffset(resourceSpecs[i]);
								if (tofs >= 0)
								{
									p.setValue(tofs,new StringValue(svalues[i]));
								}
							}
							break;
					}
				}

				_clientEvMgr.handleNotifyDataMethod(
							cds ,
							parameters,
							resourceSpecs,
							count);
			}
		}
	}
	
	/**
	 * The new spec comes back from the interface and is marked pending so its later structure
	 * event is not counted again; it is not placed in the window.
	 */
	public long addResource(com.rallazo.ccapi.cds.CDS requiredProperties)
	{
		long rval = 0L;
		synchronized (_cdsinterface)
		{
			synchronized (_lock)
			{
				rval = _cdsinterface.addResource(this, (CDS)requiredProperties);

				//marked pending so the later structure event is not counted twice
				_resourceCount++;
				Long rs = new Long(rval);
				_pendingAddSet.add(rs);
				if (_allResourceSpecs != null)
					_allResourceSpecs.add(rs);
			}
		}

		return rval;
	}

	/**
	 * Every entry of the array is marked pending and added to the spec list, while _resourceCount
	 * grows by count.
	 */
	public void addResources(com.rallazo.ccapi.cds.CDS requiredProperties, 
		long[] resourceSpecs, long count)
	{
		synchronized (_cdsinterface)
		{
			synchronized (_lock)
			{
				_cdsinterface.addResources(this, (CDS)requiredProperties, 
					resourceSpecs,count);

				//marked pending so the later structure events are not counted twice
				for (int i=0;i<resourceSpecs.length; i++)
				{
					Long rs = new Long(resourceSpecs[i]);
					_pendingAddSet.add(rs);
					if (_allResourceSpecs != null)
						_allResourceSpecs.add(rs);
				}

				_resourceCount += count;
			}
		}
	}

	/**
	 * Returns the live set held by this object, or null before setSpecList.
	 */
	public Collection getSpecList()
	{
		synchronized (_lock)
		{
			return _allResourceSpecs;
		}
	}

	/**
	 * Replaces the known spec set; sendPseudoStructureEvents calls this after diffing, so the next
	 * diff starts from this list.
	 */
	public void setSpecList(long[] allspecs)
	{
		synchronized (_lock)
		{
			_allResourceSpecs = new HashSet(allspecs.length);
			for (int i=0;i<allspecs.length;i++)
			{
				_allResourceSpecs.add(new Long(allspecs[i]));
			}
		}
	}

	/**
	 * Replays the current state to client handlers in a fixed order under _lock: structure
	 * differences against the known spec list first, then data for the window, then an order
	 * event.
	 */
	public void sendPseudoEvents(long[] allResourceSpecs)
	{
		synchronized (_lock)
		{
			sendPseudoStructureEvents(allResourceSpecs);
	
			sendPseudoDataEvents();
	
			sendPseudoOrderEvent();
		}
	}

	/**
	 * Sends one data event per property covering every cached resource, with all values turned
	 * into strings; clients filter it as they would a server event.
	 */
	protected void sendPseudoDataEvents()
	{
		//one data event per property, covering all cached resources
		int nProp = (int)getPropertyCount();
		String[] vals = new String[_cacheCount];

		for (int iProp=0; iProp<nProp; iProp++)
		{
			Property p = (Property)_propList.elementAt(iProp);
			String pname = p.getName();

			for (int ival=0; ival<_cacheCount; ival++)
			{
				vals[ival] = p.getValue(ival).stringValue();
			}

			EventCDS ecds = new EventCDS(pname,vals,_resourceSpecs);
			_clientEvMgr.handleNotifyDataMethod(ecds, null, _resourceSpecs, _cacheCount);
		}
	}

	//PRECONDITION: lock is owned
	public void sendPseudoStructureEvents(long[] allResourceSpecs)
	{
		StructureEventTest evtst = new StructureEventTest(
							getSpecList(), allResourceSpecs);

		//send the added specs first, then the removed ones
		int is = 0;
		int nstruct = evtst.changeCount();

		if (nstruct > 0)
		{
			String[] vals = new String[nstruct];
			long[] evspec = new long[nstruct];

			// is and i start at 0 and rise together, so the loop reads each added spec by its own
			// index.
			int i = 0; while (is < evtst.getAddedCount())
			{
				vals[is] = "1"; //adds
				evspec[is] = evtst.getAddedSpec(i);
				is++; i++;
			}

			for (i = 0; i < evtst.getRemovedCount(); i++)
			{
				vals[is] = "0"; //removes
				evspec[is] = evtst.getRemovedSpec(i);
				is++;
			}
			EventCDS ecds = new EventCDS("added",vals,evspec);
			_clientEvMgr.handleNotifyStructMethod(ecds, null, evspec, evspec.length);
		}
		setSpecList(allResourceSpecs);
	}

	public void sendPseudoOrderEvent()
	{
		_clientEvMgr.handleNotifyOrderMethod();
	}


	public int getPropertyType(String propertyName)
	{
		int type;

		synchronized (_lock)
		{
			Property p = (Property)_propHash.get(propertyName);
			type = p.getType();
		}

		return type;
	}

	/**
	 * Returns -1 when a client registered for all specs. Call it before
	 * getClientRegistrationSpecs, since it refreshes the array that method returns.
	 */
	public int getClientRegistrationCount()
	{
		int registrationCount;

		synchronized (_lock)
		{
			registrationCount = _clientEvMgr.getRegistrationCount();
		}
		return registrationCount;
	}

	/**
	 * Returns the array computed by the last getClientRegistrationCount call, which is null after
	 * a -1 result.
	 */
	public long[] getClientRegistrationSpecs()
	{
		long[] registrationSpecs;

		synchronized (_lock)
		{
			registrationSpecs = _clientEvMgr.getRegistrationSpecs();
		}
		return registrationSpecs;
	}
}
