package pdc.objmgr;

import com.rallazo.ccapi.cds.CDSMethodHandler;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import pdc.cds.CDS;

/**
 * This should be responsible for reading and caching data from a CDS.
 */

public class CDSCache extends AbstractTableModel implements CDSContainerInterface {
	/**
	 * Poll interval in milliseconds for the background reload loop; a stop request takes effect at
	 * most one sleep later.
	 */
	private long _delay = 500;
	private volatile CDSAccess _cdsAccess = null;
	// our data
	private CDS _cds = null;
	private String _cols[] = null;
	private String _vcols[] = null;
	private String _retcols = null;
	// our event flags.
	private boolean _events = true;
	private eventStructureChanged _structureHandler = null;
	private eventDataChanged _dataHandler = null;
	private orderChanged _orderHandler = null;
	private volatile boolean _reloadData = false;
	private volatile boolean _stop_events = false;
	private volatile boolean _reloadEvents = false;
	private Hashtable _classes = null;
	private RootObjMgrInterface _mgr = null;
	private String _guiName = "gui";
	private String _className = "String";
	CDSData _data = null;
	CDSData _attributes = null;

	public CDSCache(CDS cds, RootObjMgrInterface mgr) {
		// The start flag is false here, so no handlers are registered and no thread runs until
		// startThread is called.
		this(cds, mgr, 200, false);
	}

	public CDSCache(CDS cds, RootObjMgrInterface mgr, String[] cols, String[] vcols, String retcols) {
		super();
		_cols = cols;
		_vcols = vcols;
		_retcols = retcols;

		// This stays false, so this constructor never registers handlers; callers must use
		// startThread to receive events.
		boolean start = false;
		_cds = cds;
		_mgr = mgr;
		try {
			_classes = populateClasses();
			// load in the schema first.
			_data = new CDSData(false, _cols, _vcols, _retcols);
			_attributes = new CDSData(true);
			// load in the data
			_data.loadData();
			_attributes.loadData();
			if (start) {
				_structureHandler = new eventStructureChanged();
				_dataHandler = new eventDataChanged();
				_orderHandler = new orderChanged();
				_cds.registerMethodHandler("EventStructureChange", null, _structureHandler, null, 0);
				_cds.registerMethodHandler("EventPropertyValueChange", null, _dataHandler, null, 0);
				_cds.registerMethodHandler("EventOrderChange", null, _orderHandler, null, 0);
				_cdsAccess = new CDSAccess();
				_cdsAccess.start();
			}
		} catch (Exception e) {
			System.out.println("Error in model creation " + e);
		}
	}

	public CDSCache(CDS cds, RootObjMgrInterface mgr, int cacheSize, boolean start) {
		super();
		_cds = cds;
		_mgr = mgr;
		try {
			_classes = populateClasses();
			// load in the schema first.
			_data = new CDSData(false);
			_attributes = new CDSData(true);
			// load in the data
			_data.loadData();
			_attributes.loadData();
			if (start) {
				_structureHandler = new eventStructureChanged();
				_dataHandler = new eventDataChanged();
				_orderHandler = new orderChanged();
				_cds.registerMethodHandler("EventStructureChange", null, _structureHandler, null, 0);
				_cds.registerMethodHandler("EventPropertyValueChange", null, _dataHandler, null, 0);
				_cds.registerMethodHandler("EventOrderChange", null, _orderHandler, null, 0);
				_cdsAccess = new CDSAccess();
				_cdsAccess.start();
			}
		} catch (Exception e) {
			System.out.println("Error in model creation " + e);
		}
	}

	public void cancelEventRegistration() {
		// Only clears the flag and cancels the handlers; a running reload thread keeps polling.
		_events = false;
		// The three handlers are always created together, so checking one is enough.
		if (_dataHandler != null) {
			_dataHandler.cancelMethodRegistration();
			_structureHandler.cancelMethodRegistration();
			_orderHandler.cancelMethodRegistration();
		}
	}

	/**
	 * Starts the reload thread without registering any CDS handlers, so no event will set the
	 * reload flags.
	 */
	public void startAccess() {
		if (_cdsAccess == null)
			_cdsAccess = new CDSAccess();
		_cdsAccess.start();
	}

	public void startThread() {
		if (_cdsAccess == null) {
			// Guards registration so repeated calls do not register the same events twice.
			if (_structureHandler == null) {
				_structureHandler = new eventStructureChanged();
				_dataHandler = new eventDataChanged();
				_orderHandler = new orderChanged();
				_cds.registerMethodHandler("EventStructureChange", null, _structureHandler, null, 0);
				_cds.registerMethodHandler("EventPropertyValueChange", null, _dataHandler, null, 0);
				_cds.registerMethodHandler("EventOrderChange", null, _orderHandler, null, 0);
			}
			_cdsAccess = new CDSAccess();
		}
		_cdsAccess.start();
	}

	public void setStopEvents(boolean stop) {
		// While true, handlers only set _reloadEvents instead of firing table changes or
		// requesting a reload.
		_stop_events = stop;
	}

	public int getOffsetForValue(String value, String colnm) {
		return _data.getOffsetForValue(value, colnm);
	}

	private Hashtable populateClasses() {
		Hashtable classes = new Hashtable();
		// Maps a CDS type name to a sample object whose class getColumnClass reports, so Boolean
		// columns report Integer, and Float, Double and Date columns String: the values are text,
		// which a table's Float or Double renderer cannot format.
		classes.put("Byte", (new Byte("0")));
		classes.put("Boolean", (new Integer(1)));
		classes.put("Short", (new Short((short) 1)));
		classes.put("Int", (new Integer(1)));
		classes.put("Long", (new Long(1)));
		classes.put("Float", (new String()));
		classes.put("Double", (new String()));
		classes.put("String", (new String()));
		classes.put("Date", (new String()));
		// Hashtable rejects null values, so a null cds makes this throw and the constructor only
		// prints the error.
		classes.put("CDS", _cds);
		return classes;
	}

	protected void finalize() throws Throwable {
		// Releases the CDS if the owner never called stop.
		stop();
		super.finalize();
	}

	// make sure that we stop cds methods registered.
	public void stop() {
		// get rid of the threads.
		stopCDS();
		// Stops the thread first, then cancels handlers and hands the CDS back to the manager;
		// clearing _cds makes a second call do nothing.
		if (_cds != null) {
			if (_dataHandler != null) {
				_dataHandler.cancelMethodRegistration();
				_structureHandler.cancelMethodRegistration();
				_orderHandler.cancelMethodRegistration();
			}
			_mgr.releaseCDS(_cds);
			_cds = null;
		}
	}

	protected void sendEvent(int row) {
		fireTableDataChanged();
	}

	public void sendEvent(TableModelEvent event) {
		// Posts the event to the Swing event thread instead of delivering it on the caller's
		// thread.
		SwingUtilities.invokeLater(new sendNewEvent(event, this));
	}

	public synchronized void sendEventToListeners(TableModelEvent event) {
	}

	class sendNewEvent implements Runnable {
		TableModelEvent _event;
		CDSCache _cache;

		sendNewEvent(TableModelEvent e, CDSCache cache) {
			_event = e;
			_cache = cache;
		}

		public void run() {
			try {
				_cache.sendEventToListeners(_event);
			} catch (Exception x) {
			}
		}
	}

	/**
	 * Returns the class matching the type of the specified column, or null if
	 * the type is unknown.
	 */
	public Class getColumnClass(int columnIndex) {
		// Null is returned for unknown type names and for any lookup failure.
		Class cls = null;
		try {
			String type = getColumnType(columnIndex);
			if (type != null) {
				Object obj = _classes.get(type);
				if (obj != null)
					cls = obj.getClass();
			}
		} catch (Exception x) {
			cls = null;
		}
		return cls;
	}

	/**
	 * Returns the number of columns in the table.
	 */
	public int getColumnCount() {
		return _data.getColumnCount();
	}

	/**
	 * Returns the name of the specified column.
	 */
	public String getColumnName(int col) {
		return _data.getColumnName(col);
	}

	/** Return the domainname. */
	public String getDomainName(int col) {
		return _data.getDomainName(col);
	}

	// get the set of attributes
	public int getAttributesColumnCount() {
		return _attributes.getColumnCount();
	}

	public String getAttributesColumnName(int col) {
		return _attributes.getColumnName(col);
	}

	public Object getAttributeValueAt(int row, int col) {
		return _attributes.getValueAt(row, col);
	}

	/**
	 * Returns the number of rows in the table.
	 */
	public int getRowCount() {
		// Read live from the CDS on every call, narrowed from long to int.
		return (int) _cds.getResourceCount();
	}

	/**
	 * Returns the type name of the specified column.
	 */
	public String getColumnType(int col) {
		return _data.getColumnType(col);
	}

	/**
	 * Returns the column width.
	 */
	public int getColumnWidth(int col) {
		return _data.getColumnWidth(col);
	}

	public int getColumnNWidth(int col) {
		return _data.getColumnNWidth(col);
	}

	public int getTotalColumnCount() {
		return _data.getTotalColumnCount();
	}

	/**
	 * Returns the column width as a percentage of the total width.
	 */
	public int getPercentageWidth(int col) {
		return _data.getPercentageWidth(col);
	}

	public int getIndex(Object spec, int col) {
		return _data.getIndex(spec, col);
	}

	public int getKey(int offset) {
		return _data.getKey(offset);
	}

	// get the CDS for the table.
	public CDS getCDS() {
		return _cds;
	}

	// get the configuration string of the CDS for the table.
	public String getStringConfiguration() {
		String str = null;
		if (_cds != null) {
			str = _cds.getStringConfiguration();
		}
		return str;
	}

	/**
	 * Returns an attribute value for the cell at col and row.
	 * 
	 * @param row
	 *            the row whose value is to be looked up
	 * @param col
	 *            the column whose value is to be looked up
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int row, int col) {
		return _data.getValueAt(row, col);
	}

	public Object getValueAt(int row, String nm) {
		return _data.getValueAt(row, nm);
	}

	/**
	 * Returns true if the cell at row and col is editable.
	 * Otherwise, setValueAt on the cell will not change the value of that cell.
	 * 
	 * @param row
	 *            the row whose value to be queried
	 * @param col
	 *            the column whose value to be queried
	 * @return true if the cell is editable
	 * @see #setValueAt
	 */
	public boolean isCellEditable(int row, int col) {
		return _data.isCellEditable(row, col);
	}

	/**
	 * Writes the value as a string into the CDS.
	 */
	public void setValueAt(Object data, int row, int col) {
		_data.setValueAt(data, row, col);
	}

	class eventDataChanged implements CDSMethodHandler {
		public eventDataChanged() {
			super();
		}

		public void notifyMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parms, long[] resspecs, int count) {
			if (!_stop_events) {
				try {
					// Fires once per property of the event that maps to a data or attribute
					// column, so one event can cause several refreshes; properties in neither
					// produce none.
					for (int j = 0; j < cds.getPropertyCount(); j++) {
						String colname = cds.getPropertyName(j);
						int col = _data.getColumnIndex(colname);
						// have to find the colname.
						if (col == -1) {
							col = _attributes.getColumnIndex(colname);
							if (col != -1)
								fireTableDataChanged();
						} else {
							fireTableDataChanged();
						}
					}
				} catch (Exception x) {
					System.out.println("Error reading event data " + x);
				}
			} else {
				// Only a flag is set while events are stopped; the reload loop clears it once
				// events resume and reloads.
				_reloadEvents = true;
			}
		}

		// don't care
		public com.rallazo.ccapi.cds.CDS callMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parms, long[] resspecs, int count) {
			return null;
		}

		public void cancelMethodRegistration() {
			_cds.cancelMethodRegistration("EventPropertyValueChange", null, this, null, 0);
		}
	}

	class orderChanged implements CDSMethodHandler {
		public void notifyMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parameters, long[] resourceSpecs, int count) {
			if (!_stop_events) {
				fireTableDataChanged();
				// The background loop sees this flag on its next pass and calls reloadData.
				_reloadData = true;
			} else {
				_reloadEvents = true;
			}
		}

		public com.rallazo.ccapi.cds.CDS callMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS paramaters, long[] resourceSpecs, int count) {
			return null;
		}

		public void cancelMethodRegistration() {
			_cds.cancelMethodRegistration("EventOrderChange", null, this, null, 0);
		}
	}

	class eventStructureChanged implements CDSMethodHandler {
		public eventStructureChanged() {
			super();
		}

		public void notifyMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parms, long[] resspecs, int count) {
			try {
				if (!_stop_events) {
					fireTableDataChanged();
					_reloadData = true;
				} else {
					_reloadEvents = true;
				}
			} catch (Exception x) {
				System.out.println("Error " + x + " in notify event for " + _cds.getStringConfiguration() + " for structure change");
			}
		}

		// don't care,.
		public com.rallazo.ccapi.cds.CDS callMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parms, long[] resspecs, int count) {
			return null;
		}

		public void cancelMethodRegistration() {
			_cds.cancelMethodRegistration("EventStructureChange", null, this, null, 0);
		}
	}

	public void stopCDS() {
		if (_cdsAccess != null) {
			_cdsAccess.stop();
			_cdsAccess = null;
		}
	}

	public void setFreeze(boolean f) {
		if (_cdsAccess != null)
			_cdsAccess.setFreeze(f);
	}

	public boolean isFrozen() {
		boolean f = false;
		if (_cdsAccess != null)
			f = _cdsAccess.isFrozen();
		return f;
	}

	// background thread that reloads the data when an event flagged it.
	class CDSAccess implements Runnable {
		private Thread _thread = null;
		private int _row = -1;
		private volatile boolean _shouldBeRunning = false;
		private volatile boolean _freeze = false;

		public CDSAccess() {
			super();
		}

		public void start() {
			// If a stop has not yet ended the loop, restoring the flag keeps that thread running
			// instead of starting a second one.
			if (_shouldBeRunning && _thread != null)
				return;
			_shouldBeRunning = true;
			if (_thread == null) {
				long addr = 0;
				if (_cds != null)
					addr = _cds.getAddressValue();
				_thread = new Thread(this);
				// The name carries the CDS address so threads of different caches can be told
				// apart.
				_thread.setName("CDSAccess:" + _thread.hashCode() + " address " + addr);
				_thread.start();
			}
		}

		public void stop() {
			_shouldBeRunning = false;
		}

		public void setRow(int row) {
			_row = row;
		}

		public int getRow() {
			return _row;
		}

		public void setFreeze(boolean f) {
			_freeze = f;
		}

		public boolean isFrozen() {
			return _freeze;
		}

		public void run() {
			while (_shouldBeRunning) {
				if (_reloadEvents) {
					// The flag is cleared only once events are allowed again, and the events held
					// meanwhile are shown by a reload.
					if (!_stop_events) {
						_reloadEvents = false;
						_reloadData = true;
					}
				}
				// A frozen cache keeps the reload pending until it is unfrozen.
				if (_reloadData && !_freeze) {
					_data.reloadData();
					_attributes.reloadData();
					_reloadData = false;
				}
				try {
					Thread.sleep(_delay);
				} catch (Exception e) {
				}
			}
			// Clears the outer reference so a later startThread builds a fresh runner; a runner
			// that startThread has already put in its place is left running.
			if (_cdsAccess == this)
				stopCDS();
			_thread = null;
		}
	}

	class CDSEventData {
		public com.rallazo.ccapi.cds.CDS _cds = null;
		public String _propname = null;
		public int _col = -1;

		public long[] _specs = null;
		public int _count = 0;

		public CDSEventData(com.rallazo.ccapi.cds.CDS cds, String propname, int col, long[] specs, int count) {
			super();
			_cds = cds;
			_propname = propname;
			_col = col;
			_specs = specs;
			_count = count;
		}
	}

	// holds the column header information and reads the values from the CDS.
	class CDSData {
		private String _name = "DATA";
		private Vector _columnEditable = new Vector();
		private Vector _propNames = new Vector();
		private Vector _propWidths = new Vector();
		private Vector _propTypes = new Vector();
		private boolean _isAttributes = false;
		private int _columnCount = -1;
		private long[] _propertyVersion = null;
		private String[] _cols = null;
		private String[] _vcols = null;
		private String _retcols = null;
		private int[] _wpercentage = null;
		private int[] _widths = null;
		int _totalwidth = 0;

		public CDSData(boolean isattr) {
			// initial values.
			_isAttributes = isattr;
			if (isattr)
				_name = "ATTRIBUTES";
			loadData();
		}

		public CDSData(boolean isattr, String[] cols, String[] vcols, String retcols) {
			// initial values.
			_isAttributes = isattr;
			if (isattr)
				_name = "ATTRIBUTES";
			_cols = cols;
			_vcols = vcols;
			_retcols = retcols;
			loadData();
		}

		private void loadData() {
			loadHeaderInformation();
			registerForEvents();
		}

		private void loadHeaderInformation() {
			if (_cds != null && _cds.isValid()) {
				boolean keep = true;
				_propNames.clear();
				_propTypes.clear();
				_propWidths.clear();
				int count = (int) _cds.getPropertyCount();
				// The width table only grows; it is sized to all properties, so the kept-column
				// index k never overruns it.
				if (_widths == null || _widths.length < count) {
					_widths = new int[count];
				}
				CDS defCDS = (CDS) _cds.getPropertyDefinitions();
				long[] specs = new long[count];
				// Definition spec i is read together with property name i, so both lists are taken
				// to share one order.
				defCDS.getResourceSpecs(specs, 0, count);
				int k = 0;
				_totalwidth = 0;
				for (int i = 0; i < count; i++) {
					keep = false;
					String name = _cds.getPropertyName(i);
					// Two widths are kept: the string PropWidth and the numeric PropStrWid, which
					// getColumnWidth prefers when positive.
					String width = defCDS.getStringValue("PropWidth", specs[i]);
					int w = defCDS.getIntValue("PropStrWid", specs[i]);
					int h = defCDS.getIntValue("Hidden", specs[i]);
					// Null or empty names are never kept, which makes charAt(0) below safe.
					if (name != null && name.length() > 0) {
						// An explicit visible-column list overrides the rule that names starting
						// with '.' are attributes.
						if (_vcols != null) {
							for (int j = 0; j < _vcols.length; j++) {
								String str = _vcols[j];
								if (str != null && str.equals(name))
									keep = true;
							}
						} else {
							// no cols, determine based on the first character of
							// the name.
							if (_isAttributes) {
								if (name.charAt(0) == '.') {
									keep = true;
								}
							} else {
								if (name.charAt(0) != '.') {
									keep = true;
								}
							}
						}
					}
					// Hidden properties are skipped even when listed in _vcols.
					if (keep && h == 0) {
						_propNames.addElement(name);
						_propWidths.addElement(width);
						// Widths are stored by kept-column index k, so _widths[i] lines up with
						// _propNames entry i.
						_widths[k++] = w;
						_totalwidth += w;
						int type = _cds.getPropertyType(name);
						String tname = _cds.getPropertyTypeName(type);
						_propTypes.addElement(tname);
					}
				}
				// the property definitions are no longer needed.
				_cds.getCDSFactory().releaseCDS(defCDS);
			}
			// set the column count
			if (_columnCount != _propNames.size()) {
				_columnCount = _propNames.size();
				_propertyVersion = new long[_columnCount];
			}
			// always calculate when loading the header.
			calculateColumnPW();
		}

		// based on the numerical widths.
		public void calculateColumnPW() {
			// Avoids dividing by zero; earlier percentages stay, or getPercentageWidth returns 0
			// if none were ever computed.
			if (_totalwidth == 0)
				return;
			if (_wpercentage == null || _wpercentage.length < _columnCount) {
				_wpercentage = new int[_columnCount];
			}
			int total = 0;
			for (int i = 0; i < _columnCount; i++) {
				// Integer division truncates: widths 30, 50 and 20 give 30%, 50% and 20%, while
				// widths 1, 1 and 198 give 0, 0 and 99, raised to 1, 1 and 99, for a total of 101.
				_wpercentage[i] = (_widths[i] * 100) / _totalwidth;
				if (_wpercentage[i] == 0)
					_wpercentage[i] = 1;
				total += _wpercentage[i];
			}
			if (total > 100) {
				System.out.println("The percentage is " + total);
			}
		}

		// get the total of the column widths.
		public int getTotalColumnCount() {
			return _totalwidth;
		}

		// get the preferred percentage width
		public int getPercentageWidth(int col) {
			int w = 0;
			// Returns 0 before any percentages exist or when col is at or past the column count.
			if (_wpercentage != null && col < _columnCount)
				w = _wpercentage[col];
			return w;
		}

		// get the offset for a particular value in a column
		public int getOffsetForValue(String value, String column) {
			int offset = -1;
			System.out.println("Fix this. CDSCache.getOffsetForValue(" + value + ", " + column + ")");
			return offset;
		}

		private void registerForEvents() {
		}

		/**
		 * If the stuctures change, then refresh
		 */
		protected synchronized void reloadData() {
			// Values are read from the CDS on every access, so only a change notice is sent.
			fireTableDataChanged();
		}

		// get the value of the named property in the given row
		public Object getValueAt(int row, String nm) {
			Object value = null;
			if (nm != null) {
				try {
					long spec = _cds.getResourceSpec(row);
					value = _cds.getStringValue(nm, spec);
				} catch (Exception ex) {
					System.out.println("Error " + ex + " retriving value for row=" + row + ", col=" + nm);
				}
			}
			return value;
		}

		public Object getValueAt(int row, int col) {
			String nm = null;
			// Returns an empty string on failure, whereas the by-name lookup returns null.
			Object value = "";
			try {
				long spec = _cds.getResourceSpec(row);
				nm = (String) _propNames.elementAt(col);
				value = _cds.getStringValue(nm, spec);
			} catch (Exception ex) {
				System.out.println("Error " + ex + " retriving value for row=" + row + ", col=" + col);
			}
			return value;
		}

		public boolean isCellEditable(int row, int col) {
			boolean editable = false;
			try {
				String nm = (String) _propNames.elementAt(col);
				editable = _cds.hasPropertyUpdate(nm);
			} catch (Exception e) {
			}
			return editable;
		}

		public void setValueAt(Object data, int row, int col) {
			try {
				long spec = _cds.getResourceSpec(row);
				String nm = (String) _propNames.elementAt(col);
				// A value that is not a String (a number from a numeric column's editor) is written
				// as its text.
				_cds.setStringValue(nm, spec, data == null ? null : data.toString());
			} catch (Exception ex) {
				System.out.println("Error " + ex + " setting value for row " + row + " col " + col + " to " + data);
			}
		}

		public String getColumnName(int col) {
			String nm = null;
			try {
				nm = (String) _propNames.elementAt(col);
			} catch (Exception ex) {
				System.out.println("Error " + ex + " retrieving col " + col);
			}
			return nm;
		}

		// returns the domain name that has the values for this property
		public String getDomainName(int col) {
			String nm = getColumnName(col);
			String dnm = null;
			try {
				if (nm != null) {
					// Only the domain at index 0 is asked for.
					dnm = _cds.getDomainName(nm, 0);
				}
			} catch (Exception ex) {
				System.out.println("Error " + ex + " retriving domain for col " + col);
			}
			return dnm;
		}

		public String getColumnType(int col) {
			String tp = null;
			try {
				String nm = (String) _propNames.elementAt(col);
				int t = _cds.getPropertyType(nm);
				tp = _cds.getPropertyTypeName(t);
			} catch (Exception ex) {
				System.out.println("Error " + ex + " retriving column type for " + col);
			}
			return tp;
		}

		public int getColumnWidth(int col) {
			// Falls back to 10 when the string width is missing or not a number, unless a positive
			// numeric width is set.
			int width = 10;
			try {
				String w = (String) _propWidths.elementAt(col);
				try {
					width = Integer.parseInt(w);
				} catch (Exception e) {
					width = 10;
				}
			} catch (Exception x) {
				width = 10;
			}
			// prefer the numeric width when it is set.
			if (_widths != null && col < _columnCount) {
				int w = _widths[col];
				if (w > 0)
					width = w;
			}

			return width;
		}

		public int getColumnNWidth(int col) {
			// Returns -1 when there is no numeric width table or col is past the column count.
			int width = -1;
			if (_widths != null && col < _columnCount) {
				width = _widths[col];
			}
			return width;
		}

		public int getIndex(Object resourceSpec, int col) {
			int index = -1;
			int idxInCache = -1;
			return index;
		}

		public int getKey(int offset) {
			int spec = -1;
			// Returns -1 for an out-of-range offset; otherwise the resource spec narrowed to int.
			if (offset >= 0 && offset < _cds.getResourceCount()) {
				spec = (int) _cds.getResourceSpec(offset);
			}
			return spec;
		}

		public int getColumnCount() {
			return _columnCount;
		}

		// given the column name, find the index in the table.
		public int getColumnIndex(String colname) {
			// Returns the first match, or -1 for a null or unknown name.
			int index = -1;
			if (colname != null) {
				for (int i = 0; i < _propNames.size(); i++) {
					String nm = (String) _propNames.elementAt(i);
					if (nm != null && colname.equals(nm)) {
						index = i;
						break;
					}
				}
			}
			return index;
		}
	}
}
