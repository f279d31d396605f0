package pdc.cds;

import java.util.Vector;

/**
 * A window of resources fetched in one batch: their specs, the offset of the first one, and one
 * value array per property (int[], long[], float[], double[] or String[]) in the order asked for.
 */
public class BatchedResourceReturn
{
   private long _startOffset;
   private long[] _specs;
   private Vector _values = new Vector();

   public BatchedResourceReturn(long startOffset, long[] specs)
   {
      _startOffset = startOffset;
      _specs = specs;
   }

   /**
    * Adds the next property's values. The null flags are not kept: nothing reads them.
    */
   public void addData(Object values, boolean[] isNull)
   {
      _values.add(values);
   }

   public long getStartOffset()
   {
      return _startOffset;
   }

   public long[] getSpecs()
   {
      return _specs;
   }

   public Object getValues(int iprop)
   {
      return _values.elementAt(iprop);
   }
}
