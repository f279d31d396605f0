package pdc.cds;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a handler while it holds the lock of the cdsinterface of every shared factory. Each
 * interface synchronizes its calls on itself, so no factory talks to its server meanwhile.
 */
public class CdsFactorySynchronizer
{
   private Hashtable _factories;

   public CdsFactorySynchronizer(Hashtable factories)
   {
      _factories = factories;
   }

   public void performSynchronization(CdsIntfcSyncHandler h)
   {
      Vector intfcs = new Vector();
      synchronized (_factories)
      {
         Enumeration e = _factories.elements();
         while (e.hasMoreElements())
         {
            cdsinterface ci = ((TrackFactory)e.nextElement()).getFactory().getCDSInterface();
            if (ci != null && !intfcs.contains(ci))
               intfcs.add(ci);
         }
      }
      lockAndRun(intfcs, 0, h);
   }

   private void lockAndRun(Vector intfcs, int i, CdsIntfcSyncHandler h)
   {
      if (i == intfcs.size())
      {
         h.synchronize();
         return;
      }
      synchronized (intfcs.elementAt(i))
      {
         lockAndRun(intfcs, i + 1, h);
      }
   }
}
