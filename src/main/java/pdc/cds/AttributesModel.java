/*
 * Presents a CDS as a Swing table in which each resource is a row and each property whose name
 * starts with a dot is a column, with every cell read as a string. indexTable builds the column
 * list and parses names of the form .prop:attr or .:attr into VisualAttributes entries, which map
 * an attribute name to the column holding its value. The constructor runs indexTable once, and
 * notifyMethod reruns it when an event's first property is named added. The model registers itself
 * for value-change and structure-change events and an inner OrderEvent for order changes, and each
 * event fires a table change so views repaint.
 */
package pdc.cds;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSMethodHandler;

class AttributesModel extends AbstractTableModel implements CDSMethodHandler {

    CDSFactory _fact;
    CDS _cds;
    /**
     * Sized to the full property count, but only the first _columnCount slots are filled, so
     * readers must stop at _columnCount.
     */
    String _columns[];
    int _columnCount = 0;
    /**
     * Becomes true once VisualAttributes.set recognises any property or global attribute; font
     * never sets it.
     */
    boolean _attributesSet = false;
    /**
     * Keyed by the property name without its leading dot and attribute suffix, e.g. price for
     * .price:background.
     */
    Hashtable _attributes = new Hashtable();
    /**
     * Holds the global attributes, which come from names starting with .: that have nothing
     * between the dot and the colon.
     */
    VisualAttributes _visualAttributes = new VisualAttributes();

    public AttributesModel(CDSFactory fact, CDS cds) {
        _fact = fact;
        _cds = cds;
        // Indexing runs before any handler is registered, so the columns are in place before
        // events can arrive.
        indexTable();
        if(_cds != null && _cds.isValid()) {
            // set a handler
            _cds.registerMethodHandler("EventPropertyValueChange", null, this, null, 0);
            _cds.registerMethodHandler("EventStructureChange", null, this, null, 0);
            // A separate handler means order events only fire a structure change, without the
            // re-index that notifyMethod does.
            _oevent = new OrderEvent();
            _cds.registerMethodHandler("EventOrderChange", null, _oevent, null, 0);
        }
    }

    /**
     * index the column array and attributes; with no CDS there are none
     */
    public void indexTable() {
        if(_cds == null) {
            return;
        }
        // All derived state is rebuilt from scratch, so a re-index after a structure change keeps
        // no stale attribute columns.
        _attributesSet = false;
        _attributes = new Hashtable();
        _visualAttributes = new VisualAttributes();
        _columns = new String[(int)_cds.getPropertyCount()];
        _columnCount = 0;
        //skip the first property
        for(int  i=1; i<_cds.getPropertyCount(); i++) {
            String nm = _cds.getPropertyName(i);
            // Example: properties id, .price, .price:background and .:blink give a property count
            // of 4, columns .price, .price:background and .:blink, and a _columnCount of 3.
            if(nm != null  && nm.startsWith(".")) {
                _columns[_columnCount++] = nm;
            }
        }

        // Check for attributes
        for(int col=0; col<_columnCount; col++) {
            String nm = _columns[col];
            // split for attribute
            int ndx = nm.indexOf(':');
            // Tracing the example: .price:background has its colon at index 6, so key price gets
            // background at column 1; .:blink has its colon at index 1, so blink is global at
            // column 2. The stored value is the index into _columns, not the CDS property offset.
            if(ndx != -1) {
                String attr = nm.substring(ndx+1);
                if(ndx == 1) {
                    // global attribute '.:'
                    _attributesSet |= _visualAttributes.set(attr, col);
                } else {
                    //attribute on a property '.limits:'
                    String pnm = nm.substring(1,ndx);
                    VisualAttributes va = (VisualAttributes)_attributes.get(pnm);
                    if(va == null) {
                        va = new VisualAttributes();
                        _attributes.put(pnm, va);
                    }
                    _attributesSet |= va.set(attr, col);
                }
            } else {
                // no attribute was set to be defined
                System.out.println("No attribute was set to be defined");
            }

        }
    }

    /**
     * Every field is cleared, so the row, value and attribute lookups have no state to read
     * afterwards.
     */
    public void release() {
        _cds = null;
        _fact = null;
        _columns = null;
        _columnCount = 0;
        _attributesSet = false;
        _attributes = null;
        _visualAttributes = null;
    }
    /**
     * return if this model has any visual attributes defined
     */
    public boolean hasAttributes() {
        return _attributesSet;
    }
    /**
     * Looks up by bare property name and returns false when nothing was parsed for it or when only
     * blink colours or font were set.
     */
    public boolean hasColumnAttributes(String nm) {
        boolean has=false;
        VisualAttributes va = (VisualAttributes)_attributes.get(nm);
        if(va != null) {
            has = va.hasAttributes();
        }
        return has;
    }

    /**
     * convert the property name and attribute name to a column value,
     * -1 if it is not defined
     */
    public int attributeToColumn(String propnm, String attrname) {
        // With the example names, attributeToColumn("price", "background") gives 1, and an unknown
        // property or attribute gives -1.
        int col = -1;
        VisualAttributes va = (VisualAttributes)_attributes.get(propnm);
        if(va != null) {
            col = va.attributeToColumn(attrname);
        }
        return col;
    }

    public int getColumnCount() {
        return _columnCount;
    }
    public int getRowCount() {
        // Rows come straight from the CDS resource count, narrowed from long to int.
        return (int)_cds.getResourceCount();
    }

    /**
     * Row r maps to the spec from getResourceSpec(r) and the column to its full dotted property
     * name; values of every type are fetched through getStringValue.
     */
    public synchronized Object getValueAt(int row, int col) {
        String pname = _columns[col];
        long rspec = _cds.getResourceSpec(row);
        return _cds.getStringValue(pname, rspec);
    }

    public String getColumnName(int c) {
        return _columns[c];
    }

    /**
     * CDSMethodHandler interface
     */
    public CDS callMethod(CDS p_methodReturn,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
        // Calls are not served; this model only reacts to notifications.
        return null;
    }

    /**
     * CDSMethodHandler interface
     */
    public void notifyMethod(CDS p_methodCall,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
        // The event kind comes from the call's first property name: added means the structure
        // changed, and anything else is treated as a value change.
        String pname = p_methodCall.getPropertyName(0);
        long spec = p_resourceSpecs[0];
        if(pname.equals("added")) {
            // resource added or removed event
            indexTable();
            fireTableStructureChanged();
        }
        // else Property Value change event

        // notify that the data changed
        fireTableDataChanged();
    }

    /**
     * Class for Visual Attributes for a Table
     */
    class VisualAttributes {
        /**
         * Each field holds a column index into _columns, or -1 when the attribute is not set.
         */
        public int _blink = -1;
        public int _background = -1;
        public int _foreground = -1;
        public int _blinkbackground = -1;
        public int _blinkforeground = -1;
        public int _font = -1;

        public VisualAttributes() {}

        public boolean hasAttributes() {
            boolean changed = false;
            // Only background, foreground and blink count here, so the blink colours or font alone
            // do not.
            if(_background != -1 ||
               _foreground != -1 ||
               _blink != -1) {
                changed = true;
            }
            return changed;
        }
        /**
         * Names are compared exactly here, while set ignores case, so lookups must use the
         * lowercase spelling; font has no branch and yields -1.
         */
        public int attributeToColumn(String nm) {
            int col=-1;
            if(nm != null) {
                if(nm.equals("blink")) {
                    col = _blink;
                } else if(nm.equals("blinkbackground")) {
                    col = _blinkbackground;
                } else if(nm.equals("blinkforeground")) {
                    col = _blinkforeground;
                } else if(nm.equals("background")) {
                    col = _background;
                } else if(nm.equals("foreground")) {
                    col = _foreground;
                } else {
                    System.out.println("There is no attribute "+nm+" defined");
                }
            } else {
                System.out.println("There is no attribute "+nm+" defined");
            }
            return col;
        }

        public boolean hasBlinking() {
            boolean has=false;
            if(_blink != -1) {
                has = true;
            }
            return has;
        }

        /**
         * Returns true only for the five colour and blink names; font records its column but
         * returns false, and null or unknown names change nothing.
         */
        public boolean set(String attribute, int col) {
            boolean s=false;
            if(attribute != null) {
                if(attribute.equalsIgnoreCase("background")) {
                    _background = col;
                    s = true;
                } else if(attribute.equalsIgnoreCase("blinkbackground")) {
                    _blinkbackground = col;
                    s = true;
                } else if(attribute.equalsIgnoreCase("foreground")) {
                    _foreground = col;
                    s = true;
                } else if(attribute.equalsIgnoreCase("blinkforeground")) {
                    _blinkforeground = col;
                    s = true;
                } else if(attribute.equalsIgnoreCase("blink")) {
                    _blink = col;
                    s = true;
                } else if(attribute.equalsIgnoreCase("font")) {
                    _font = col;
                    System.out.println("Attribute "+ attribute + " is not implemented yet");
                } else {
                    System.out.println("VisualAttributes.set Attribute "+ attribute + " unknown for property " + col);
                }
            }
            return s;
        }

    }
    /**
     * Assigned in the constructor only when the CDS is valid; otherwise it stays null.
     */
    OrderEvent _oevent = null;
    class OrderEvent implements CDSMethodHandler {
        public CDS callMethod(CDS p_methodReturn,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            return null;
        }
        public void notifyMethod(CDS p_methodCall,CDS p_methodParameters,long[] p_resourceSpecs,int p_resourceCount){
            System.out.println("** Caught order event at: "+System.currentTimeMillis()/1000);
            // No re-index is done here, so the view reloads the same column set.
            fireTableStructureChanged();
        }
    }
}
