package pdc.utils;

import java.util.Date;

/**
 * Trace of the HTTP-tunnelled CDS calls, printed to System.out. It is off unless
 * pdc.env.URLLogger is "true"; GetLogger then returns the shared logger, else null.
 */
public class URLLogger
{
   static URLLogger _logger = null;

   public static synchronized URLLogger GetLogger()
   {
      if( _logger == null && PDCEnv.getProperty( "pdc.env.URLLogger" ).equals( "true" ) )
         _logger = new URLLogger();
      return( _logger );
   }

   public synchronized void log( String msg )
   {
      System.out.println( new Date() + " URLLogger: " + msg );
   }
}
