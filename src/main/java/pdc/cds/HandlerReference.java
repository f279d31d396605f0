package pdc.cds;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak reference to a registered method handler that remembers the key it was registered
 * under, so the registration can still be cancelled once the handler is collected.
 */
public class HandlerReference extends WeakReference
{
   private String _name;

   public HandlerReference(com.rallazo.ccapi.cds.CDSMethodHandler h, String name, ReferenceQueue q)
   {
      super(h, q);
      _name = name;
   }

   public String getName()
   {
      return _name;
   }
}
