package pdc.cds;

/**
 * A text value, possibly null. Read as a number it is parsed leniently: a whole number, else a
 * decimal number cut down to the type asked for, else "true"/"false" as 1/0, else 0.
 */
public class StringValue extends Value
{
   private String _value;

   public StringValue(String value)
   {
      _value = value;
   }

   static long parseLong(String s)
   {
      if (s == null)
         return 0;
      s = s.trim();
      try
      {
         return Long.parseLong(s);
      }
      catch (NumberFormatException e)
      {
      }
      return (long)parseDouble(s);
   }

   static double parseDouble(String s)
   {
      if (s == null)
         return 0;
      s = s.trim();
      try
      {
         return Double.parseDouble(s);
      }
      catch (NumberFormatException e)
      {
      }
      return s.equalsIgnoreCase("true") ? 1 : 0;
   }

   public boolean booleanValue()
   {
      return parseDouble(_value) != 0;
   }

   public byte byteValue()
   {
      return (byte)parseLong(_value);
   }

   public short shortValue()
   {
      return (short)parseLong(_value);
   }

   public int intValue()
   {
      return (int)parseLong(_value);
   }

   public long longValue()
   {
      return parseLong(_value);
   }

   public float floatValue()
   {
      return (float)parseDouble(_value);
   }

   public double doubleValue()
   {
      return parseDouble(_value);
   }

   public String stringValue()
   {
      return _value;
   }
}
