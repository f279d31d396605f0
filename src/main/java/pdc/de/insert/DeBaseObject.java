package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Root of the DE objects. processInsert turns a request into entries of a property set: each
 * entry alias is declared with setCDSDef and its columns are the keys alias+"."+column (see
 * BulkInsertProcessor). Aliases are the context given by the caller plus the suffix _ctxadd.
 */
public abstract class DeBaseObject
{
	protected DEConfig _config = null;
	protected String _ctxadd = null;

	public DeBaseObject(DEConfig configuration, String ctxadd)
	{
		_config = configuration;
		_ctxadd = ctxadd;
	}

	public String getCtxAdd() { return _ctxadd; }

	public abstract void processInsert(Properties p, Properties req, String context);

	public abstract String[] getRequiredPropertyNames();

	/** Deletes nothing unless a subclass says otherwise. */
	public void processDelete(String key) { }

	/** Writes the {key, value} pairs of getTemplate into p. */
	public void generateTemplate(Properties p)
	{
		String[][] t = getTemplate();
		for (int i = 0; t != null && i < t.length; i++)
			p.setProperty(t[i][0], t[i][1]);
	}

	protected String[][] getTemplate() { return null; }

	/** Declares alias as an entry of the CDS that holds classname. */
	protected void setCDSDef(Properties p, String alias, String classname)
	{
		p.setProperty(alias+BulkInsertProcessor.CDSDEF, findCDSName(classname));
	}

	protected String findCDSName(String classname) { return _config.findCDSName(classname); }

	/**
	 * Adds a CIM object: the PowerSystemResource entry alias+"_PSR" (class, name when given,
	 * company and zone of the request) and the entry alias of cimclass sharing its key.
	 * Returns the reference to the new PSR key.
	 */
	protected String addCimPSR(Properties p, String alias, String cimclass, String name, Properties req)
	{
		String psralias = alias+"_PSR";
		setCDSDef(p, psralias, "PowerSystemResource");
		p.setProperty(psralias+".FK_Class", _config.findCIMClass(cimclass));
		if (name != null)
			p.setProperty(psralias+".name", name);
		p.setProperty(psralias+".FK_Company", req.getProperty("CompanyName"));
		p.setProperty(psralias+".FK_Zone", req.getProperty("ZoneName"));

		String psrid = "_$"+psralias+".PK_PowerSystemResource";
		setCDSDef(p, alias, cimclass);
		p.setProperty(alias+".PK_PowerSystemResource", psrid);
		return psrid;
	}

	/** Places the CIM entry alias in the station and voltage level of the request. */
	protected void setContainer(Properties p, String alias, Properties req)
	{
		p.setProperty(alias+".FK_Station", req.getProperty("StationName"));
		p.setProperty(alias+".FK_VoltageLevel", req.getProperty("VoltageLevelName"));
	}
}
