/*
 * Provides shared building steps for diagram inserts of single-bus substations. Subclasses fill
 * one Properties set `p` with keys grouped under a context prefix, and these helpers add to it.
 * Labels and RT fields are built by handing a fresh request Properties to another DE object
 * fetched from `_config` by name. Placement and width values are then written with
 * `replaceProperty` on PV object keys. The three width fields supply the widths written by
 * `setNode`, `setEquipment` and `makeConnection`, and subclasses may change them before calling
 * these helpers.
 */
package pdc.de.melscada;

import com.rallazo.ccapi.cds.CDS;

import pdc.de.DEConfig;
import pdc.de.PVTextAttribute;
import pdc.de.Properties;
import pdc.de.insert.DeBaseObject;
import pdc.pace.subsys.PaceSubSystem;

public abstract class DEUniSubBase
    extends DeBaseObject
{
    /**
     * Written as `.width` on bus nodes by `setNode`, kept as a string because every property value
     * is a string.
     */
    protected String _nodeWidth = "1";
    /**
     * Written as `.linewidth` on the `_PVOBJ` key of every connector built by `makeConnection`.
     */
    protected String _connLineWidth = "4";
    /**
     * Written as `.linewidth` on equipment PV objects by `setEquipment`.
     */
    protected String _pvpsrLineWidth = "4";

    public DEUniSubBase( DEConfig configuration,
                         String ctxadd) {
        super(configuration,ctxadd);
    }



    /**
     * The CDS is found through `findCDSName` for "PowerSystemResource`" and taken from the
     * configured subsystem. `key` must parse as a long; `Long.parseLong` throws
     * `NumberFormatException` otherwise and nothing is removed.
     */
    public void processDelete( String key) {

        String cdsname = findCDSName( "PowerSystemResource");

        PaceSubSystem pss = _config.getSubSystem();

        CDS c = pss.getCDS( cdsname);
        long pk = Long.parseLong( key);
        c.removeResource( pk);
    }

    /**
     * Declares one PowerSysResPowerSysRes record whose alias joins its parts, e.g. relname "R" and
     * alias "A" give "R_A_PSR2PSR". Its two foreign keys are set from `has` and `memberof`.
     */
    protected void addPsr2Psr( Properties p, String relname, String alias, String has, String memberof) {
        String p2alias = relname + "_" + alias + "_PSR2PSR";
        setCDSDef( p, p2alias, "PowerSysResPowerSysRes");
        p.setProperty( p2alias + ".FK_MemberOf", memberof);
        p.setProperty( p2alias + ".FK_Has", has);
    }


    //
    // The target terminal (t2) and target device (nodeid) are only set when non-null.
    //
    protected void makeConnection( Properties p, String objctx, int connectorNumber,
                                   String nodeid, String t2,
                                   int x1, int x2, int x3,
                                   int y1, int y2, int y3, String direct) {

        // All keys for connector n hang off objctx + "_CONN_n". For example, objctx
        // "S_bkr1_breaker_pvbreaker" with connector 2 gives
        // "S_bkr1_breaker_pvbreaker_CONN_2_PVCON", points _PVPT1 to _PVPT3, and line object
        // _PVOBJ.
        String conctxbase = objctx + "_CONN_" + connectorNumber;
        String conctx = conctxbase + "_PVCON";
        if( t2 != null) {
            p.replaceProperty( conctx + ".T2", t2);
        }
        if( nodeid != null) {
            p.replaceProperty( conctx + ".FK_Device2", nodeid);
        }
        p.replaceProperty( conctx + ".direct", direct);

        String pt1ctx = conctxbase + "_PVPT1";
        p.replaceProperty( pt1ctx + ".x", String.valueOf(x1));
        p.replaceProperty( pt1ctx + ".y",  String.valueOf( y1));

        String pt2ctx = conctxbase + "_PVPT2";
        p.replaceProperty( pt2ctx + ".x", String.valueOf(x2));
        p.replaceProperty( pt2ctx + ".y",  String.valueOf( y2));

        String pt3ctx = conctxbase + "_PVPT3";
        p.replaceProperty( pt3ctx + ".x", String.valueOf(x3));
        p.replaceProperty( pt3ctx + ".y",  String.valueOf( y3));

        String pvobjbase = conctxbase + "_PVOBJ";
        p.replaceProperty( pvobjbase + ".linewidth", _connLineWidth);
    }





    /**
     * Sends parent, font from `tt`, text and position in one request and inserts a PVLabel under
     * `alias`. `x` and `y` may be literal numbers or "_$"-prefixed template references, as
     * `addMiscLabels` passes.
     */
    protected void addPVLabel( Properties p, String alias, String parent, String value, PVTextAttribute tt,
                               String x, String y){
        Properties req = new Properties();
        req.setProperty( "PvParent", parent);
        req.setProperty( "FontName", tt._name);
        req.setProperty( "FontStyle", tt._style);
        req.setProperty( "FontSize", tt._size);
        req.setProperty( "FontColor", tt._color);
        req.setProperty( "Value", value);
        req.setProperty( "x", x);
        req.setProperty( "y", y);
        DeBaseObject pvl = _config.getDEObject("PVLabel");
        pvl.processInsert( p, req, alias);
    }

    /**
     * Unlike `addPVLabel`, the request carries no text or position. Placement is written after the
     * insert onto the label's own PV object key.
     */
    protected void addPVPSRLabel( Properties p, String alias, String parent,
                                  PVTextAttribute tt,
                                  String x, String y){
        Properties req = new Properties();
        req.setProperty( "PvParent", parent);
        req.setProperty( "FontName", tt._name);
        req.setProperty( "FontStyle", tt._style);
        req.setProperty( "FontSize", tt._size);
        req.setProperty( "FontColor", tt._color);
        DeBaseObject pvl = _config.getDEObject("PVPSRLabel");
        pvl.processInsert( p, req, alias);
        //
        //  Position the inserted label.
        //
        String la = alias + "_pvpsrlabel_PVOBJ";
        p.replaceProperty( la + ".x", x);
        p.replaceProperty( la + ".y", y);
    }



    protected void addMiscLabels( Properties p, String basectx, String staname){
        //
        //  Station name
        //
        String sctx = "_$" + basectx + "_station_pvstation";
        String pvstaid = sctx + "_PVOBJ.PK_PVObject";

        PVTextAttribute tt = _config.getLabelTextAttrib( "default");
        // The size change is made on `tt` before the first call. It also applies to the three RT
        // fields below, which reuse the same `tt`.
        tt._size = "20";
        addPVLabel( p, basectx + "_labsname", pvstaid, staname, tt,
                         "_$T.UniSub.StationName.x", "_$T.UniSub.StationName.y");

        addPVRTField( p, basectx + "_labctrl", pvstaid, "Station", "RTFieldIsRemote", tt,
                      "_$T.UniSub.RTFieldIsRemote.x", "_$T.UniSub.RTFieldIsRemote.y");

        addPVRTField( p, basectx + "_labalarmdisa", pvstaid, "Station", "RTFieldIsAlarmDisabled", tt,
                      "_$T.UniSub.RTFieldIsAlarmDisabled.x", "_$T.UniSub.RTFieldIsAlarmDisabled.y");

        addPVRTField( p, basectx + "_labsel", pvstaid, "Station", "RTFieldIsSelected", tt,
                      "_$T.UniSub.RTFieldIsSelected.x", "_$T.UniSub.RTFieldIsSelected.y");

    }


    /**
     * Works like `addPVLabel`, but names the parent's class and the RT field class instead of a
     * text value.
     */
    protected void addPVRTField( Properties p, String ctx, String pvparent, String parentclass, String pvrtfieldclass,
                                 PVTextAttribute tt, String x, String y) {

        Properties req = new Properties();
        req.setProperty( "PvParent", pvparent);
        req.setProperty( "PvParentClass", parentclass);
        req.setProperty( "PvRTFieldClass", pvrtfieldclass);
        req.setProperty( "FontName", tt._name);
        req.setProperty( "FontStyle", tt._style);
        req.setProperty( "FontSize", tt._size);
        req.setProperty( "FontColor", tt._color);
        req.setProperty( "x", x);
        req.setProperty( "y", y);

        DeBaseObject rtf = _config.getDEObject("PVRTField");
        rtf.processInsert( p, req, ctx);

    }


    /**
     * Sets `.width` for nodes, while `setEquipment` sets `.linewidth`. Positions are written as
     * given, with no parsing.
     */
    protected void setNode( Properties p, String pvobjctx, String x, String y) {
        p.replaceProperty( pvobjctx + ".x", x);
        p.replaceProperty( pvobjctx + ".y", y);
        p.replaceProperty( pvobjctx + ".width", _nodeWidth);
    }

    protected void setEquipment( Properties p, String pvobjctx, String x, String y) {
        p.replaceProperty( pvobjctx + ".x", x);
        p.replaceProperty( pvobjctx + ".y", y);
        p.replaceProperty( pvobjctx + ".linewidth", _pvpsrLineWidth);
    }




}
