package pdc.utils;

import java.util.Vector;

/**
 * A device that receives the messages kept by Log. Both calls are made while Log holds its lock.
 */
public interface Logging
{
   /**
    * A new kept message.
    */
   public void append( String msg );

   /**
    * The messages kept so far, when the device is added. The vector is Log's own buffer: copy it,
    * do not keep it.
    */
   public void replace( Vector messages );
}
