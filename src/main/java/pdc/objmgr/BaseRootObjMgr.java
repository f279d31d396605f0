package pdc.objmgr;

/**
 * The root object manager.
 */
public class BaseRootObjMgr
{
   /**
    * True while a root manager is cleaning up; network clients then stop sending and
    * reconnecting.
    */
   protected static boolean _CleanOperation = false;

   public static boolean getCleanOperation()
   {
      return _CleanOperation;
   }
}
