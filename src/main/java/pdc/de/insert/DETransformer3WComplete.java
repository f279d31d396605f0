package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.Properties;

/**
 * Adds a three-winding transformer: windings on PrimaryVoltageLevel, SecondaryVoltageLevel and
 * TertiaryVoltageLevel, and its PV object ctx+"_xfr3w_pvxfr3" with three connectors.
 */
public class DETransformer3WComplete extends DETransformer2WComplete
{
	public DETransformer3WComplete(DEConfig configuration)
	{
		super(configuration, "_xfr3w");
	}

	public String[] getRequiredPropertyNames()
	{
		return new String[] { "TransformerName", "CompanyName", "ZoneName", "StationName",
			"PrimaryVoltageLevel", "SecondaryVoltageLevel", "TertiaryVoltageLevel" };
	}

	public void processInsert(Properties p, Properties req, String context)
	{
		addTransformer(p, req, context+_ctxadd, "_pvxfr3", "Transformer3W", "48",
			new String[] { req.getProperty("PrimaryVoltageLevel"),
				req.getProperty("SecondaryVoltageLevel"), req.getProperty("TertiaryVoltageLevel") });
	}
}
