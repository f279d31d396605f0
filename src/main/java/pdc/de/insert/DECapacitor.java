package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a capacitor bank in the station StationName and voltage level VoltageLevelName: its
 * PowerSystemResource entry ctx+"_cimcap_PSR" and its CapacitorBank entry ctx+"_cimcap" sharing
 * that key, with its nominal MVAr. The other equipment of one station writes the same shape
 * with its own names (see the subclasses).
 */
public class DECapacitor extends DETransmissionLine
{
	public DECapacitor(DEConfig configuration)
	{
		this(configuration, "_cimcap", "CapacitorName", "CapacitorBank", new String[] { "NominalMVAr" });
	}

	protected DECapacitor(DEConfig configuration, String ctxadd, String namekey, String cimclass,
		String[] columns)
	{
		super(configuration, ctxadd, namekey, cimclass, columns);
	}

	public String[] getRequiredPropertyNames()
	{
		return requestNames(new String[] { _namekey, "CompanyName", "ZoneName", "StationName", "VoltageLevelName" });
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		super.processInsert(p, req, context);
		setContainer(p, context+_ctxadd, req);
	}
}
