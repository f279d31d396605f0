/*
 * Decodes typed arrays carried as Base64 text in server properties, and writes arrays out as XML
 * elements. A setArray call must come first: it reads the encoding, element size, count and byte
 * order, decodes the text into _rawData, and, for elements wider than one byte, wraps the data in
 * a DataInputStream. The loadArray overloads then copy _count elements into an array supplied by
 * the caller, which must hold at least _count entries. Boolean, byte and String arrays read
 * _rawData directly, while the wider types read the stream. Read errors are printed rather than
 * thrown, and the rest of the array is left as it was.
 */
package pdc.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Properties;

/**
 * decode Base64 encoded data as pulled from a PDC property.
 */
public class ArrayDecoder 
{
	String _encoding, _order, _propbase;
	int _size, _count;
	String _encodedData;
	byte[] _rawData;
	Base64 _b64;
	DataInputStream _dstream;
	ByteArrayOutputStream _strbuf;
	/** encode used to decode the byte array strings */
	String _encode = null;	

	public ArrayDecoder()
	{
		// The server encoding is used only by loadArray(String) to turn each string's bytes into
		// text; a null or empty setting falls back to UTF-8.
		_encode = PDCEnv.getProperty( 
			"pdc.server.encoding", "UTF-8" );
	
		if( _encode == null || _encode.length() == 0 )
			_encode = "UTF-8";
			
		_b64 = new Base64();
	}
	
	/**
	 * use a server response and property base as the source of data.
	 */
	public void setArray( ServerResponse srvrresp, String propbase )
	{
		_propbase = propbase;
		_encoding = 
			srvrresp.getProperty(propbase + ".encoding", "base64");
		_size = srvrresp.getIntProperty(propbase + ".size", 0);
		_count = srvrresp.getIntProperty(propbase + ".count", 0);
		_order = 
			srvrresp.getProperty(propbase + ".byteorder", "little");
		_encodedData = srvrresp.getProperty(propbase, "");
		if(_encoding.equals("base64"))
			_rawData = _b64.decode(_encodedData);
		// Only elements wider than one byte get a stream; with size 0 or 1, _dstream keeps
		// whatever it held before, so only the boolean, byte and String loaders apply.
		if(_size > 1)
		{
			// DataInputStream reads big-endian values, so data in little order goes through
			// flipBytes before the stream is built.
			if(_order.equals("little"))
				_b64.flipBytes(_rawData, _b64.size(), _size);
			ByteArrayInputStream istream =
				new ByteArrayInputStream(_rawData);
			_dstream = new DataInputStream(istream);
		}
		_strbuf = new ByteArrayOutputStream();
	}

	/**
	 * use a string and Property object as the source of data.
	 */
	public int setArray( String data, Properties props )
	{
		_propbase = null;
		_encoding = props.getProperty("encoding", "base64");
		try
		{
			// A missing or non-numeric size or count becomes 0, and a count of 0 makes every
			// loader copy nothing.
			_size = Integer.parseInt(props.getProperty("size", "0"));
		}
		catch( Exception ex )
		{
			_size = 0;
		}
		try
		{
			_count = Integer.parseInt(props.getProperty("count", "0"));
		}
		catch( Exception ex )
		{
			_count = 0;
		}
		_order = props.getProperty("byteorder", "little");
		_encodedData = data;
		if(_encoding.equals("base64"))
			_rawData = _b64.decode(_encodedData);
		if(_size > 1)
		{
			if(_order.equals("little"))
				_b64.flipBytes(_rawData, _b64.size(), _size);
			ByteArrayInputStream istream =
				new ByteArrayInputStream(_rawData);
			_dstream = new DataInputStream(istream);
		}
		_strbuf = new ByteArrayOutputStream();
		// The count is returned so the caller can size the target array before calling loadArray.
		return(_count);
	}
	
	/**
	 * encode user data into an array element for XML inclusion.
	 */
	public void xmlencode(StringBuffer buffer, String tag, String data, int unitsize, int count)
	{
		buffer.append("<");
		buffer.append(tag);
		buffer.append(" encoding=\"base64\" size=\"");
		buffer.append(unitsize);
		buffer.append("\" count=\"");
		buffer.append(count);
		// The byte order is always written as big, whatever order the decoder last read.
		buffer.append("\" byteorder=\"big\">");
		buffer.append(data);
		buffer.append("</");
		buffer.append(tag);
		buffer.append(">");
	}

	/**
	 * encode user data into an array element for XML inclusion.
	 */
	public void xmlencode(StringBuffer buffer, String tag, String[] data, int count)
	{
		// String arrays are written with a unit size of 1, which sends them down the byte-wise
		// path when they are read back.
		xmlencode(buffer, tag, _b64.encode(data, count), 1, count);
	}

	/**
	 * encode user data into an array element for XML inclusion.
	 */
	public void xmlencode(StringBuffer buffer, String tag, long[] data, int count)
	{
		// Long arrays are written with a unit size of 8, which loadArray(long[]) reads with
		// readLong.
		xmlencode(buffer, tag, _b64.encode(data, count), 8, count);
	}

	/** decode the array */
	public void loadArray(boolean[] array)
	{
		for(int i = 0; i < _count; i++)
			array[i] = (_rawData[i] == 0 ? false : true);
	}

	/** decode the array */
	public void loadArray(byte[] array)
	{
		System.arraycopy(_rawData, 0, array, 0, _count);
	}

	/** decode the array */
	public void loadArray(short[] array)
	{
		try
		{
			for(int i = 0; i < _count; i++)
				array[i] = _dstream.readShort();
		}
		catch( Exception e )
		{
			System.out.println("Exception in array decoder: " + e);
		}
	}

	/** decode the array */
	public void loadArray(int[] array)
	{
		try
		{
			for(int i = 0; i < _count; i++)
				array[i] = _dstream.readInt();
		}
		catch( Exception e )
		{
			System.out.println("Exception in array decoder: " + e);
		}
	}

	/** decode the array */
	public void loadArray(long[] array)
	{
		try
		{
			// Size 4 widens each int to a long, size 8 reads longs directly, and any other size
			// leaves the array unchanged.
			switch( _size )
			{
				case 4:
					for(int i = 0; i < _count; i++)
						array[i] = (long) _dstream.readInt();
					break;
				case 8:
					for(int i = 0; i < _count; i++)
						array[i] = _dstream.readLong();
					break;
			}
		}
		catch( Exception e )
		{
			System.out.println("Exception in array decoder: " + e);
		}
	}

	/** decode the array */
	public void loadArray(float[] array)
	{
		try
		{
			for(int i = 0; i < _count; i++)
				array[i] = _dstream.readFloat();
		}
		catch( Exception e )
		{
			System.out.println("Exception in array decoder: " + e);
		}
	}

	/** decode the array */
	public void loadArray(double[] array)
	{
		try
		{
			for(int i = 0; i < _count; i++)
				array[i] = _dstream.readDouble();
		}
		catch( Exception e )
		{
			System.out.println("Exception in array decoder: " + e);
		}
	}

	/** decode the array */
	public void loadArray(String[] array)
	{
		String error = null;
		int  ofs = 0;
		for(int i = 0; i < _count; i++)
		{
			_strbuf.reset();
			// Each string ends at a zero byte; for the bytes 'a','b',0,'c',0 and a count of 2,
			// this yields "ab" and then "c", with ofs stepping past each terminator.
			while( _rawData[ofs] != 0 )
			{
				_strbuf.write(_rawData[ofs]);
				ofs++;
			}
			ofs++;
			try
			{
				array[i] = _strbuf.toString(_encode);
			}
			catch( Exception ex )
			{
				// On an encoding error the bytes are decoded with the platform default charset,
				// and only the last error is printed after the loop.
				array[i] = _strbuf.toString();
				error = ex.toString();
			}
		}
		if( error != null )
			System.out.println("Exception in array decoder: " + error);
	}
}
