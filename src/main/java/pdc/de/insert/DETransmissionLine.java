package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a transmission line: its PowerSystemResource entry ctx+"_cimtline_PSR" (name
 * TransmissionLineName, company and zone of the request) and its TransmissionLine entry
 * ctx+"_cimtline" sharing that key, with its conductor type and length. The other
 * PowerSystemResources that are no equipment of one station write the same shape with their own
 * names (see the subclasses); their columns come from the request as DEOtsTitle's do.
 */
public class DETransmissionLine extends DEOtsTitle
{
	/** the request name of the object's name */
	protected String _namekey;

	public DETransmissionLine(DEConfig configuration)
	{
		this(configuration, "_cimtline", "TransmissionLineName", "TransmissionLine",
			new String[] { "FK_ConductorType", "Length" });
	}

	protected DETransmissionLine(DEConfig configuration, String ctxadd, String namekey,
		String cimclass, String[] columns)
	{
		super(configuration, ctxadd, cimclass, columns);
		_namekey = namekey;
	}

	public String[] getRequiredPropertyNames()
	{
		return requestNames(new String[] { _namekey, "CompanyName", "ZoneName" });
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String alias = context+_ctxadd;
		addCimPSR(p, alias, _cimclass, req.getProperty(_namekey), req);
		setColumns(p, alias, req);
	}
}
