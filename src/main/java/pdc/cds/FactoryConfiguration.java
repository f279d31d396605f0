package pdc.cds;

/**
 * The aliases and variables a factory is configured with, filled in by the cdsinterface that
 * creates it. The arrays start empty, so CDSFactory.loadFactoryConfig copies whatever is filled
 * in.
 */
public class FactoryConfiguration
{
   public String[] varname = new String[0];
   public String[] varvalue = new String[0];
   public String[] aliasname = new String[0];
   public String[] aliasvalue = new String[0];
}
