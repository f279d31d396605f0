package pdc.cds;

/**
 * A cached property column of a BufferedCDS: its values run parallel to the cached resource specs.
 * The values may be null until the first batch of rows arrives.
 */
public class Property
{
   private String _name;
   private Value[] _values;
   private int _propOfs;
   private int _type;
   /**
    * Raised on every change, so it tells versions of the column apart.
    */
   private long _sn = 0;

   public Property(String name, Value[] values, int propOfs, int type)
   {
      _name = name;
      _values = values;
      _propOfs = propOfs;
      _type = type;
   }

   public String getName()
   {
      return _name;
   }

   public int getType()
   {
      return _type;
   }

   public int getPropOfs()
   {
      return _propOfs;
   }

   public long getSN()
   {
      return _sn;
   }

   public Value getValue(int ofs)
   {
      return _values == null ? null : _values[ofs];
   }

   public void setValue(int ofs, Value v)
   {
      _values[ofs] = v;
      _sn++;
   }

   public void setValues(Value[] values)
   {
      _values = values;
      _sn++;
   }

   /**
    * Drops the value at ofs; the values after it move down by one.
    */
   public void removeValue(int ofs)
   {
      if (_values == null || ofs >= _values.length)
         return;
      Value[] nv = new Value[_values.length - 1];
      System.arraycopy(_values, 0, nv, 0, ofs);
      System.arraycopy(_values, ofs + 1, nv, ofs, _values.length - ofs - 1);
      _values = nv;
      _sn++;
   }
}
