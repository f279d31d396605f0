/*
 * Inserts a combined single-bus substation: a Substation, two circuit breakers, a three-winding
 * transformer, two junctions and a bus. It wires them on the diagram, adds the station labels, and
 * finally writes a CIMUniSub record. Every position comes from BusX and BusY. Later steps read ids
 * that earlier inserts wrote into `p`, such as the station id, the breaker PSR ids and the PV
 * object keys. The steps must therefore keep their order. `getTemplate` gives default coordinates
 * for the optional transformer RT field.
 */
package pdc.de.melscada;

import pdc.de.DEConfig;
import pdc.de.PVTextAttribute;
import pdc.de.Properties;
import pdc.de.insert.DeBaseObject;

public class DEUniSubCombo
    extends DEUniSubBase
{


    public DEUniSubCombo( DEConfig configuration) {
        // "_usubcombo" is appended to every context passed to `processInsert`, so all keys of one
        // insert share the prefix context + "_usubcombo".
        super(configuration, "_usubcombo");
    }

    /**
     * Lists 14 names. `processInsert` also reads TXRTFieldClass, UniSubType, TransmissionMethod
     * and Capacity, which are not listed. TXRTFieldClass is skipped when it is null.
     */
    public String[] getRequiredPropertyNames( ) {
        String[] rval = new String[14];
        rval[0] = "UniSubName";
        rval[1] = "Abbreviation";

        rval[2] = "VoltageLevel1";
        rval[3] = "VoltageLevel2";
        rval[4] = "VoltageLevel3";

        rval[5] = "Zone";
        rval[6] = "Company";
        rval[7] = "BusX";
        rval[8] = "BusY";

        rval[9] = "SubAddress";
        rval[10] = "SpecialPosition";
        rval[11] = "PSUnitNo";
        rval[12] = "CHNo";

        rval[13] = "IsVSControl";

        return rval;
    }



    public void processInsert( Properties p, Properties required, String context) {

        generateTemplate( p);


        String basectx = context + _ctxadd;
        String usname = required.getProperty( "UniSubName");
        String pvl = required.getProperty( "VoltageLevel1");
        String svl = required.getProperty( "VoltageLevel2");
        String tvl = required.getProperty( "VoltageLevel3");
        String txrtclass = required.getProperty( "TXRTFieldClass");
        String busx = required.getProperty( "BusX");
        String busy = required.getProperty( "BusY");

        // A non-numeric BusX or BusY throws `NumberFormatException` here, before anything else is
        // inserted besides the template.
        int ibusx = Integer.parseInt( busx);
        int ibusy = Integer.parseInt( busy);

        // eq x is the upper left corner of the symbol; the -12 centers it on the bus.
        int ieqx = ibusx - 12;
        // The left and right columns lie 60 to each side of the bus. Each symbol's x is 12 less
        // than its column. With BusX 400 this gives left 340 (symbol 328), right 460 (symbol 448),
        // and a centre symbol at 388.
        int ibusx_left = ibusx - 60;
        int ieqx_left = ibusx_left - 12;

        int ibusx_right = ibusx + 60;
        int ieqx_right = ibusx_right - 12;

        String eqx_left = String.valueOf( ieqx_left);
        String eqx_right = String.valueOf( ieqx_right);

        DeBaseObject sta = _config.getDEObject( "Substation");
        Properties eqreq = new Properties();
        eqreq.setProperty( "StationName", usname);
        eqreq.setProperty( "CompanyName", required.getProperty( "Company"));
        eqreq.setProperty( "ZoneName", required.getProperty( "Zone"));

        sta.processInsert( p, eqreq, basectx);
        // The station id is read back from the key the Substation insert wrote. It becomes the
        // StationName of both breakers and the CimStation/Station of the final record.
        String staid = p.getProperty( basectx + sta.getCtxAdd() + "_CimStation");

        //
        //  Breaker 1
        //
        String bkr1ctx = basectx + "_bkr1";
        DeBaseObject bkr = _config.getDEObject( "CircuitBreaker");
        eqreq = new Properties();
        eqreq.setProperty( "BreakerName", usname + "_bkr1");
        eqreq.setProperty( "CompanyName", required.getProperty( "Company"));
        eqreq.setProperty( "ZoneName", required.getProperty( "Zone"));
        eqreq.setProperty( "StationName", staid);
        eqreq.setProperty( "VoltageLevelName", pvl);
        eqreq.setProperty( "NormalOpen", "0");

        bkr.processInsert( p, eqreq, bkr1ctx);
        String bkr1id = p.getProperty( bkr1ctx + bkr.getCtxAdd() + "_CimPsr");
        String pvobj = bkr1ctx + "_breaker_pvbreaker_PVOBJ";
        // Breaker 1 sits in the right column, 122 above the bus. With BusY 500 this is y 378.
        setEquipment( p, pvobj, eqx_right, String.valueOf( ibusy - 122));

        //
        //  Link status point to breaker
        //
        String measid = basectx + "_station_cimstation_PSR_Status_Status_22kVTransformerBreakerStatus"
                        +      ".FK_Terminal";
        // This station status point is bound to breaker 1's PSR id. The key assumes the naming
        // produced by the Substation insert above.
        p.setProperty( measid, bkr1id);


        // Used only by the transformer RT field further down.
        PVTextAttribute tt = _config.getRTFieldTextAttrib( "Breaker");

        //
        //  Breaker 2
        //
        String bkr2ctx = basectx + "_bkr2";

        // The same request is reused, and only the name changes. Breaker 2 therefore shares
        // company, zone, station, voltage level and NormalOpen with breaker 1.
        eqreq.replaceProperty( "BreakerName", usname + "_bkr2");
        bkr.processInsert( p, eqreq, bkr2ctx);

        String bkr2id = p.getProperty( bkr2ctx + bkr.getCtxAdd() + "_CimPsr");
        pvobj = bkr2ctx + "_breaker_pvbreaker_PVOBJ";
        setEquipment( p, pvobj, eqx_left,  String.valueOf( ibusy - 122));

        //
        //  Link status point to breaker
        //
        measid = basectx + "_station_cimstation_PSR_Status_Status_33kVTransformerBreakerStatus"
                        +  ".FK_Terminal";
        p.setProperty( measid, bkr2id);


        //
        //  Transformer
        //
        eqreq.setProperty( "TransformerName", usname + "_xfr");
        eqreq.setProperty( "PrimaryVoltageLevel", pvl);
        eqreq.setProperty( "SecondaryVoltageLevel", svl);
        eqreq.setProperty( "TertiaryVoltageLevel", tvl);
        DeBaseObject xfr = _config.getDEObject( "Transformer3W");
        xfr.processInsert( p, eqreq, basectx);
        pvobj = basectx + "_xfr3w_pvxfr3_PVOBJ";
        // The transformer symbol goes to BusX − 24, BusY − 52. With BusX 400 and BusY 500 this is
        // x 376, y 448.
        setEquipment( p, pvobj, String.valueOf( ieqx - 12), String.valueOf( ibusy - 52));

        if( txrtclass != null) {
            String tmplbase = "T.UniSubCombo.TXRTField";
            // The field hangs off the station PV object found from `staid`. It is placed at the
            // T.UniSubCombo.TXRTField coordinates, which `getTemplate` defaults to 300, 80.
            addPVRTField( p, basectx + "_xfrrtf", _config.findPVStation( staid),
                          "Station", txrtclass, tt,
                          "_$" + tmplbase + ".x", "_$" + tmplbase + ".y");
        }


        // Junction 1
        String node1ctx = basectx + "_node1";
        DeBaseObject node = _config.getDEObject( "Junction");
        node.processInsert( p, eqreq, node1ctx);
        String pvnode1 = node1ctx + "_junction_pvjunction_PVOBJ";
        // Junction 1 starts at the right column minus 50 and has length 50. With BusX 400 it spans
        // 410 to 460, ending under breaker 1. Junction 2 starts at the left column, spanning 340
        // to 390. Both sit at BusY − 80.
        p.replaceProperty( pvnode1 +  ".x", String.valueOf(  ibusx_right - 50));
        p.replaceProperty( pvnode1 + ".y", String.valueOf(  ibusy - 80));
        p.replaceProperty( node1ctx + "_junction_pvjunction_NODE.length", "50");


        //  Junction 2
        String node2ctx = basectx + "_node2";
        node.processInsert( p, eqreq, node2ctx);
        String pvnode2 = node2ctx + "_junction_pvjunction_PVOBJ";
        String busx2 = String.valueOf( ibusx_left);
        p.replaceProperty( pvnode2 +  ".x", busx2);
        p.replaceProperty( pvnode2 + ".y", String.valueOf(  ibusy - 80));
        p.replaceProperty( node2ctx + "_junction_pvjunction_NODE.length", "50");

        // Bus
        String busctx = basectx + "_bus";
        DeBaseObject bus = _config.getDEObject( "Bus");
        eqreq.replaceProperty( "BusName", usname + "_bus");
        // The bus takes the tertiary voltage level, and its position is the raw BusX/BusY strings.
        eqreq.replaceProperty( "VoltageLevelName", tvl);
        bus.processInsert( p, eqreq, busctx);
        String pvbus = busctx + "_bus_pvbus_PVOBJ";
        setNode( p, pvbus, busx, busy);

        //
        //  Now start making connections
        //
        int y1 = ibusy - 122;
        // A "_$" reference to a PV object's PK_PVObject key. Connections use it as their target
        // device.
        String pvid = "_$" + pvnode2 + ".PK_PVObject";

        //  Breaker 2, connector 1
        makeConnection( p, bkr2ctx + "_breaker_pvbreaker", 1, null, null,
                        ibusx_left, ibusx_left, ibusx_left,
                        y1, y1, y1, "true");

        //  Breaker 2, connector 2
        y1 = ibusy - 99;
        int y2 = ibusy - 80;
        // Connector 2 runs from BusY − 99 down to the junction at BusY − 80. Breaker 2 goes to T1
        // of junction 2, and breaker 1 goes to T6 of junction 1.
        makeConnection( p, bkr2ctx + "_breaker_pvbreaker", 2, pvid, "T1",
                        ibusx_left, ibusx_left, ibusx_left,
                        y1, y2, y2, "true");


        //  Breaker 1, connector 1
        y1 = ibusy - 122;
        pvid = "_$" + pvnode1 + ".PK_PVObject";
        makeConnection( p, bkr1ctx + "_breaker_pvbreaker", 1, null, null,
                        ibusx_right, ibusx_right, ibusx_right,
                        y1, y1, y1, "true");

        //  Breaker 1, connector 2
        y1 = ibusy - 99;
        y2 = ibusy - 80;
        makeConnection( p, bkr1ctx + "_breaker_pvbreaker", 2, pvid, "T6",
                        ibusx_right, ibusx_right, ibusx_right,
                        y1, y2, y2, "true");

        //  Transformer to Junction node 2, cond 2
        int x1 = ibusx - 12;
        y1 = ibusy - 52;
        y2 = ibusy - 80;
        pvid = "_$" + pvnode2 + ".PK_PVObject";
        makeConnection( p, basectx + "_xfr3w_pvxfr3", 2, pvid, "T6",
                        x1, x1, x1,
                        y1, y2, y2, "true");

        //  Transformer to Junction node 1, cond 3
        x1 = ibusx + 12;
        pvid = "_$" + pvnode1 + ".PK_PVObject";
        makeConnection( p, basectx + "_xfr3w_pvxfr3", 3, pvid, "T1",
                        x1, x1, x1,
                        y1, y2, y2, "true");

        //  Transformer to Bus, cond 1
        pvid = "_$" + pvbus + ".PK_PVObject";
        // Conductor 1 runs straight down the bus x, from BusY − 28 to the bus at BusY.
        makeConnection( p, basectx + "_xfr3w_pvxfr3", 1, pvid, "T1",
                        ibusx, ibusx, ibusx,
                        ibusy - 28, ibusy, ibusy, "true");


        //
        //  Now labels
        //
        addMiscLabels( p, basectx, usname);

        //
        //  Unibus Substation
        //
        Properties usreq = new Properties();
        usreq.setProperty( "CimStation", staid);
        usreq.setProperty( "UniSubType", required.getProperty( "UniSubType"));
        usreq.setProperty( "TransmissionMethod", required.getProperty( "TransmissionMethod"));
        usreq.setProperty( "SubAddress", required.getProperty( "SubAddress"));
        usreq.setProperty( "Capacity", required.getProperty( "Capacity"));
        usreq.setProperty( "HasEarth", "false");
        usreq.setProperty( "Zone", required.getProperty( "Zone"));
        usreq.setProperty( "Company", required.getProperty( "Company"));
        usreq.setProperty( "Station", staid);
        usreq.setProperty( "VoltageLevel", pvl);

        String abbr = required.getProperty( "Abbreviation");
        String spcpos = required.getProperty( "SpecialPosition");
        String psno = required.getProperty( "PSUnitNo");
        String chno = required.getProperty( "CHNo");
        String isvscnt = required.getProperty( "IsVSControl");

        usreq.setProperty( "Abbreviation", abbr);
        usreq.setProperty( "SpecialPosition", spcpos);
        usreq.setProperty( "PSUnitNo", psno);
        usreq.setProperty( "CHNo", chno);
        usreq.setProperty( "IsVSControl", isvscnt);

        DeBaseObject usub = _config.getDEObject( "CIMUniSub");
        usub.processInsert( p, usreq, basectx);
    }




    /**
     * Each row is a key and its default value. `processInsert` refers to these keys as
     * "_$T.UniSubCombo.TXRTField.x" and ".y".
     */
    protected String[][] getTemplate() {
        String[][] templates = { { "T.UniSubCombo.TXRTField.x", "300", },
                                 { "T.UniSubCombo.TXRTField.y", "80",},

                               };
        return templates;
    }




}
