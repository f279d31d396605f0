package pdc.objmgr;

import com.rallazo.ccapi.cds.CDSMethodHandler;

import pdc.cds.CDS;
import pdc.cds.CDSFactory;
import pdc.utils.Properties;

/**
 * A label that shows the value of one property of one resource of a CDS and follows its changes.
 * Its attributes: factdef (the factory, default the server's; set before cdsdef) and cdsdef (a
 * definition or an alias), as Tabular's parameters; resourcespec, as Synchroscope's; property.
 * The value goes to setText as text, a date as its milliseconds. The factory is registered with
 * the root, whose cleanup releases it.
 */
public class ObjMgrCDSLabel extends ObjMgrLabel
{
   String _factdef = "";
   String _property = null;
   long _resourcespec = 0;
   CDSFactory _factory = null;
   CDS _cds = null;
   eventDataChanged _dataHandler = new eventDataChanged();

   public ObjMgrCDSLabel(RootObjMgrInterface mgr, String holdername, String name)
   {
      super(mgr, holdername, name);
      // The label is created here, so setText works right after construction.
      setObject(createObject(null));
   }

   public String getType()
   {
      return "ObjMgrCDSLabel";
   }

   public int set(String attribute, String value, Properties values)
   {
      String str = value;
      if (str == null && values != null)
         str = values.getProperty("value");
      if (attribute == null || str == null)
         return super.set(attribute, value, values);
      if (attribute.equalsIgnoreCase("factdef"))
         _factdef = str;
      else if (attribute.equalsIgnoreCase("cdsdef"))
         open(str);
      else if (attribute.equalsIgnoreCase("resourcespec"))
      {
         try
         {
            _resourcespec = Long.parseLong(str.trim());
         }
         catch (Exception ex)
         {
            System.out.println("The string " + str + " does not contain a valid resource spec");
         }
         show();
      }
      else if (attribute.equalsIgnoreCase("property"))
      {
         _property = str;
         show();
      }
      else
         return super.set(attribute, value, values);
      return 1;
   }

   void open(String cdsdef)
   {
      try
      {
         if (_factory == null)
         {
            _factory = CDSFactory.loadFactory(_factdef);
            _mgr.registerResource(_factory);
         }
         _cds = (CDS) _factory.getCDS(cdsdef, true);
         _cds.registerMethodHandler("EventPropertyValueChange", null, _dataHandler, null, 0);
         show();
      }
      catch (Exception e)
      {
         System.out.println(getType() + " " + getName() + ". Error " + e + " opening " + cdsdef);
      }
   }

   /** hands the value to setText, once the CDS and the property are known */
   void show()
   {
      if (_cds == null || _property == null)
         return;
      try
      {
         if ("Date".equals(_cds.getPropertyTypeName(_cds.getPropertyType(_property))))
            setText(String.valueOf(_cds.getDateValue(_property, _resourcespec).getTime()));
         else
            setText(_cds.getStringValue(_property, _resourcespec));
      }
      catch (Exception e)
      {
         System.out.println(getType() + " " + getName() + ". Error " + e + " reading " + _property);
      }
   }

   /** shows the value again when an event changes the property of the resource */
   class eventDataChanged implements CDSMethodHandler
   {
      public void notifyMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parms, long[] resspecs, int count)
      {
         for (int i = 0; i < count; i++)
         {
            if (resspecs[i] == _resourcespec && cds.getPropertyName(0).equals(_property))
               show();
         }
      }

      public com.rallazo.ccapi.cds.CDS callMethod(com.rallazo.ccapi.cds.CDS cds, com.rallazo.ccapi.cds.CDS parms, long[] resspecs, int count)
      {
         return null;
      }
   }
}
