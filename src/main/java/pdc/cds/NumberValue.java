package pdc.cds;

/**
 * A numeric value. It keeps the kind it was made from, so an int or long prints without a
 * fraction. Booleans are cached as 1 and 0.
 */
public class NumberValue extends Value
{
   private Number _value;

   public NumberValue(int value)
   {
      _value = Integer.valueOf(value);
   }

   public NumberValue(long value)
   {
      _value = Long.valueOf(value);
   }

   public NumberValue(float value)
   {
      _value = Float.valueOf(value);
   }

   public NumberValue(double value)
   {
      _value = Double.valueOf(value);
   }

   public boolean booleanValue()
   {
      return _value.doubleValue() != 0;
   }

   public byte byteValue()
   {
      return _value.byteValue();
   }

   public short shortValue()
   {
      return _value.shortValue();
   }

   public int intValue()
   {
      return _value.intValue();
   }

   public long longValue()
   {
      return _value.longValue();
   }

   public float floatValue()
   {
      return _value.floatValue();
   }

   public double doubleValue()
   {
      return _value.doubleValue();
   }

   public String stringValue()
   {
      return _value.toString();
   }
}
