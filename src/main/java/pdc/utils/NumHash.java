package pdc.utils;

import java.util.Hashtable;

/**
 * Hash table keyed by long numbers.
 */
public class NumHash
{
   Hashtable _table = new Hashtable();

   public NumHash()
   {
   }

   /**
    * Returns null when the key is absent.
    */
   public Object get( long key )
   {
      return( _table.get( Long.valueOf( key ) ) );
   }

   public Object put( long key, Object value )
   {
      return( _table.put( Long.valueOf( key ), value ) );
   }

   public void clear()
   {
      _table.clear();
   }
}
