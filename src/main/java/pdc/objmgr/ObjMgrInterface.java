package pdc.objmgr;

/**
 * An object built and held by a root object manager: it wraps an object (usually a
 * component) and knows the object that holds it.
 */
public interface ObjMgrInterface
{
   /** The wrapped object, e.g. a label, a panel, an applet or a window. */
   public Object getObject();

   /** The object manager that holds this one, or null at the top. */
   public Object getHolderObject();
}
