package pdc.xml;

import java.util.Properties;

/**
 * An object configured from XML elements by XmlParser.
 */
public interface XmlConfigure
{
   /**
    * Called for each element before its children.
    *
    * @param attribute  the element's tag name
    * @param value      the element's text before its first child, trimmed; null when it has none
    * @param fullname   the tag names from the root element down to this one, joined with "."
    * @param attributes the element's XML attributes (empty when it has none)
    * @return the object that receives the element's children (null: they are skipped)
    */
   public XmlConfigure xmlSet( String attribute, String value, String fullname, Properties attributes )
      throws XmlConfigureException;
}
