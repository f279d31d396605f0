package com.rallazo.ccapi.cds;

/**
 * Hands out CDS objects by definition. A CDS names its factory through getCDSFactory.
 */
public interface CDSFactory {

	public CDS getCDS(String p_cdsDefinition, boolean p_cachingRecommended);
	public void releaseCDS(CDS p_cds);
	public boolean refresh();
	public void sync();

}
