package pdc.xml;

/**
 * An element an XmlConfigure can't take.
 */
public class XmlConfigureException extends Exception
{
}
