package pdc.objmgr;

import java.awt.Component;
import java.awt.Container;

import pdc.utils.Properties;
import pdc.xml.XmlConfigure;
import pdc.xml.XmlConfigureException;

/**
 * Base of the objects a root object manager builds from its configuration. Each has a name,
 * wraps an object (usually a component) and is held by the object manager named by its holder
 * name, which the root finds by name.
 */
public abstract class ObjMgr implements ObjMgrInterface, XmlConfigure
{
   protected RootObjMgrInterface _mgr = null;
   protected String _holdername = null;
   protected String _name = null;
   protected Object _object = null;

   public ObjMgr(RootObjMgrInterface mgr, String holdername, String name)
   {
      _mgr = mgr;
      _holdername = holdername;
      _name = name;
      if (_mgr != null)
         _mgr.addObjMgr(this);
   }

   public abstract String getType();

   protected abstract Object createObject(Properties attributes);

   public String getName()
   {
      return _name;
   }

   public Object getObject()
   {
      return _object;
   }

   /**
    * Keeps the wrapped object and hands it to the holder, which adds it to its own object.
    */
   public void setObject(Object obj)
   {
      _object = obj;
      Object holder = getHolderObject();
      if (obj != null && holder instanceof ObjMgr)
         ((ObjMgr) holder).sdkadd(obj, null);
   }

   public Object getHolderObject()
   {
      Object holder = null;
      if (_mgr != null && _holdername != null)
         holder = _mgr.getObjMgr(_holdername);
      return holder;
   }

   /**
    * Adds a child's component to the wrapped container.
    */
   public void sdkadd(Object child, Properties attributes)
   {
      if (_object instanceof Container && child instanceof Component)
      {
         ((Container) _object).add((Component) child);
         ((Container) _object).validate();
      }
      else
         System.out.println(getType() + " " + getName() + " cannot hold " + child);
   }

   public int func(String name, Properties attributes)
   {
      System.out.println(getType() + " " + getName() + ". Unknown function " + name);
      return 0;
   }

   /**
    * Reports an attribute the object does not know.
    */
   public int set(String attribute, String value, Properties values)
   {
      if (attribute != null)
         System.out.println(getType() + " " + getName() + ". Unknown attribute " + attribute);
      return 0;
   }

   /**
    * Switches the object off; a subclass that holds a connection (ObjMgrClient) closes it.
    */
   public void off()
   {
   }

   /**
    * Configures the attribute named by an XML tag and returns the object for the tag's children.
    */
   public XmlConfigure xmlSet(String attribute, String value, String fullname, Properties attributes)
         throws XmlConfigureException
   {
      set(attribute, value, attributes);
      return this;
   }

   public XmlConfigure xmlSet(String attribute, String value, String fullname, java.util.Properties attributes)
         throws XmlConfigureException
   {
      Properties p = null;
      if (attributes instanceof Properties)
         p = (Properties) attributes;
      else
      {
         p = new Properties();
         if (attributes != null)
            p.putAll(attributes);
      }
      return xmlSet(attribute, value, fullname, p);
   }
}
