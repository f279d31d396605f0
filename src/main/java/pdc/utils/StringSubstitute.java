package pdc.utils;

import java.util.Properties;

/**
 * Replaces each ${name} in a text with the value of name. A name without a value, or a ${ with
 * no closing }, is left as written.
 */
public class StringSubstitute
{
   String _text;
   Properties _vars;

   public StringSubstitute( String text, Properties vars )
   {
      _text = text;
      _vars = vars;
   }

   public String substitute()
   {
      StringBuffer sb = new StringBuffer();
      int ofs = 0;
      int start;
      while( (start = _text.indexOf( "${", ofs )) >= 0 )
      {
         int end = _text.indexOf( '}', start + 2 );
         if( end < 0 )
            break;
         String value = _vars.getProperty( _text.substring( start + 2, end ) );
         sb.append( _text.substring( ofs, start ) );
         sb.append( value != null ? value : _text.substring( start, end + 1 ) );
         ofs = end + 1;
      }
      sb.append( _text.substring( ofs ) );
      return( sb.toString() );
   }
}
