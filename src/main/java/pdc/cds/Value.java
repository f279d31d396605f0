package pdc.cds;

/**
 * One cached value of a property. BufferedCDS reads it back in whichever type it is asked for.
 */
public abstract class Value
{
   public abstract boolean booleanValue();
   public abstract byte byteValue();
   public abstract short shortValue();
   public abstract int intValue();
   public abstract long longValue();
   public abstract float floatValue();
   public abstract double doubleValue();
   public abstract String stringValue();
}
