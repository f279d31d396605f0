package pdc.objmgr;

/**
 * Marks an object that holds a CDS (CDSCache); nothing calls through it.
 */
public interface CDSContainerInterface
{
}
