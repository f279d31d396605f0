package pdc.objmgr;

/**
 * The label of the CDS-fed views; it shows the text it is set to, as ObjMgrLabel does.
 */
public class ObjMgrCDSLabel extends ObjMgrLabel
{
   public ObjMgrCDSLabel(RootObjMgrInterface mgr, String holdername, String name)
   {
      super(mgr, holdername, name);
   }

   public String getType()
   {
      return "ObjMgrCDSLabel";
   }
}
