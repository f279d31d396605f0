package pdc.cds;

/**
 * Thrown when a method handler cannot be made.
 */
public class CDSCreateMethodHandlerException extends CDSException
{
   public CDSCreateMethodHandlerException(String msg)
   {
      super(msg);
   }
}
