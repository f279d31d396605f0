package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Base of the DE objects that write CIM rows only, with no PV objects.
 */
public abstract class CimBaseDE extends DeBaseObject
{
	public CimBaseDE(DEConfig configuration, String ctxadd)
	{
		super(configuration, ctxadd);
	}

	/** Makes PSR has a member of PSR memberof, as entry relname+"_"+alias+"_PSR2PSR". */
	protected void addPsr2Psr(Properties p, String relname, String alias, String has, String memberof)
	{
		String relalias = relname+"_"+alias+"_PSR2PSR";
		setCDSDef(p, relalias, "PowerSysResPowerSysRes");
		p.setProperty(relalias+".FK_Has", has);
		p.setProperty(relalias+".FK_MemberOf", memberof);
	}
}
