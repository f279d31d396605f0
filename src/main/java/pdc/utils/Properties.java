package pdc.utils;

/**
 * Property set handed between the object managers and their server.
 */
public class Properties extends java.util.Properties
{
   static final long serialVersionUID = 1L;

   public Properties()
   {
      super();
   }
}
