package pdc.utils;

import java.util.Properties;

/**
 * Process-wide property store; all the methods are static. A name not set here is looked up in
 * the Java system properties, so programs are configured with -Dname=value.
 */
public class PDCEnv
{
   static Properties _props = new Properties();

   /**
    * Never returns null: an unset name gives "".
    */
   public static String getProperty( String name )
   {
      return( getProperty( name, "" ) );
   }

   /**
    * Returns def (which may be null) when the name is set neither here nor as a system property.
    */
   public static String getProperty( String name, String def )
   {
      String value = _props.getProperty( name );
      if( value == null )
      {
         try
         {
            value = System.getProperty( name );
         }
         catch( SecurityException e ) {}
      }
      return( value == null ? def : value );
   }

   public static void setProperty( String name, String value )
   {
      _props.setProperty( name, value );
   }

   /**
    * The properties set in this process (system properties are not included).
    */
   public static Properties getProperties()
   {
      return( _props );
   }
}
