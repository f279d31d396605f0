package pdc.xml;

import java.io.IOException;

/**
 * Hands the elements read from an XmlStream to XmlConfigure objects.
 */
public class XmlParser
{
   XmlConfigure _root;

   public XmlParser( XmlConfigure root )
   {
      _root = root;
   }

   /**
    * Loads the element at the stream's current node with all its children, and returns after its
    * end tag without reading further. Each element goes to target.xmlSet before its children,
    * which go to the object that call returned.
    *
    * @param parent the full name of the element's parent; null for a root element
    */
   public void xmlLoad( XmlStream s, XmlConfigure target, String parent )
      throws XmlConfigureException, IOException
   {
      if( s.nodeType() != XmlStream.ELEMENT )
         return;
      String tag = s.getName();
      String fullname = (parent == null ? tag : parent + "." + tag);
      java.util.Properties attrs = s.getAttributes();
      boolean empty = s.isEmptyElement();
      String value = empty ? null : "";
      if( !empty )
      {
         s.nextNode();
         if( s.nodeType() == XmlStream.TEXT )
         {
            value = s.getText().trim();
            s.nextNode();
         }
      }
      XmlConfigure child = null;
      if( target != null )
         child = target.xmlSet( tag, value, fullname, attrs );
      if( !empty )
      {
         while( s.nodeType() != XmlStream.END_ELEMENT )
         {
            xmlLoad( s, child, fullname );
            s.nextNode();
         }
      }
   }
}
