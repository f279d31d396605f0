/*
 * Exports CDS contents as delimited text files. writeReports reads a configuration CDS whose rows
 * each give an ObjectName and a CDSName. For each row, writeSingleReport writes ObjectName.csv in
 * the output directory: an optional header of quoted property names, then one line per resource
 * with values in the same column order. Columns come from getPropertyInfo, which keeps only
 * properties whose Hidden flag is false.
 */
package pdc.cds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class CDSReporter
{
   protected CDSFactory _factory = null;
   protected String _dirname = null;
   protected File _dir = null;
   protected String _quoteChar = "\"";
   protected String _fieldDelim = ",";
   protected boolean _showHeaders = true;
   protected boolean _ignoreHidden = false;

   /**
    * Creates the output directory, with any missing parents, if it does not exist yet.
    */
   public CDSReporter( CDSFactory factory, String dirname)
   {
      _factory = factory;
      _dirname = dirname;
      _dir = new File( _dirname);
      if( !_dir.exists())
         {
            _dir.mkdirs();
         }
   }

   /**
    * Does not create the directory. With a null dirname, _dir stays null and files land relative
    * to the working directory, since new File(null, name) behaves like new File(name). Null quote
    * or delimiter arguments keep the defaults.
    */
   public CDSReporter( CDSFactory factory, String dirname, boolean showHeaders, boolean ignoreHidden, String quoteChar, String fieldDelimiter)
   {
      _factory = factory;
      _dirname = dirname;
      if( _dirname != null)
         {
            _dir = new File( _dirname);
         }
      _showHeaders = showHeaders;
      _ignoreHidden = ignoreHidden;
      if( quoteChar != null)
         {
            _quoteChar = quoteChar;
         }
      if( fieldDelimiter != null)
         {
            _fieldDelim = fieldDelimiter;
         }
   }
   public void writeReports( String configcds) throws FileNotFoundException
   {
      com.rallazo.ccapi.cds.CDS cfg = _factory.getCDS( configcds, true);
      long nres = cfg.getResourceCount();
      for( long ires = 0; ires < nres; ++ires)
         {
            long rs = cfg.getResourceSpec( ires);
            String objectName = cfg.getStringValue( "ObjectName", rs);
            String cdsname = cfg.getStringValue( "CDSName", rs);
            writeSingleReport( cdsname, objectName);
         }
      _factory.releaseCDS( cfg);
   }
   /**
    * The file is opened before the CDS is fetched, so a FileNotFoundException happens before any
    * CDS is requested. The finally block closes the stream even when fetching or writing fails.
    */
   public void writeSingleReport( String cdsname, String objectName) throws FileNotFoundException
   {
      File f = new File( _dir, objectName + ".csv");
      FileOutputStream fos = new FileOutputStream( f);
      BufferedOutputStream bos = new BufferedOutputStream( fos);
      PrintStream ps = new PrintStream( bos);
      com.rallazo.ccapi.cds.CDS cds = null;
      try
         {
            cds = _factory.getCDS( cdsname, true);
            PropInfo pi = getPropertyInfo( cds);
            if( _showHeaders)
               {
                  writeHeader( ps, pi);
               }
            writeReport( ps, cds, pi);
         }
      finally
         {
            _factory.releaseCDS( cds);
            ps.close();
         }
   }
   /**
    * Quotes every name and puts the delimiter only between names, so ObjectName and Type give
    * "ObjectName","Type". At least one name is needed, since the last one is printed after the
    * loop.
    */
   protected void writeHeader( PrintStream out, PropInfo pi)
   {
      String[] pn = pi.names;
      int i = 0;
      for( i = 0; i < pn.length - 1; ++i)
         {
            out.print( _quoteChar);
            out.print( pn[ i]);
            out.print( _quoteChar);
            out.print( _fieldDelim);
         }
      out.print( _quoteChar);
      out.print( pn[ i]);
      out.println( _quoteChar);
   }
   /**
    * Gathers the resource specs of visible properties first, then reads their names and types, so
    * names[i] and types[i] describe the same column.
    */
   protected PropInfo getPropertyInfo( com.rallazo.ccapi.cds.CDS cds)
   {
      com.rallazo.ccapi.cds.CDS pdef = cds.getPropertyDefinitions();
      PropInfo pi = new PropInfo();
      int nprop = (int)pdef.getResourceCount();
      ArrayList ndx = new ArrayList( nprop);
      int iprop = 0;
      for( iprop = 0; iprop < nprop; iprop++)
         {
            long rs = pdef.getResourceSpec( iprop);
            if( !pdef.getBooleanValue( "Hidden", rs))
               {
                  ndx.add( new Long( rs));
               }
         }
      String[] n = new String[ ndx.size()];
      int[] t = new int[ ndx.size()];
      for( iprop = 0; iprop < ndx.size(); ++iprop)
         {
            long rs = ( (Long)ndx.get( iprop)).longValue();
            n[ iprop] = pdef.getStringValue( "PropName", rs); 
            t[ iprop] = pdef.getIntValue( "PropType", rs);
         }
      _factory.releaseCDS( pdef);
      pi.names = n;
      pi.types = t;
      return pi;
   }
   /**
    * The last column is written after the inner loop so that no delimiter trails the line; as in
    * writeHeader, at least one column is required.
    */
   protected void writeReport( PrintStream out, com.rallazo.ccapi.cds.CDS cds, PropInfo pi)
   {
      long nres = cds.getResourceCount();
      int ncol = pi.names.length;
      int icol = 0;
      for( long ires = 0; ires < nres; ires++)
         {
            long rspec = cds.getResourceSpec( ires);
            for( icol = 0; icol < ncol - 1; ++icol)
               {
                  writeValue( out, cds.getStringValue( pi.names[ icol], rspec), pi.types[ icol]);
                  out.print( _fieldDelim);
               }
            writeValue( out, cds.getStringValue( pi.names[ icol], rspec), pi.types[ icol]);
            out.println( "");
         }
   }
   /**
    * With the default quote, a type-7 value a"b is written as "a""b". Values of other types are
    * written bare, and a null value prints as the text null.
    */
   protected void writeValue( PrintStream out, String val, int type)
   {
      // only values of property type 7 are quoted, and a quote inside them is doubled
      boolean dq = type == 7;
      if( dq)
         {
            out.print( _quoteChar);
         }
      out.print( dq && val != null ? val.replace( _quoteChar, _quoteChar + _quoteChar) : val);
      if( dq)
         {
            out.print( _quoteChar);
         }
   }
   /**
    * Builds an unshared factory and writes every report the control CSV lists. It then closes the
    * monitor so the polling thread finishes.
    */
   public static void main( String[] args)
   {
      CDSFactory f = CDSFactory.loadFactory( "CsvCDS:filename=config/factory.csv,readonly=true",
                                            "localhost", 5217, false);
      CDSReporter r = new CDSReporter( f, "/home/reportuser/reports");
      try
         {
            r.writeReports( "CsvCDS:filename=joins/modelexchange/report/reportctrl.csv,readonly=true");
         }
      catch( Exception e)
         {
            System.out.println( "Caught exception: " + e);
         }
      CDSFactoryMonitor.CloseMonitor();
   }
   /**
    * Parallel arrays filled by getPropertyInfo, one entry per visible property.
    */
   class PropInfo
   {
      public String[] names;
      public int[] types;
   }
}
