package pdc.objmgr;

import java.util.Hashtable;
import java.util.Vector;

import pdc.utils.Properties;

/**
 * The root object manager. It wraps the top object (an applet or a window), holds the object
 * managers by name so that each finds its holder, and keeps the resources they register
 * (factories, connections) until cleanup, which cleans a resource up once for each registration.
 * While cleanup runs, the clean-operation flag tells the CDS connections not to reconnect.
 */
public class BaseRootObjMgr extends ObjMgr implements RootObjMgrInterface
{
   /**
    * True while a root manager is cleaning up; network clients then stop sending and
    * reconnecting.
    */
   protected static boolean _CleanOperation = false;
   Hashtable _objects = new Hashtable();
   Vector _resources = new Vector();

   public BaseRootObjMgr(String name, Object obj)
   {
      super(null, null, name);
      _mgr = this;
      addObjMgr(this);
      setObject(obj);
   }

   public static boolean getCleanOperation()
   {
      return _CleanOperation;
   }

   public String getType()
   {
      return "BaseRootObjMgr";
   }

   protected Object createObject(Properties attributes)
   {
      return getObject();
   }

   public void addObjMgr(ObjMgr obj)
   {
      if (obj.getName() != null)
         _objects.put(obj.getName(), obj);
   }

   public ObjMgrInterface getObjMgr(String name)
   {
      return (ObjMgrInterface) _objects.get(name);
   }

   public void registerResource(ManagerResourceInterface resource)
   {
      if (resource != null)
         _resources.addElement(resource);
   }

   public void releaseCDS(com.rallazo.ccapi.cds.CDS cds)
   {
      if (cds != null)
         cds.getCDSFactory().releaseCDS(cds);
   }

   /**
    * Cleans up every registered resource, with the clean-operation flag set while it does.
    */
   public void cleanup()
   {
      _CleanOperation = true;
      try
      {
         Object[] r = _resources.toArray();
         _resources.removeAllElements();
         for (int i = 0; i < r.length; i++)
         {
            try
            {
               ((ManagerResourceInterface) r[i]).cleanup();
            }
            catch (Exception e)
            {
               System.out.println(getType() + " " + getName() + ". Error " + e + " cleaning up " + r[i]);
            }
         }
      }
      finally
      {
         _CleanOperation = false;
      }
   }
}
