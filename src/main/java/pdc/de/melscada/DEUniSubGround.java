/*
 * Builds a ground-type unit substation into the shared props set by running configured insert
 * objects in a fixed order: a substation, two circuit breakers, a ground, a two-winding
 * transformer, three junctions and a low-voltage bus. Each insert is keyed by a context prefix
 * made from the caller's context. Ids written by earlier inserts are read back from props and fed
 * into later requests, so the order matters. Drawing positions come from the integer BusX/BusY,
 * with the ground branch drawn 60 units left of the transformer branch. makeConnection calls then
 * wire the symbols, and a final CIMUniSub insert records the caller's attributes.
 */
package pdc.de.melscada;

import pdc.de.DEConfig;
import pdc.de.PVTextAttribute;
import pdc.de.Properties;
import pdc.de.insert.DeBaseObject;

public class DEUniSubGround extends DEUniSubBase
{
    public DEUniSubGround(DEConfig configuration)
    {
        super(configuration,"_usubground");
    }

    /**
     * Returns a new array of the thirteen names a caller must supply; processInsert also reads
     * TXRTFieldClass, UniSubType, TransmissionMethod, Capacity and HasEarth, which are not listed
     * here.
     */
    public String [] getRequiredPropertyNames()
    {
        String [] rval = new String[13];
        rval[0] = "UniSubName";
        rval[1] = "Abbreviation";
        rval[2] = "VoltageLevel1";
        rval[3] = "VoltageLevel2";
        rval[4] = "Zone";
        rval[5] = "Company";
        rval[6] = "BusX";
        rval[7] = "BusY";
        rval[8] = "SubAddress";
		rval[9] = "SpecialPosition";
        rval[10] = "PSUnitNo";
        rval[11] = "CHNo";
        rval[12] = "IsVSControl";
        return rval;
    }
    
    public void processInsert(Properties props, Properties required, String context)
    {
    	// Runs before any insert; the template keys it works from are the ones getTemplate
    	// returns, and addPVRTField below refers to them.
    	generateTemplate(props);

        String basectx = context+_ctxadd;
        String usname = required.getProperty("UniSubName");
        String hvl = required.getProperty("VoltageLevel1");
        String lvl = required.getProperty("VoltageLevel2");
        String busx = required.getProperty("BusX");
        String busy = required.getProperty("BusY");
        String txrtclass = required.getProperty("TXRTFieldClass");
        // A missing or non-numeric BusX or BusY makes parseInt throw here, before any equipment is
        // inserted.
        int ibusx = Integer.parseInt(busx);
        int ibusy = Integer.parseInt(busy);
        // With BusX=500 the transformer branch line is at x=500 and its symbols at 488, while the
        // ground branch line is at 440 and its symbols at 428.
        int ieqx = ibusx - 12;
        int ibusx2 = ibusx - 60;  // ground breaker
        int ieqx2 = ibusx2 - 12;
        String eqx = String.valueOf(ieqx);
        String eqx2 = String.valueOf (ieqx2);

        DeBaseObject sta = _config.getDEObject("Substation");
        Properties eqreq = new Properties();
        eqreq.setProperty("StationName",usname);
        eqreq.setProperty("CompanyName",required.getProperty("Company"));
        eqreq.setProperty("ZoneName",required.getProperty("Zone"));
        sta.processInsert(props,eqreq,basectx);
        // The substation id is read back from the key the substation insert wrote; it becomes
        // StationName for all later equipment and CimStation/Station of the final record.
        String staid = props.getProperty(basectx+sta.getCtxAdd()+"_CimStation");
        
        String bkr1ctx = basectx+"_bkr1";
        DeBaseObject bkr = _config.getDEObject("CircuitBreaker");
        // A fresh request drops the substation's StationName value; from here one request is
        // reused, so keys set for earlier inserts stay present in every later one.
        eqreq = new Properties();
        eqreq.setProperty("BreakerName",usname+"_bkr1");
        eqreq.setProperty("CompanyName",required.getProperty("Company"));
        eqreq.setProperty("ZoneName",required.getProperty("Zone"));
        eqreq.setProperty("StationName",staid);
        eqreq.setProperty("VoltageLevelName",hvl);
        eqreq.setProperty("NormalOpen", "0");
        bkr.processInsert(props,eqreq,bkr1ctx);
        String bkr1id = props.getProperty(bkr1ctx+bkr.getCtxAdd()+"_CimPsr");
        String pvobj = bkr1ctx+"_breaker_pvbreaker_PVOBJ";
        // Breaker 1 sits 122 above the bus row, e.g. y=278 for BusY=400.
        setEquipment(props,pvobj,eqx,String.valueOf(ibusy-122));
        String measid = basectx+"_station_cimstation_PSR_Status_Status_TransformerBreakerStatus"+".FK_Terminal";
        // Points the transformer-breaker status measurement at breaker 1's PSR id.
        props.setProperty(measid,bkr1id);
        PVTextAttribute tt = _config.getRTFieldTextAttrib("Breaker");

        String bkr2ctx = basectx+"_bkr2";
        // Only the name changes, so breaker 2 also gets voltage level hvl and NormalOpen 0; its
        // own context keeps its keys apart from breaker 1's.
        eqreq.replaceProperty("BreakerName",usname+"_bkr2");
        bkr.processInsert(props,eqreq,bkr2ctx);
        String bkr2id = props.getProperty(bkr2ctx+bkr.getCtxAdd()+"_CimPsr");
        pvobj = bkr2ctx+"_breaker_pvbreaker_PVOBJ";
        setEquipment(props,pvobj,eqx2,String.valueOf(ibusy-122));
        measid = basectx+"_station_cimstation_PSR_Status_Status_GroundBreakerStatus"+".FK_Terminal";
        props.setProperty(measid,bkr2id);

        // The ground and transformer are inserted under basectx itself; their PV object keys
        // differ only by the _ground and _xfr2w segments.
        DeBaseObject gnd = _config.getDEObject("Ground");
        eqreq.setProperty("GroundName",usname);
        gnd.processInsert(props,eqreq,basectx);
        pvobj = basectx+"_ground_pvground_PVOBJ";
        setEquipment(props,pvobj,eqx2,String.valueOf(ibusy-52));
        
        eqreq.setProperty("TransformerName",usname+"_xfr");
        eqreq.setProperty("HighSideVoltageLevel",hvl);
        eqreq.setProperty("LowSideVoltageLevel",lvl);
        DeBaseObject xfr = _config.getDEObject("Transformer2W");
        xfr.processInsert(props,eqreq,basectx);
        pvobj = basectx+"_xfr2w_pvxfr_PVOBJ";
        props.replaceProperty(pvobj+".x",eqx);
        props.replaceProperty(pvobj+".y",String.valueOf(ibusy-52));
        setEquipment(props,pvobj,eqx,String.valueOf(ibusy-52));
        
        // The transformer RT field is added only when TXRTFieldClass is given, placed at the
        // template position and using the breaker RT text attribute.
        if (txrtclass != null)
        {
	        String tmplbase = "T.UniSubGround.TXRTField";
	        addPVRTField(props,basectx+"_xfrrtf",_config.findPVStation(staid),"Station",txrtclass,tt,"_$"+tmplbase+".x","_$"+tmplbase+".y");
        }

        // Junction 1 at (BusX, BusY-80) joins breaker 1 to the transformer; junction 2 at
        // (BusX-60, BusY-80) joins breaker 2 to the ground; junction 3 at (BusX-60, BusY-140) is
        // the top point both breakers reach.
        String node1ctx = basectx+"_node1";
        DeBaseObject node = _config.getDEObject("Junction");
        node.processInsert(props,eqreq,node1ctx);
        String pvnode1 = node1ctx+"_junction_pvjunction_PVOBJ";
        setNode(props,pvnode1,busx,String.valueOf(ibusy-80));
  
        String node2ctx = basectx+"_node2";
        node.processInsert(props,eqreq,node2ctx);
        String pvnode2 = node2ctx+"_junction_pvjunction_PVOBJ";
        String busx2 = String.valueOf(ibusx2);
        props.replaceProperty(pvnode2+".x",busx2);
        props.replaceProperty(pvnode2+".y",String.valueOf(ibusy-80));
        setNode(props,pvnode2,busx2,String.valueOf(ibusy-80));

        String node3ctx = basectx+"_node3";
        node.processInsert(props,eqreq,node3ctx);
        String pvnode3 = node3ctx+"_junction_pvjunction_PVOBJ";
        props.replaceProperty(pvnode3+".x",busx2);
        props.replaceProperty(pvnode3+".y",String.valueOf(ibusy-140));
        // A length of 60 matches the offset between the two branch x positions.
        props.replaceProperty(node3ctx+"_junction_pvjunction_NODE.length","60");

        String busctx = basectx+"_bus";
        DeBaseObject bus = _config.getDEObject("Bus");
        eqreq.replaceProperty("BusName",usname+"_bus");
        // The bus alone takes the low-side level lvl; it sits on the bus row at (BusX, BusY).
        eqreq.replaceProperty("VoltageLevelName",lvl);
        bus.processInsert(props,eqreq,busctx);
        String pvbus = busctx+"_bus_pvbus_PVOBJ";
        setNode(props,pvbus,busx,busy);

        int ty1 = ibusy-122;
        int ty2 = ibusy-140;
        int ty3 = ibusy-140;
        String pvid = "_$"+pvnode3+".PK_PVObject";
        // Breaker 1 terminal 1 runs up to junction 3 on its terminal T7, e.g. from y=278 to 260
        // for BusY=400.
        makeConnection(props,bkr1ctx+"_breaker_pvbreaker",1,pvid,"T7",ibusx,ibusx,ibusx,ty1,ty2,ty3,"true");
        
        ty1 = ibusy-99;
        ty2 = ibusy-80;
        pvid = "_$"+pvnode1+".PK_PVObject";
        makeConnection(props,bkr1ctx+"_breaker_pvbreaker",2,pvid,"T1",ibusx,ibusx,ibusx,ty1,ty2,ty2,"true");
        
        ty1 = ibusy-52;
        ty2 = ibusy-80;
        makeConnection(props,basectx+"_xfr2w_pvxfr",1,pvid,"T1",ibusx,ibusx,ibusx,ty1,ty2,ty2,"true");
        pvid = "_$"+pvbus+".PK_PVObject";
        // Transformer terminal 2 runs down from BusY-29 to the bus at BusY.
        makeConnection(props,basectx+"_xfr2w_pvxfr",2,pvid,"T1",ibusx,ibusx,ibusx,ibusy-29,ibusy,ibusy,"true");
        
        ty1 = ibusy-122;
        ty2 = ibusy-140;
        pvid = "_$"+pvnode3+".PK_PVObject";
        makeConnection(props,bkr2ctx+"_breaker_pvbreaker",1,pvid,"T1",ibusx2,ibusx2,ibusx2,ty1,ty2,ty2,"true");
        
        ty1 = ibusy-99;
        ty2 = ibusy-80;
        pvid = "_$"+pvnode2+".PK_PVObject";
        makeConnection(props,bkr2ctx+"_breaker_pvbreaker",2,pvid,"T1",ibusx2,ibusx2,ibusx2,ty1,ty2,ty2,"true");
        
        ty1 = ibusy-52;
        // pvid still names junction 2, so the ground's line runs from BusY-52 up to BusY-80 there.
        makeConnection(props,basectx+"_ground_pvground",1,pvid,"T1",ibusx2,ibusx2,ibusx2,ty1,ty2,ty2,"true");

        addMiscLabels(props,basectx,usname);

        // Built from a fresh request, so none of the equipment keys reach the unit-substation
        // insert.
        Properties usreq = new Properties();
        usreq.setProperty("CimStation",staid);
        usreq.setProperty("UniSubType",required.getProperty("UniSubType"));
        usreq.setProperty("TransmissionMethod",required.getProperty("TransmissionMethod"));
        usreq.setProperty("Capacity",required.getProperty("Capacity"));
        usreq.setProperty("SubAddress",required.getProperty("SubAddress"));
        usreq.setProperty("HasEarth", required.getProperty("HasEarth"));
        usreq.setProperty("Zone",required.getProperty("Zone"));
        usreq.setProperty("Company",required.getProperty("Company"));
        usreq.setProperty("Station",staid);
        usreq.setProperty("VoltageLevel",hvl);
        
        String abbr = required.getProperty("Abbreviation");
        String spcpos = required.getProperty("SpecialPosition");
        String psno = required.getProperty("PSUnitNo");
        String chno = required.getProperty("CHNo");
        String isvscnt = required.getProperty("IsVSControl");
        
        usreq.setProperty("Abbreviation", abbr);
        usreq.setProperty("SpecialPosition", spcpos);
        usreq.setProperty("PSUnitNo", psno);
        usreq.setProperty("CHNo", chno);
        usreq.setProperty("IsVSControl", isvscnt);

        DeBaseObject usub = _config.getDEObject("CIMUniSub");
        usub.processInsert(props,usreq,basectx);
    }
    
    /**
     * Supplies the default RT field position (300, 80) under the T.UniSubGround.TXRTField keys.
     */
    protected String [][] getTemplate()
    {
    	String tmplbase = "T.UniSubGround.TXRTField";
        String [][] templates = {{tmplbase+".x","300"},{tmplbase+".y","80"}};
        return templates;
    }
}
