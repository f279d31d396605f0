package pdc.de.insert;

import pdc.de.DEConfig;

/**
 * Adds a load group, which feeders and loads name as LoadGroupName: a PowerSystemResource and
 * its LoadGroup row, written as DETransmissionLine writes one.
 */
public class DELoadGroup extends DETransmissionLine
{
	public DELoadGroup(DEConfig configuration)
	{
		super(configuration, "_cimldgrp", "GroupName", "LoadGroup", new String[0]);
	}
}
