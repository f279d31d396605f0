package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Attaches the turbine PrimeMoverName to the synchronous machine SynchronousMachineName:
 * one SyncMachPrimeMover row, written as DEOtsTitle writes one.
 */
public class DEAttachToSyncMach extends DEOtsTitle
{
	public DEAttachToSyncMach(DEConfig configuration)
	{
		super(configuration, "_smpm", "SyncMachPrimeMover",
			new String[] { "FK_SynchronousMachine", "FK_PrimeMover" });
	}
}
