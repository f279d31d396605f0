/*
 * Shows a date or time in a label, turning the text given to setText into the displayed string in
 * one of two ways. By default the text is a count of milliseconds that formatDate renders with a
 * DateFormat. When parsedate is set, resetDate splits the text into date and time fields by the
 * configured separators, loads them into a calendar and renders that. set and xmlSet choose which
 * parts are shown and in which DateFormat styles, and change listeners are told the raw new text
 * and the old label text.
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

public class ObjMgrDateLabel extends ObjMgrLabel
{
  Vector _changeLabelListeners = new Vector();
  /**
   * _DateTime, _Time and _Date also serve as formatstyle codes. Their values are 1,
   * DateFormat.MEDIUM (2) and DateFormat.SHORT (3), so they are distinct and the comparisons on
   * _formatstyle can tell them apart.
   */
  public static final int _DateTime = 1;
  public static final int _Time = DateFormat.MEDIUM;
  public static final int _Date = DateFormat.SHORT;
  int _datestyle = _Date;
  int _timestyle = _Time;
  boolean _parsedate = false;
  int _formatstyle = _DateTime;
  /**
   * Built on first use from the styles in force at that moment and reused afterwards, since
   * neither formatDate nor resetDate rebuilds it.
   */
  DateFormat _dateformat = null;
  /**
   * Kept across resetDate calls, so any field a call does not set keeps its earlier value.
   */
  GregorianCalendar _gcalendar = null;
  String _dateseparator = "-";
  String _timeseparator = ":";
  public ObjMgrDateLabel(RootObjMgrInterface mgr,String holdername,String name)
  {
    super(mgr,holdername,name);
    setObject(createObject(null));
  }

  public String getType()
  {
    return "ObjMgrDateLabel";
  }

  public int set(String attribute,String value,Properties attributes)
  {
    // Returns 0 for the attributes handled here, otherwise the parent's result. Each attribute
    // reads its value from the argument, or failing that from the "value" entry of attributes, and
    // a null value leaves the setting as it was.
    int ret = 0;
    if (attribute == null)
      ret = super.set(attribute,value,attributes);
    else
    {
      if (attribute.equalsIgnoreCase("datestyle"))
      {
        String str = value;
        if (str == null && attributes != null)
          str = (String)attributes.get("value");

          if (str != null)
          {
            // Anything other than MEDIUM or LONG, ignoring case, falls back to SHORT.
            if (str.equalsIgnoreCase("MEDIUM"))
              _datestyle = DateFormat.MEDIUM;
            else if (str.equalsIgnoreCase("LONG"))
              _datestyle = DateFormat.LONG;
            else
              _datestyle = _Date;
          }

      }
      else if (attribute.equalsIgnoreCase("timestyle"))
      {
        String str = value;
        if (str == null && attributes != null)
          str = (String)attributes.get("value");
        if (str != null)
        {
          if (str.equalsIgnoreCase("MEDIUM"))
            _timestyle = DateFormat.MEDIUM;
          else if (str.equalsIgnoreCase("LONG"))
            _timestyle = DateFormat.LONG;
          else
            _timestyle = DateFormat.SHORT;
        }
      }
      else if (attribute.equalsIgnoreCase("parsedate"))
      {
        String str = value;
        if (str == null && attributes != null)
          str = (String)attributes.get("value");

        if (str != null)
          _parsedate = (str.equalsIgnoreCase("true"));
      }
      else if (attribute.equalsIgnoreCase("formatstyle"))
      {
        String str = value;
        if (str == null && attributes != null)
          str = (String)attributes.get("value");

        if (str != null)
        {
          // Anything other than time or date selects date and time together.
          if (str.equalsIgnoreCase("time"))
            _formatstyle = _Time;
          else if (str.equalsIgnoreCase("date"))
            _formatstyle = _Date;
          else
            _formatstyle = _DateTime;
        }
      }
      else if (attribute.equalsIgnoreCase("dateseparator"))
      {
        // Separators longer than one character go to split as regular expressions, exactly as
        // given.
        String str = value;
        if (str == null && attributes != null)
          str = (String)attributes.get("value");
        // split reads a separator as a regular expression; a single character is taken as itself
        if (str != null)
          _dateseparator = (str.length() == 1) ? Pattern.quote(str) : str;

      }
      else if (attribute.equalsIgnoreCase("timeseparator"))
      {
        String str = value;
        if (str == null && attributes != null)
          str = (String)attributes.get("value");
        if (str != null)
          _timeseparator = (str.length() == 1) ? Pattern.quote(str) : str;
      }
      else
        ret = super.set(attribute,value,attributes);
    }
    return ret;
  }

  public void setText(String text)
  {
    if (_label != null)
    {
      String old = _label.getText();
      // The label gets the parsed or formatted result, which is null when conversion fails.
      if (_parsedate)
        _label.setText(resetDate(text));
      else
        _label.setText(formatDate(text));
      if (_changeLabelListeners.size() > 0)
      {
        // Listeners get the raw text, not the displayed one, and each key is set only when its
        // value is not null.
        Properties props = new Properties();
        if (text != null)
          props.setProperty("value",text);
        if (old != null)
          props.setProperty("oldvalue",old);
        if (_label != null)
          props.put("eventsource",_label);
        for(int i=0;i<_changeLabelListeners.size();i++)
        {
          ObjMgrEvent o = (ObjMgrEvent)_changeLabelListeners.elementAt(i);
          if (o != null)
            o.event(props);
        }
      }
    }

  }

  public String formatDate(String buffer)
  {
    String result = null;
    try
    {
      // The text must be a decimal count of milliseconds since the epoch. Anything else prints an
      // error and returns null.
      long ml = Long.parseLong(buffer);
      if (_dateformat == null)
      {
        if (_formatstyle == _Time)
          _dateformat = DateFormat.getTimeInstance(_timestyle);
        else if (_formatstyle == _Date)
          _dateformat = DateFormat.getDateInstance(_datestyle);
        else
          _dateformat = DateFormat.getDateTimeInstance(_datestyle,_timestyle);
      }
      result = _dateformat.format(new Date(ml));
    }
    catch(Exception ex)
    {
      System.out.println("" + getType() + " : " + getName() + ". Error " + ex + " formatting date from " + buffer);
    }
    return result;
  }
  public String resetDate(String str)
  {
    String result = null;
    boolean ignore = false;
    try
    {
      // The text is split on single spaces. In date modes the first part is the date and the
      // second the time, while in time mode only the first part is read.
      String [] all = str.split(" ");
      if (all != null)
      {
        String [] tm = null;
        String [] dt = null;
        if ((_formatstyle == _Date) ||
            (_formatstyle == _DateTime))
        {
          if (all.length > 0)
          {
            dt = all[0].split(_dateseparator);
          }
          if (all.length > 1)
          {
            tm = all[1].split(_timeseparator);
          }
        }
        else if (_formatstyle == _Time)
        {
          if (all.length > 0)
            tm = all[0].split(_timeseparator);
        }
        if (_gcalendar == null)
          _gcalendar = new GregorianCalendar();
          
        // Each part needs three fields, year, month and day, then hour, minute and second, and the
        // month is made zero-based for the calendar. A missing or non-numeric field throws, and
        // the method returns null.
        if ((tm != null) && (dt != null))
        {
          if (_dateformat == null)
            _dateformat = DateFormat.getDateTimeInstance(_datestyle,_timestyle);
          _gcalendar.set(Integer.parseInt(dt[0]),Integer.parseInt(dt[1])-1,
                         Integer.parseInt(dt[2]),
                         Integer.parseInt(tm[0]),
                         Integer.parseInt(tm[1]),
                         Integer.parseInt(tm[2]));
        }
        else if (dt != null)
        {
          if (_dateformat == null)
            _dateformat = DateFormat.getDateInstance(_datestyle);
          int y = Integer.parseInt(dt[0]);
          int m = Integer.parseInt(dt[1])-1;
          int d = Integer.parseInt(dt[2]);
          _gcalendar.set(y,m,d);
          // An all-zero date such as 0-0-0 gives y 0, m -1 and d 0 and is flagged, so the original
          // text is returned unformatted. The time case below does the same for 0:0:0.
          if ((y == 0) && (m == -1) && (d == 0))
            ignore = true;
        }
        else if (tm != null)
        {
          if (_dateformat == null)
            _dateformat = DateFormat.getTimeInstance(_timestyle);
          int h = Integer.parseInt(tm[0]);
          int m = Integer.parseInt(tm[1]);
          int  se = Integer.parseInt(tm[2]);
          _gcalendar.set(_gcalendar.HOUR_OF_DAY,h);
          _gcalendar.set(_gcalendar.MINUTE,m);
          _gcalendar.set(_gcalendar.SECOND,se);
          if ((h == 0) && (m == 0) && (se == 0))
            ignore = true;
        }

        Date t = _gcalendar.getTime();
        if (ignore)
          result = str;
        else
          result = _dateformat.format(t);
        // Append any trailing parts beyond date and time
        if (all.length > 2)
        {
          for(int i=2;i<all.length;i++)
            result = result + " "+all[i];
        }
      }
    }
    catch(Exception ex)
    {
      System.out.println("" + getType() + " : " + getName() + ".Error " + ex + " parsing " + str);
    }
    return result;

  }
  @Override
  public XmlConfigure xmlSet(String attribute,String value,String fullname,Properties attributes)
         throws XmlConfigureException
  {
    XmlConfigure xmlObject = this;

    // text is routed through set too, where it falls through to the parent's set.
    if (attribute.equalsIgnoreCase("text") ||
        attribute.equalsIgnoreCase("datestyle") ||
        attribute.equalsIgnoreCase("timestyle") ||
        attribute.equalsIgnoreCase("parsedate") ||
        attribute.equalsIgnoreCase("formatstyle") ||
        attribute.equalsIgnoreCase("dateseparator") ||
        attribute.equalsIgnoreCase("timeseparator"))
    {
      set(attribute,value,attributes);
    }
    else
      xmlObject = super.xmlSet(attribute,value,fullname,attributes);

    return xmlObject;
  }
}
