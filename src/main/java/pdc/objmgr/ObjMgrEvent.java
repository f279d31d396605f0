package pdc.objmgr;

import pdc.utils.Properties;

/**
 * A listener of object-manager events. A null type or subtype matches every event; the
 * comparison ignores case.
 */
public interface ObjMgrEvent
{
   public String getEventType();

   public String getEventSubtype();

   public void event(Properties p);
}
