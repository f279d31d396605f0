package pdc.cds;

/**
 * Error reported by a CDS server, e.g. a CDSException element of a reply.
 */
public class CDSException extends Exception
{
   public CDSException( String msg )
   {
      super( msg );
   }
}
