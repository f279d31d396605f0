package pdc.objmgr;

import pdc.cds.CDS;

/**
 * An object that holds a CDS until it is stopped.
 */
public interface CDSContainerInterface
{
   public CDS getCDS();

   public void stop();
}
