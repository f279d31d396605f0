package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds the OTS title of a case: one row of OTS_TitleData, entry ctx+"_otstitle". The other CIM
 * records that are no PowerSystemResource write the same shape with their own names (see the
 * subclasses). Each column of the row comes from the request: a link FK_X to the object the
 * record belongs to from the request name XName (as setContainer takes FK_Station from
 * StationName), any other column from the request name of the same name.
 */
public class DEOtsTitle extends CimBaseDE
{
	/** the CIM class of the row and its columns */
	protected String _cimclass;
	protected String[] _columns;

	public DEOtsTitle(DEConfig configuration)
	{
		this(configuration, "_otstitle", "OTS_TitleData", new String[] { "Title" });
	}

	protected DEOtsTitle(DEConfig configuration, String ctxadd, String cimclass, String[] columns)
	{
		super(configuration, ctxadd);
		_cimclass = cimclass;
		_columns = columns;
	}

	public String[] getRequiredPropertyNames()
	{
		return requestNames(new String[0]);
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		String alias = context+_ctxadd;
		setCDSDef(p, alias, _cimclass);
		setColumns(p, alias, req);
	}

	/** Returns names followed by the request name of each column. */
	protected String[] requestNames(String[] names)
	{
		String[] r = new String[names.length+_columns.length];
		System.arraycopy(names, 0, r, 0, names.length);
		for (int i = 0; i < _columns.length; i++)
			r[names.length+i] = _columns[i].startsWith("FK_") ? _columns[i].substring(3)+"Name" : _columns[i];
		return r;
	}

	/** Sets each column of the entry alias to the value of its request name. */
	protected void setColumns(Properties p, String alias, Properties req)
	{
		String[] names = requestNames(new String[0]);
		for (int i = 0; i < _columns.length; i++)
			p.setProperty(alias+"."+_columns[i], req.getProperty(names[i]));
	}
}
