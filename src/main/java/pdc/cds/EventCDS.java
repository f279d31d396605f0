package pdc.cds;

/**
 * The payload of one event: a single property, named after the event, with one text value per
 * resource spec. A structure event carries "added" with "1" for an added and "0" for a removed
 * spec; a data event carries the changed property. The arrays are copied, so the sender may
 * reuse them.
 */
public class EventCDS extends RamCDS
{
   public EventCDS(String name, String[] vals, long[] specs)
   {
      super(null);
      long[] sp = specs == null ? new long[0] : specs.clone();
      String[] v = new String[sp.length];
      if (vals != null)
         System.arraycopy(vals, 0, v, 0, Math.min(vals.length, sp.length));
      setResourceSpecs(sp);
      addProperty(name, v);
   }
}
