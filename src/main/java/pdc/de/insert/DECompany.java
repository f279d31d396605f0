package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a company, which PowerSystemResources name as CompanyName: one Company row, written as
 * DEOtsTitle writes one.
 */
public class DECompany extends DEOtsTitle
{
	public DECompany(DEConfig configuration)
	{
		super(configuration, "_company", "Company", new String[] { "name" });
	}
}
