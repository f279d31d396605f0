package pdc.pace.subsys;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSFactory;

/**
 * The core subsystem of a pace server as the DE classes see it: its CDS factory and the CDSs
 * it hands out by alias.
 */
public interface PaceSubSystem
{
	public CDS getCDS(String name);

	public CDSFactory getCDSFactory();
}
