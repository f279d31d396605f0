package pdc.objmgr;

/**
 * The root that builds the object managers, holds them by name and owns the resources they
 * register (factories, connections) until it is cleaned up.
 */
public interface RootObjMgrInterface
{
   /** Keeps a resource for the root's cleanup. */
   public void registerResource(ManagerResourceInterface resource);

   /** Hands a CDS back to the factory it came from. */
   public void releaseCDS(com.rallazo.ccapi.cds.CDS cds);

   /** Keeps an object manager under its name so that the objects it holds can find it. */
   public void addObjMgr(ObjMgr obj);

   /** The object manager of the given name, or null. */
   public ObjMgrInterface getObjMgr(String name);
}
