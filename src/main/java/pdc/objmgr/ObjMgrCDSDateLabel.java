/*
 * Turns text set on a label into a localized date or time string before showing it, then passes
 * the new and old text to any registered change listeners. The text is read either as milliseconds
 * (formatDate) or, when parsedate is on, as date and time fields split by configurable separators
 * (resetDate). Styles, the parse mode and the separators are set by name through set or xmlSet.
 * The DateFormat is built on the first conversion from the styles current at that moment and then
 * reused, and so is the GregorianCalendar used for parsing.
 */
package pdc.objmgr;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.regex.Pattern;

import pdc.utils.Properties;
import pdc.xml.XmlConfigure;
import pdc.xml.XmlConfigureException;

/**
 * A label that shows dates and times, either formatted from milliseconds
 * or parsed from separated date and time text.
 */
public class ObjMgrCDSDateLabel extends ObjMgrCDSLabel
{

  /**
   * The three format-style codes are 1, DateFormat.MEDIUM (2) and DateFormat.SHORT (3), so they
   * stay distinct. _Time and _Date also serve as the default time and date styles.
   */
  public static final int _DateTime=1;
  public static final int _Time=DateFormat.MEDIUM;
  public static final int _Date=DateFormat.SHORT;

  /**
   * Holds ObjMgrEvent listeners that setText notifies; null entries are skipped.
   */
  Vector _changeLabelListeners=new Vector();
  int _datestyle=_Date;
  int _timestyle=_Time;
  boolean _parsedate=false;
  int _formatstyle=_DateTime;
  /**
   * Built by the first formatDate or resetDate call from the styles set at that time, then reused
   * for all later text.
   */
  DateFormat _dateformat=null;
  GregorianCalendar _gcalendar=null;

  /**
   * Both separators are kept in regular-expression form, because resetDate passes them to
   * String.split.
   */
  String _dateseparator ="-";
  String _timeseparator =":";

  public ObjMgrCDSDateLabel(RootObjMgrInterface rootinterface,
			       String holdername, String name)
  {
    super(rootinterface, holdername, name);
  }
  
 
  public String getType()
  {
    return "ObjMgrCDSDateLabel";
  }

  
  public int set(String funcname, String value,  Properties values)
  {
    int ret=0;

    if (funcname == null) ret = super.set(funcname, value, values);
    else if (funcname.equalsIgnoreCase("datestyle")) {
      String str;
      
      str=value;
      // The value argument wins, and the "value" property is consulted only when it is null. A
      // null result leaves the style unchanged, and any word other than MEDIUM or LONG selects
      // SHORT.
      if (str==null && values != null) str = (String) values.get("value");
      
      if (str != null) {
	if (str.equalsIgnoreCase("MEDIUM")) _datestyle=DateFormat.MEDIUM; 
	else if (str.equalsIgnoreCase("LONG")) _datestyle=DateFormat.LONG;
	else _datestyle=DateFormat.SHORT;
      }
    } else if (funcname.equalsIgnoreCase("timestyle")) {

      String str;
      str=value;
      if (str==null && values != null) str = (String) values.get("value");
      if (str != null) {
	if (str.equalsIgnoreCase("MEDIUM")) _timestyle=DateFormat.MEDIUM; 
	else if (str.equalsIgnoreCase("LONG")) _timestyle=DateFormat.LONG;
	else _timestyle=DateFormat.SHORT;
      }
    }  else if (funcname.equalsIgnoreCase("parsedate")) {

      String str;
      str=value;
      if (str==null && values != null) str = (String) values.get("value");
      if (str != null) {
	// Any text other than "true", in any letter case, turns parsing off.
	_parsedate = str.equalsIgnoreCase("true");       
      }
    }  else if (funcname.equalsIgnoreCase("formatstyle")) {

      String str;
      str=value;
      if (str==null && values != null) str = (String) values.get("value");

      if (str != null) {
	// Unknown words select the combined date-and-time style.
	if (str.equalsIgnoreCase("time")) _formatstyle=_Time;
	else if (str.equalsIgnoreCase("date")) _formatstyle=_Date;
	else  _formatstyle=_DateTime;
      }
    }
    else if (funcname.equalsIgnoreCase("dateseparator")) {

      String str;
      str=value;
      if (str==null && values != null) str = (String) values.get("value");
      // split reads a separator as a regular expression; a single character is taken as itself
      if (str != null) _dateseparator = (str.length() == 1) ? Pattern.quote(str) : str;
      
    }
    else if (funcname.equalsIgnoreCase("timeseparator")) {
      String str;
      str=value;
      if (str==null && values != null) str = (String) values.get("value");
      // Uses the same quoting as the date separator, so ":" or "." splits literally.
      if (str != null) _timeseparator = (str.length() == 1) ? Pattern.quote(str) : str;      
    }
    

    else  ret = super.set(funcname, value, values);
    return ret;
  }


  public void setText(String text)
  {
    if (_label != null) {

      // The previous text is captured before it is replaced, so listeners can receive both.
      String old = _label.getText();
      // A failed conversion returns null, and that null is what gets passed to the label.
      if (_parsedate) _label.setText(resetDate(text));
      else _label.setText(formatDate(text));

      if (_changeLabelListeners.size()>0) {
	// A fresh property set for each change carries value, oldvalue and the label as eventsource; a
	// key is left out when its value is null.
	Properties properties=new Properties();
	ObjMgrEvent o;
	
    	if (text !=null) properties.setProperty("value", text);
	if (old != null ) properties.setProperty("oldvalue", old);
	
	if (_label !=null) properties.put("eventsource", _label);
	
	
	for (int i=0; i < _changeLabelListeners.size(); i++) {
	  o = (ObjMgrEvent) _changeLabelListeners.elementAt(i);
	  if (o != null) 
	    o.event(properties);
	}
      }
    }
  }

  /**
   * Formats a time given in milliseconds with the configured style.
   */
  public String formatDate(String buffer)
  {

    long ml;
    String result=null;
    
    try {
      // The text must be a whole number of milliseconds since the epoch. Anything else is
      // reported, and null is returned.
      ml = Long.parseLong(buffer);

      // The format kind follows _formatstyle: time only, date only, or both, each with its own
      // style.
      if (_dateformat == null) {
	if (_formatstyle == _Time) {
	  _dateformat = DateFormat.getTimeInstance(_timestyle);
	} else  if (_formatstyle == _Date) {
	  _dateformat = DateFormat.getDateInstance(_datestyle);
	} else {
	_dateformat = DateFormat.getDateTimeInstance(_datestyle,
			   _timestyle);
	}
      }

      result = _dateformat.format(new Date(ml));
      
    } catch (Exception ex ) {
          System.out.println(getType()+" : "+getName()+
			     ". Error "+ex+" formatting date from "+buffer);

    }

    
    return result;

  }


  /**
   * Parses "year-month-day hour:minute:second" text (with the configured
   * separators) and formats it with the configured style. All-zero values
   * are returned unchanged.
   */
  public String resetDate(String str)
  {
    String result=null;
    int year=0, month=0, day=0, hour=0, minute=0, second=0;
    boolean ignore=false;
    try {
      
      String dt[]=null, tm[]=null, all[];
      
      // A single space separates the date part from the time part. Tokens after the second are
      // appended unchanged to the result.
      all = str.split(" ");
      if (all !=null) {

	// In date or combined style, the first token is the date and the second, if present, is the
	// time. In time style, the first token is the time.
	if (_formatstyle == _Date || _formatstyle == _DateTime ) {
	  if (all.length > 0) {
	    // split takes a regular expression. A one-character separator such as "." or "|" is
	    // quoted when it is set; a longer one is used as given.
	    dt = all[0].split(_dateseparator);
	  }
	  if (all.length > 1) {
	    tm = all[1].split(_timeseparator);
	  }
	} else if (_formatstyle == _Time ) {
	  if (all.length > 0) tm = all[0].split(_timeseparator);
	}

	if (_gcalendar == null) _gcalendar=new GregorianCalendar();
	
	// The branch depends on which tokens were found, not on the style, so date-only style with two
	// tokens still uses the combined format.
	if (tm != null && dt !=null) {
	  if (_dateformat==null) _dateformat = DateFormat.getDateTimeInstance(_datestyle,_timestyle);  

	  
	  // Each part needs three numeric fields. Fewer raise an exception, which is reported and
	  // leaves null as the result.
	  year = Integer.parseInt(dt[0]);
	  // GregorianCalendar months start at zero, so a month field of 3 becomes 2.
	  month = Integer.parseInt(dt[1])-1;
	  day = Integer.parseInt(dt[2]);
	  hour = Integer.parseInt(tm[0]);
	  minute = Integer.parseInt(tm[1]);
	  second = Integer.parseInt(tm[2]);	  

	  _gcalendar.set(year, month, day, hour, minute, second);

	} else if (dt != null) {
	  if (_dateformat==null) _dateformat = DateFormat.getDateInstance(_datestyle);
	  year = Integer.parseInt(dt[0]);
	  month = Integer.parseInt(dt[1])-1;
	  day = Integer.parseInt(dt[2]);

	  _gcalendar.set(year, month, day);
	  // A zero date such as 0-0-0 gives year 0, month -1 and day 0, and the input text is then
	  // returned as is.
	  if ( year == 0 && month == -1 && day==0) ignore=true;	
	  

	} else if (tm != null) {
	  if (_dateformat==null) _dateformat = DateFormat.getTimeInstance(_timestyle);
	  
	  hour = Integer.parseInt(tm[0]);
	  minute = Integer.parseInt(tm[1]);
	  second = Integer.parseInt(tm[2]);
	  
	  // Only the time fields are set, so the date part stays at the calendar's creation date or
	  // the last date parsed.
	  _gcalendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
	  _gcalendar.set(GregorianCalendar.MINUTE, minute);
	  _gcalendar.set(GregorianCalendar.SECOND, second);
	  if (hour == 0 && minute == 0 && second==0 ) ignore = true;	  
	}
	
	
	
	Date t=_gcalendar.getTime();
	// Ignore is set only in the date-only and time-only branches; the combined branch always
	// formats.
	if (ignore ) result = str;
	else result = _dateformat.format(t);

	
	if (all.length >2) {
	  // For three tokens a, b and c, the formatted a and b are followed by " c".
	  for (int i=2; i < all.length; i++ ){ result = result+" "+all[i];}
	}
      }
          
    } catch (Exception ex ) {
          System.out.println(getType()+" : "+getName()+
			     ".Error "+ex+" parsing "+str);
    }
    
    return result;

  }

  public XmlConfigure xmlSet(String funcname, String value, String object,
			     Properties attrs) throws XmlConfigureException
  {
    XmlConfigure ret = this;
	
    
    if (funcname.equalsIgnoreCase("text") || 
	funcname.equalsIgnoreCase("datestyle")||
	funcname.equalsIgnoreCase("timestyle")||
	funcname.equalsIgnoreCase("parsedate")||
	funcname.equalsIgnoreCase("formatstyle")||
	funcname.equalsIgnoreCase("dateseparator")||
	funcname.equalsIgnoreCase("timeseparator")) {
      set(funcname, value, attrs);
    } else {
      // Names not listed above are left to ObjMgrCDSLabel.
      ret = super.xmlSet(funcname, value, object, attrs);
    }
    
    return ret;
  }




} // endclass
