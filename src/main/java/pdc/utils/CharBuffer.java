package pdc.utils;

import java.io.UnsupportedEncodingException;

/** 
 * Character buffer used for fast string data assembly when encoding.
 * The characters are narrowed to bytes and decoded with the server
 * encoding when the string value is taken.
 */
public class CharBuffer 
{
	final static int BASE_SIZE = 200;
	
	/**
	 * string buffer.
	 */
	char[] _buf;
	
	/**
	 * length of data written to buffer.
	 */
	int _length = 0;

	/**
	 * encoding used with byte arrays.
	 */
	String _encode = null;
	
	/**
	 * default constructor.
	 */
	public CharBuffer()
	{
		_buf = new char[BASE_SIZE];
		_encode = PDCEnv.getProperty( 
			"pdc.server.encoding", "UTF-8" );
		
		if( _encode == null || _encode.length() == 0 )
			_encode = "UTF-8";
	}
	
	/**
	 * append a character to the string buffer.
	 */
	public void append(int value)
	{
		int newlen = _length + 1;
		// The buffer grows by BASE_SIZE one append early. At length 199 of 200, it grows to 400
		// before writing index 199.
		if(newlen >= _buf.length)
		{
			char[] tmp = new char[BASE_SIZE + _buf.length];
			System.arraycopy(_buf, 0, tmp, 0, _buf.length);
			_buf = tmp;
		}
		_buf[_length] = (char) value;
		_length = newlen;
	}
	
	/**
	 * reset the value of the buffer.
	 */
	public void reset()
	{
		// Capacity is kept; only the length is cleared.
		_length = 0;
	}
	
	/**
	 * get the buffer as a string value.
	 */
	public String toString()
	{
		String value = null;
		try
		{
			if( _encode != null )
			{
				String tmp = new String( _buf, 0, _length );
				byte[] buf = new byte[ _length ];
				for( int i = 0; i < _length; i++ )
					buf[i] = (byte) _buf[i];
				value = new String( buf, _encode );
			}
			else
			{
				value = new String( _buf, 0, _length );
			}
		}
		catch( UnsupportedEncodingException e )
		{
			value = new String( _buf, 0, _length );
		}
		return( value );
	}
	
	/**
	 * print the character codes in the buffer.
	 */
	public void get()
	{
		int n = _length;
		for( int i = 0; i < n; i++ )
			System.out.println("_buf = " + (int) _buf[i]);
	}
}
