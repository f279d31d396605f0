/*
 * A pull parser: each nextNode call reads characters until it has one text node, start tag or end
 * tag, then stores its kind, name, attributes, empty flag or text in fields that the getters
 * return until the next call. A single pushed-back character in _peek lets a token end on a
 * character that the next step still has to see, and read is the only path to the stream. Skipped
 * markup and whitespace-only text loop back inside nextNode, so a caller never sees them.
 */
package pdc.xml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import pdc.utils.CharBuffer;

/**
 * Reads XML nodes one at a time from a stream, byte by byte, so that it never reads past the
 * node it returns (a live connection carries one reply after another). Whitespace-only text,
 * comments, processing instructions and declarations are skipped. Text and attribute values
 * are decoded with pdc.server.encoding, and the standard entities are replaced.
 */
public class XmlStream
{
   /** a start tag, or an empty-element tag (isEmptyElement) */
   public final static int ELEMENT = 1;
   /** an end tag */
   public final static int END_ELEMENT = 2;
   /** text */
   public final static int TEXT = 3;

   InputStream _in;
   /**
    * The character pushed back, or -1 when there is none.
    */
   int _peek = -1;
   boolean _eof = false;
   /**
    * 0 before the first nextNode, which matches none of the node constants.
    */
   int _type = 0;
   String _name, _text;
   boolean _empty;
   Properties _attrs;
   /**
    * Shared by text, names and attribute values, and each use resets it first, so a result must be
    * taken with toString before the buffer is used again.
    */
   CharBuffer _buf = new CharBuffer();

   public XmlStream( InputStream in )
   {
      _in = in;
   }

   public boolean hasMoreData()
   {
      return( !_eof );
   }

   public int nodeType()
   {
      return( _type );
   }

   public String getName()
   {
      return( _name );
   }

   public String getText()
   {
      return( _text );
   }

   public boolean isEmptyElement()
   {
      return( _empty );
   }

   public Properties getAttributes()
   {
      return( _attrs );
   }

   int read() throws IOException
   {
      int c = _peek;
      _peek = -1;
      if( c < 0 )
         c = _in.read();
      // At end of stream this throws, so any text after the last tag is never returned as a node.
      if( c < 0 )
      {
         _eof = true;
         throw new EOFException( "end of XML stream" );
      }
      return( c );
   }

   /**
    * Advances to the next node; throws EOFException at the end of the stream.
    */
   public void nextNode() throws IOException
   {
      while( true )
      {
         int c = read();
         if( c != '<' )
         {
            _buf.reset();
            while( c != '<' )
            {
               _buf.append( c );
               c = read();
            }
            // The '<' is pushed back so the next call starts on the tag.
            _peek = c;
            _text = decode( _buf.toString() );
            // For skipped whitespace text, _text still holds that whitespace.
            if( _text.trim().length() > 0 )
            {
               _type = TEXT;
               return;
            }
            continue;
         }
         c = read();
         if( c == '?' || c == '!' )
         {
            skipMarkup( c );
            continue;
         }
         _type = ELEMENT;
         if( c == '/' )
         {
            _type = END_ELEMENT;
            c = read();
         }
         // For "<a/>", the name is "a" and the '/' is pushed back, so readAttributes marks the
         // element empty.
         _name = readName( c );
         // A new Properties for each tag keeps an earlier element's attributes unchanged while a
         // caller still holds them.
         _attrs = new Properties();
         _empty = false;
         readAttributes();
         return;
      }
   }

   /**
    * Skips <?...?>, <!--...--> or <!...> after its "<".
    */
   void skipMarkup( int c ) throws IOException
   {
      StringBuffer sb = new StringBuffer();
      sb.append( (char) c );
      while( true )
      {
         sb.append( (char) read() );
         String s = sb.toString();
         // A comment needs at least 6 characters, so "!-->" does not end it, and "!---->" is the
         // shortest comment that does; other '!' markup ends at its first '>'.
         if( s.startsWith( "!--" ) ? (s.length() >= 6 && s.endsWith( "-->" ))
            : s.endsWith( c == '?' ? "?>" : ">" ) )
            return;
      }
   }

   String readName( int c ) throws IOException
   {
      _buf.reset();
      // A name is any run of characters above space, stopping at '>', '/' or '='.
      while( c > ' ' && c != '>' && c != '/' && c != '=' )
      {
         _buf.append( c );
         c = read();
      }
      _peek = c;
      return( _buf.toString() );
   }

   void readAttributes() throws IOException
   {
      while( true )
      {
         int c = read();
         if( c == '>' )
            return;
         if( c == '/' )
            _empty = true;
         else if( c > ' ' )
         {
            String name = readName( c );
            c = read();
            // Whitespace is skipped between a name and its '='.
            while( c <= ' ' )
               c = read();
            String value = "";
            // An attribute without '=' gets "", as in "<a checked>", and the character read is
            // pushed back for the loop.
            if( c == '=' )
            {
               c = read();
               while( c <= ' ' )
                  c = read();
               _buf.reset();
               if( c == '"' || c == '\'' )
               {
                  // A quoted value runs to the matching quote, so a '>' or blank inside it is
                  // kept.
                  int q = c;
                  while( (c = read()) != q )
                     _buf.append( c );
               }
               else
               {
                  while( c > ' ' && c != '>' )
                  {
                     _buf.append( c );
                     c = read();
                  }
                  // The '>' or blank that ends an unquoted value is pushed back so the outer loop
                  // sees it.
                  _peek = c;
               }
               value = decode( _buf.toString() );
            }
            else
               _peek = c;
            _attrs.setProperty( name, value );
         }
      }
   }

   /**
    * Replaces the five standard entities and character references.
    */
   static String decode( String s )
   {
      // Without '&', the string is returned as it is.
      int amp = s.indexOf( '&' );
      if( amp < 0 )
         return( s );
      StringBuffer sb = new StringBuffer( s.substring( 0, amp ) );
      for( int i = amp; i < s.length(); i++ )
      {
         char c = s.charAt( i );
         // The ';' must be at least two characters on, so "&;" is copied as written.
         int semi = s.indexOf( ';', i );
         if( c == '&' && semi > i + 1 )
         {
            String e = s.substring( i + 1, semi );
            String r = null;
            if( e.equals( "lt" ) ) r = "<";
            else if( e.equals( "gt" ) ) r = ">";
            else if( e.equals( "amp" ) ) r = "&";
            else if( e.equals( "quot" ) ) r = "\"";
            else if( e.equals( "apos" ) ) r = "'";
            else if( e.charAt( 0 ) == '#' )
            {
               try
               {
                  // "&#x41;" is parsed as hex 0x41 and "&#65;" as decimal 65, and both give 'A'. A
                  // bad reference such as "&#;" throws inside the try and is left as written.
                  r = new String( Character.toChars( e.charAt( 1 ) == 'x'
                     ? Integer.parseInt( e.substring( 2 ), 16 ) : Integer.parseInt( e.substring( 1 ) ) ) );
               }
               catch( Exception ex ) {}
            }
            // An unknown entity leaves r null, so the '&' is copied and the scan goes on with the
            // next character, leaving the entity text unchanged.
            if( r != null )
            {
               sb.append( r );
               // Skipping to the ';' lets the loop's i++ resume just past the entity.
               i = semi;
               continue;
            }
         }
         sb.append( c );
      }
      return( sb.toString() );
   }
}
