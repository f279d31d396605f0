/*
 * Reads XML replies from an input stream and exposes their values as string properties with typed
 * getters that fall back to defaults. readResponse resets state, advances the XmlStream and hands
 * it to XmlParser, which calls back xmlSet for each value. xmlSet fills the current map and opens
 * a new map in _valueVector whenever a name repeats, so one reply can hold several result groups.
 * Callers choose a group with useResult before reading properties, and can save and restore the
 * group list. A reply holding a CDSException element marks the response as an exception, which may
 * be logged and is returned to the caller.
 */
package pdc.utils;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import pdc.cds.CDSException;
import pdc.xml.XmlConfigure;
import pdc.xml.XmlConfigureException;
import pdc.xml.XmlParser;
import pdc.xml.XmlStream;

public class ServerResponse implements XmlConfigure {
    /**
     * The group every getter reads; after restoreResponse it is null until useResult selects a
     * group.
     */
    public HashMap _values;
    ArrayList _valueVector;
    XmlStream _xml;
    XmlParser _parser;
    boolean _exception;
    boolean _logexceptions;
    long _lastsn = 0;
    boolean _logNullProp = false;

    public ServerResponse(InputStream stream) {
	_valueVector = null;
	_values = null;
	_xml = new XmlStream(stream);
	_parser = new XmlParser(this);
	String expt = PDCEnv.getProperty("pdc.cds.exception","log");
	// Any value other than "log" turns off logging for both server-reported exceptions and read
	// errors.
	_logexceptions = expt.equals("log");
    }

    /**
     * Returns the previous setting so a caller can put it back afterwards.
     */
    public boolean setNullPropLog(boolean set) {
        boolean r = _logNullProp;
        if(_logNullProp != set)
            _logNullProp = set;
        return(r);
    }

    public boolean getNullPropLog() {
        return(_logNullProp);
    }

    public boolean propertyExists(String propertyName) {
	return _values.containsKey(propertyName);
    }
    
    public void restoreResponse(Object saveResp) {
	// Getters throw NullPointerException here until useResult picks a group from the restored
	// list.
	_values = null;
	_valueVector = (ArrayList) saveResp;
    }

    public Object saveResponse() {
	return _valueVector;
    }
    
    public int getResultCount() {
	return _valueVector.size();
    }

    public void useResult(int group) {
	_values = (HashMap)_valueVector.get(group);
    }

    public boolean readResponse() throws Exception{
	return readResponse(null);
    }
    /**
     * Returns true when the last reply read held a CDSException. With waittag null the loop runs
     * once; otherwise replies are read and dropped until one has waittag as a property name, or an
     * exception arrives.
     */
    public boolean readResponse(String waittag) throws Exception {
	try {
	    // keep reading responses until waittag shows up or an exception arrives
	    do {
	    _values = new HashMap();
            // Each pass starts a fresh group list, so groups from dropped replies are not kept.
            _valueVector = new ArrayList();
            _valueVector.add(_values);
            _exception = false;
            _xml.nextNode(); 
	   // When no data remains or the node is neither element nor text, the pass ends with one
	   // empty group.
	   if (_xml.hasMoreData() && (_xml.nodeType() == XmlStream.ELEMENT || _xml.nodeType() == XmlStream.TEXT)) {
		_parser.xmlLoad(_xml, this, null);	    
            }
	    
	} while( (waittag != null &&  !_values.containsKey(waittag)) && !_exception);
    }catch (Exception e) {
	System.out.println("Error getting server response: "+e);
	if(_logexceptions) logException();
	   
	// Rethrown after logging so the caller still sees the read failure.
	throw e;
    }
    if(_exception && _logexceptions) logException();
	
    return _exception;
}

    public void logException() {
	String name = getProperty("CDSException.name","CDSException");
	String msg = getProperty("CDSException.message","?");
	Log.error(name+": "+msg,"csdnet");
    }

    public void throwException() throws CDSException {
	String name = getProperty("CDSException.name","CDSException");
	String msg = getProperty("CDSException.message","?");
	throw new CDSException(name+": "+msg);
    }

     public String getProperty(String name, String defValue)
     {
         String value = (String)_values.get(name);
         if(_logNullProp && value == null)
             logPropertyNotPresent(name);
         return (value == null ? defValue : value);
     }
     /**
      * Defaults apply only when the name is absent; present text that does not parse throws
      * NumberFormatException, as in the numeric getters below.
      */
     public byte getByteProperty(String name, int defValue)
     {
         String value = (String)_values.get(name);
         if(_logNullProp && value == null)
             logPropertyNotPresent(name);
         return (value == null ? (byte)defValue : Byte.parseByte(value));
     }
     public short getShortProperty(String name, int defValue)
     {
         String value = (String)_values.get(name);
         if(_logNullProp && value == null)
             logPropertyNotPresent(name);
         return (value == null ? (short)defValue : Short.parseShort(value));
     }
     public int getIntProperty(String name, int defValue)
     {
         String value = (String)_values.get(name);
         if(_logNullProp && value == null)
             logPropertyNotPresent(name);
         return (value == null ? defValue : Integer.parseInt(value));
     }
     public long getLongProperty(String name, long defValue)
     {
         String value = (String)_values.get(name);
         if(_logNullProp && value == null)
             logPropertyNotPresent(name);
         return (value == null ? defValue : Long.parseLong(value));
     }
     public float getFloatProperty(String name, float defValue)
     {
         String value = (String)_values.get(name);
         if(_logNullProp && value == null)
             logPropertyNotPresent(name);
         return (value == null ? defValue : Float.parseFloat(value));
     }
     public double getDoubleProperty(String name, double defValue)
     {
         String value = (String)_values.get(name);
         if(_logNullProp && value == null)
             logPropertyNotPresent(name);
         return (value == null ? defValue : Double.parseDouble(value));
     }
     public boolean getBooleanProperty(String name, boolean defValue)
     {
         boolean rvalue = defValue;
         String value = (String)_values.get(name);
         if(value != null) {
             // Only "true" or "1", in any case, gives true; a present "yes" gives false, not
             // defValue.
             rvalue = (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"));
         } else if(_logNullProp) {
             logPropertyNotPresent(name);
         }
         return (rvalue);
     }

    protected void logPropertyNotPresent(String name) {
        System.out.println("ServerResponse has no property named \"" + name +
                "\", sn=" + getLastSN());
        // Prints the current stack to standard error, showing which lookup missed.
        Thread.dumpStack();
    }
    
    public XmlConfigure xmlSet(String attribute, String value,
                               String fullname, java.util.Properties attributes)
	throws XmlConfigureException 
    {
	// Only the attribute name is checked; the flag stays set for the rest of this pass.
	if (attribute.equals("CDSException"))
	    _exception = true;
	// a repeated name starts a new result group
	if (_values.containsKey(fullname)) {
	    _values = new HashMap();
	    _valueVector.add(_values);
	}
	// For two "item" values a and b, the first group holds item=a and a second group holds item=b.
	_values.put(fullname, value);

	if (attributes != null && attributes.size() > 0) {
            Enumeration e = attributes.propertyNames();
	    String pnamebase = fullname+".";
            while(e.hasMoreElements()) {
                String p = (String)e.nextElement();
                String v = attributes.getProperty(p);
                // Attributes are stored under the element name plus a dot, so attribute id on
                // element row becomes "row.id".
                _values.put(pnamebase+p, v);
            }
        }
	return this;
    }

    public long getSerialNumber(String base) {
	// Always reads the first group, whatever useResult chose; a missing key makes parseLong throw
	// NumberFormatException.
	HashMap tv = (HashMap)_valueVector.get(0);
	String sv = (String)tv.get(base+".serialnumber");
	long r = Long.parseLong(sv);
	// Kept so missing-property messages can report the serial number last read.
	_lastsn = r;
	return(r);
    }

    public long getLastSN() {
        return(_lastsn);
    }

    public boolean hasProperty(String string) {
	return _values.containsKey(string);	
    }

    public void dump(PrintStream out) {
        // Lists only the current group, in the map's unspecified key order.
        Iterator i = _values.keySet().iterator();
        out.println("** ServerResponse dump:");
        while(i.hasNext()) {
            String k = (String)i.next();
            String v = (String)_values.get(k);
            out.println("key="+k+", value="+v);
        }
        out.println("** ServerResponse dump:");
    }
}
