package pdc.objmgr;

/**
 * A named resource that must be cleaned up when its manager shuts down.
 */
public interface ManagerResourceInterface
{
   public void cleanup();
   public String getName();
}
