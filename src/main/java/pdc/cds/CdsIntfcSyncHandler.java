package pdc.cds;

/**
 * Work to run while no factory's cdsinterface can talk to its server
 * (see CDSFactory.lockAllFactories).
 */
public interface CdsIntfcSyncHandler
{
   public void synchronize();
}
