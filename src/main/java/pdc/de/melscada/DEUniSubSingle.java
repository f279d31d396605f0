/*
 * Builds a single-breaker unit substation into the shared props set: a substation, one breaker
 * above a two-winding transformer, one junction between them and a low-voltage bus. All are
 * positioned from the integer BusX/BusY and wired with makeConnection. Ids written by earlier
 * inserts, such as the station and breaker ids, are read back from props for later requests, so
 * the insert order matters. A final CIMUniSub insert records the caller's attributes.
 */
package pdc.de.melscada;

import pdc.de.DEConfig;
import pdc.de.PVTextAttribute;
import pdc.de.Properties;
import pdc.de.insert.DeBaseObject;

public class DEUniSubSingle extends DEUniSubBase
{
    public DEUniSubSingle(DEConfig configuration)
    {
        super(configuration,"_usubsingle");
    }

    /**
     * Same thirteen names as the ground variant; TXRTFieldClass, UniSubType, TransmissionMethod,
     * Capacity and HasEarth are read as well but not listed.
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
    	// Runs before any insert; the template keys it works from come from getTemplate and are
    	// referred to by addPVRTField below.
    	generateTemplate(props);

        String basectx = context+_ctxadd;
        String usname = required.getProperty("UniSubName");
        String hvl = required.getProperty("VoltageLevel1");
        String lvl = required.getProperty("VoltageLevel2");
        String busx = required.getProperty("BusX");
        String busy = required.getProperty("BusY");
        String txrtclass = required.getProperty("TXRTFieldClass");
        // Non-numeric or missing BusX/BusY throws here; with BusX=500 the symbols are drawn at
        // x=488 on the line at 500.
        int ibusx = Integer.parseInt(busx);
        int ibusy = Integer.parseInt(busy);
        int ieqx = ibusx - 12;
        String eqx = String.valueOf(ieqx);

        DeBaseObject sta = _config.getDEObject("Substation");
        Properties eqreq = new Properties();
        eqreq.setProperty("StationName",usname);
        eqreq.setProperty("CompanyName",required.getProperty("Company"));
        eqreq.setProperty("ZoneName",required.getProperty("Zone"));
        sta.processInsert(props,eqreq,basectx);
        // The station id read back here feeds StationName for the equipment and CimStation/Station
        // of the final record.
        String staid = props.getProperty(basectx+sta.getCtxAdd()+"_CimStation");
        
        DeBaseObject bkr = _config.getDEObject("CircuitBreaker");
        eqreq = new Properties();
        eqreq.setProperty("BreakerName",usname+"_bkr1");
        eqreq.setProperty("CompanyName",required.getProperty("Company"));
        eqreq.setProperty("ZoneName",required.getProperty("Zone"));
        eqreq.setProperty("StationName",staid);
        eqreq.setProperty("VoltageLevelName",hvl);
        eqreq.setProperty("NormalOpen", "0");
        // The single breaker is inserted under basectx itself, so its PV key is basectx plus
        // _breaker_pvbreaker_PVOBJ with no _bkr1 segment.
        bkr.processInsert(props,eqreq,basectx);
        String bkrid = props.getProperty(basectx+bkr.getCtxAdd()+"_CimPsr");
        String pvobj = basectx+"_breaker_pvbreaker_PVOBJ";
        setEquipment(props,pvobj,eqx,String.valueOf(ibusy-122));
        String measid = basectx+"_station_cimstation_PSR_Status_Status_TransformerBreakerStatus"+".FK_Terminal";
        // Points the transformer-breaker status measurement at the breaker's PSR id.
        props.setProperty(measid,bkrid);
        PVTextAttribute tt = _config.getRTFieldTextAttrib("Breaker");

        // The request still holds the breaker keys, so the transformer also receives them
        // alongside its own.
        eqreq.setProperty("TransformerName",usname+"_xfr");
        eqreq.setProperty("HighSideVoltageLevel",hvl);
        eqreq.setProperty("LowSideVoltageLevel",lvl);
        DeBaseObject xfr = _config.getDEObject("Transformer2W");
        xfr.processInsert(props,eqreq,basectx);
        pvobj = basectx+"_xfr2w_pvxfr_PVOBJ";
        setEquipment(props,pvobj,eqx,String.valueOf(ibusy-52));
        
        // The transformer RT field is added only when TXRTFieldClass is given.
        if (txrtclass != null)
        {
	        String tmplbase = "T.UniSubSingle.TXRTField";
	        addPVRTField(props,basectx+"_xfrrtf",_config.findPVStation(staid),"Station",txrtclass,tt,"_$"+tmplbase+".x","_$"+tmplbase+".y");
        }

        String node1ctx = basectx+"_node1";
        DeBaseObject node = _config.getDEObject("Junction");
        node.processInsert(props,eqreq,node1ctx);
        String pvnode1 = node1ctx+"_junction_pvjunction_PVOBJ";
        // The junction at (BusX, BusY-80) joins breaker terminal 2 to transformer terminal 1.
        setNode(props,pvnode1,busx,String.valueOf(ibusy-80));
  
        String busctx = basectx+"_bus";
        DeBaseObject bus = _config.getDEObject("Bus");
        eqreq.replaceProperty("BusName",usname+"_bus");
        // Only the bus takes the low-side level lvl.
        eqreq.replaceProperty("VoltageLevelName",lvl);
        bus.processInsert(props,eqreq,busctx);
        String pvbus = busctx+"_bus_pvbus_PVOBJ";
        setNode(props,pvbus,busx,busy);

        int ty1 = ibusy-122;
        String pvid = "_$"+pvnode1+".PK_PVObject";
        // Breaker terminal 1 connects to no object or terminal; all three points are at BusY-122,
        // e.g. 278 for BusY=400.
        makeConnection(props,basectx+"_breaker_pvbreaker",1,null,null,ibusx,ibusx,ibusx,ty1,ty1,ty1,"true");
        
        ty1 = ibusy-99;
        int ty2 = ibusy-80;
        // Breaker terminal 2 runs from BusY-99 down to the junction at BusY-80.
        makeConnection(props,basectx+"_breaker_pvbreaker",2,pvid,"T1",ibusx,ibusx,ibusx,ty1,ty2,ty2,"true");
        
        ty1 = ibusy-52;
        ty2 = ibusy-80;
        makeConnection(props,basectx+"_xfr2w_pvxfr",1,pvid,"T1",ibusx,ibusx,ibusx,ty1,ty2,ty2,"true");
        pvid = "_$"+pvbus+".PK_PVObject";
        // Transformer terminal 2 runs from BusY-29 to the bus at BusY.
        makeConnection(props,basectx+"_xfr2w_pvxfr",2,pvid,"T1",ibusx,ibusx,ibusx,ibusy-29,ibusy,ibusy,"true");
        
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
     * Supplies the default RT field position (300, 80) under the T.UniSubSingle.TXRTField keys.
     */
    protected String [][] getTemplate()
    {
    	String tmplbase = "T.UniSubSingle.TXRTField";
        String [][] templates = {{tmplbase+".x","300"},{tmplbase+".y","80"},{tmplbase+".y","80"}};
        return templates;
    }
}
