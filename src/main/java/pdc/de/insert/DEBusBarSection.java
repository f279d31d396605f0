package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a bus bar section in the station StationName; its PV object is ctx+"_bus_pvbus". DEGround
 * adds a ground the same way, with its own names, classes, size and one connector.
 */
public class DEBusBarSection extends PVBaseDE
{
	/** the request name of the device name, the CIM class, the PV class and size of the device */
	protected String _namekey, _cimclass, _pvclass, _size;
	protected int _numconn;

	public DEBusBarSection(DEConfig configuration)
	{
		this(configuration, "_bus", "BusName", "BusBarSection", "BusSection", "0", 0);
	}

	protected DEBusBarSection(DEConfig configuration, String ctxadd, String namekey, String cimclass,
		String pvclass, String size, int numconn)
	{
		super(configuration, ctxadd);
		_namekey = namekey;
		_cimclass = cimclass;
		_pvclass = pvclass;
		_size = size;
		_numconn = numconn;
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { _namekey, "CompanyName", "ZoneName", "StationName", "VoltageLevelName" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		// e.g. the entries context+"_bus_cimbus" and context+"_bus_pvbus"
		String basectx = context+_ctxadd;
		String dev = _ctxadd.substring(1);
		String cimalias = basectx+"_cim"+dev;
		String psrid = addCimPSR(p, cimalias, _cimclass, req.getProperty(_namekey), req);
		setContainer(p, cimalias, req);

		addPVPSR(p, basectx+"_pv"+dev, _pvclass, findPVStation(req.getProperty("StationName")),
			psrid, _numconn, new String[] { psrid }, _size, _size, "0", findPVSubType("OneLine"));
	}
}
