/*
 * Wraps a Swing JLabel as an object manager. createObject builds the label, and set sends the
 * "text" attribute, matched without regard to case, to setText, while every other attribute goes
 * to ObjMgr.set.
 */
package pdc.objmgr;

import javax.swing.JLabel;

import pdc.utils.Properties;

/**
 * A label; its "text" attribute goes through setText, which subclasses override to format it.
 */
public class ObjMgrLabel extends ObjMgr
{
   protected JLabel _label = null;

   public ObjMgrLabel(RootObjMgrInterface mgr, String holdername, String name)
   {
      super(mgr, holdername, name);
   }

   public String getType()
   {
      return "ObjMgrLabel";
   }

   protected Object createObject(Properties attributes)
   {
      _label = new JLabel();
      return _label;
   }

   public void setText(String text)
   {
      // Until createObject has run, _label is null and the text is dropped.
      if (_label != null)
         _label.setText(text);
   }

   public int set(String attribute, String value, Properties values)
   {
      // For "text", 1 is returned no matter what setText does.
      int ret = 1;
      if (attribute != null && attribute.equalsIgnoreCase("text"))
      {
         String str = value;
         // A null value falls back to the "value" entry of values.
         if (str == null && values != null)
            str = values.getProperty("value");
         setText(str);
      }
      else
         ret = super.set(attribute, value, values);
      return ret;
   }
}
