package pdc.utils;

import java.util.Date;

/**
 * Trace of the HTTP-tunnelled CDS calls, printed to System.out. It is off unless
 * pdc.env.URLLogger is "true" and the tunnel is in use (pdc.var.URLBase set): cdsnet names the
 * tunnel's URL in every line, and a direct socket has none. GetLogger then returns the shared
 * logger, else null.
 */
public class URLLogger
{
   static URLLogger _logger = null;

   public static synchronized URLLogger GetLogger()
   {
      if( !PDCEnv.getProperty( "pdc.env.URLLogger" ).equals( "true" )
         || PDCEnv.getProperty( "pdc.var.URLBase", null ) == null )
         return( null );
      if( _logger == null )
         _logger = new URLLogger();
      return( _logger );
   }

   public synchronized void log( String msg )
   {
      System.out.println( new Date() + " URLLogger: " + msg );
   }
}
