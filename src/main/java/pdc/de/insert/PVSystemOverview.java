package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds the system-overview display (entries "sysover_PVOBJ" and "sysover_DISP"). The request
 * is not read and may be null.
 */
public class PVSystemOverview extends PVBaseDE
{
	public PVSystemOverview(DEConfig configuration)
	{
		super(configuration, "_pvsover");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[0];
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		addPVSystemOverview(p);
	}
}
