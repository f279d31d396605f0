package pdc.cds;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Compares the specs a CDS had with the specs it has now: the added specs are those only in the
 * new list, the removed ones those only in the old. A null old list counts as empty.
 */
public class StructureEventTest
{
   private Vector _added = new Vector();
   private Vector _removed = new Vector();

   public StructureEventTest(Collection oldSpecs, long[] newSpecs)
   {
      HashSet nset = new HashSet();
      for (int i = 0; i < newSpecs.length; i++)
      {
         Long rs = Long.valueOf(newSpecs[i]);
         nset.add(rs);
         if (oldSpecs == null || !oldSpecs.contains(rs))
            _added.add(rs);
      }
      if (oldSpecs != null)
      {
         Iterator it = oldSpecs.iterator();
         while (it.hasNext())
         {
            Object rs = it.next();
            if (!nset.contains(rs))
               _removed.add(rs);
         }
      }
   }

   public int changeCount()
   {
      return _added.size() + _removed.size();
   }

   public int getAddedCount()
   {
      return _added.size();
   }

   public long getAddedSpec(int i)
   {
      return ((Long)_added.elementAt(i)).longValue();
   }

   public int getRemovedCount()
   {
      return _removed.size();
   }

   public long getRemovedSpec(int i)
   {
      return ((Long)_removed.elementAt(i)).longValue();
   }
}
