/*
 * Copies a text input file into a file in a chosen directory, then appends one fixed-layout line
 * per key, with every field read from the CDS as a string. Callers fill the settings through the
 * setters and then call append. append runs check first and, when asked, takes the two name widths
 * from the input's first line via readStringLength. Each appended line is the prefix value, two
 * names sized by formatName, and the data value.
 */
package pdc.epriots.util;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
* Formats a snapshot report.
* Reports include a list of keys and a list of prop values to produce.
*/
public class SeSnapshotFormatter
{
	protected static final int DefaultStationNameLength = 14;
	protected static final int DefaultEquipNameLength = 32;
	/**
	 * Token indexes, counted after splitting the input's first line on runs of spaces, where
	 * readStringLength finds the station and equipment name widths.
	 */
	protected static final int StationNameLengthOffset = 6;
	protected static final int EquipNameLengthOffset = 7;

	protected File _dir = null;
	protected String _outFileName = null;
	protected String _inFileName = null;
	protected int _staNameLen = DefaultStationNameLength;
	protected int _eqNameLen = DefaultEquipNameLength;

	/**
	 * Every field of an appended line is looked up here by property name and key; reset hands it
	 * back to its own factory.
	 */
	CDS _cds = null;
	long[] _key = null;

	String _dataProp = null;
	String _stationNameProp = null;
	String _stationKeyProp = null;
	String _equipNameProp = null;
	String _equipKeyProp = null;

	/**
	 * When true, append overwrites _staNameLen and _eqNameLen with the values read from the input
	 * file.
	 */
	boolean _locateStringLengths = false;
	String _prefixProp = null;

	public void reset()
	{
		_dir = null;
		_outFileName = null;
		_inFileName = null;
		_staNameLen = DefaultStationNameLength;
		_eqNameLen = DefaultEquipNameLength;
		// _cds must be set here, or getCDSFactory throws NullPointerException.
		CDSFactory f = _cds.getCDSFactory();
		f.releaseCDS(_cds);
		_cds = null;
		_key = null;
		_dataProp = null;
		_stationNameProp = null;
		_equipNameProp = null;
		_equipKeyProp = null;
	}
	
	/**
	* Just copy the input file and add a line per key. Unless the
	* string lengths are located from the input file's first line,
	* they need to be set directly.
	*/
	public void append()
	{
		// check returns true when a setting is missing, so nothing is written in that case.
		if (check())
		{
			return;
		}
		if (_locateStringLengths)
		{
			// Widths are read before any line is formatted, so formatName sees the values from the
			// file.
			readStringLength();
		}
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			if (!_dir.exists())
			{
				_dir.mkdirs();
			}
			bis =
				new BufferedInputStream(new FileInputStream(_inFileName));
			File fout = new File(_dir, _outFileName);
			// Deleting first means the output holds only this run's copy and lines.
			if (fout.exists())
			{
				fout.delete();
			}
			bos =
				new BufferedOutputStream(new FileOutputStream(fout));
			// The input bytes are copied unchanged, so the appended lines follow whatever the
			// input ends with.
			copyStream(bis, bos);
			bis.close();
			PrintStream ps = new PrintStream(bos);
			int nr = _key.length;
			String sn = null;
			String en = null;
			for (int ir = 0; ir < nr; ir++)
			{
				long k = _key[ir];
				// Line layout: prefix, station name padded or cut to _staNameLen, equipment name
				// to _eqNameLen, then data and a line break, with no separators.
				ps.print(_cds.getStringValue(_prefixProp, k));
				sn = formatName(k, _staNameLen, _stationNameProp, _stationKeyProp, true);
				en = formatName(k, _eqNameLen, _equipNameProp, _equipKeyProp, true);
				ps.print(sn);
				ps.print(en);
				ps.println(_cds.getStringValue(_dataProp, k));
			}
			// Closing the buffered stream flushes the printed lines to the file.
			bos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closes whatever is still open when an IOException cut the try block short.
				if (bis != null) bis.close();
				if (bos != null) bos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected String formatName(long pk, int maxlen, String nameProp, String keyProp, boolean pad)
	{
		StringBuffer sb = new StringBuffer();
		String name = _cds.getStringValue(nameProp, pk);
		String key = _cds.getStringValue(keyProp, pk);
		// A name that fits is padded with spaces to exactly maxlen when pad is set. A longer name
		// is cut so that name part, ':' and key total maxlen. For example, maxlen 14, name "NORTH
		// SUBSTATION 1" and key "42" give ncnt 11 and "NORTH SUBST:42".
		if (name.length() <= maxlen)
		{
			sb.append(name);
			if (pad)
			{
				int nfill = maxlen - name.length();
				for (int ifill = 0; ifill < nfill; ifill++)
				{
					sb.append(' ');
				}
			}
		}
		else
		{
			int kl = key.length();
			//	Allow for the ':' between the end of the original string
			//	and the beginning of the key.
			int ncnt = maxlen - kl - 1;
			// If the key is maxlen characters or longer, ncnt is negative and substring throws
			// StringIndexOutOfBoundsException.
			sb.append(name.substring(0, ncnt));
			sb.append(':');
			sb.append(key);
		}
		return sb.toString();
	}

	protected void copyStream(InputStream sin, OutputStream sout)
		throws IOException
	{
		byte[] buf = new byte[1024];
		// Reads in 1024-byte chunks until read returns -1 at end of stream.
		int rl = sin.read(buf);
		while (rl != -1)
		{
			sout.write(buf, 0, rl);
			rl = sin.read(buf);
		}
	}

	protected void readStringLength()
	{
		BufferedInputStream bis = null;
		try
		{
			bis =
				new BufferedInputStream(new FileInputStream(_inFileName));
			// Only one read of up to 80 bytes is made, so the widths must lie within the bytes it
			// returns.
			byte[] buf = new byte[80];
			bis.read(buf);
			String tstr = new String(buf);
			int idx = tstr.indexOf('\n');
			if (idx != -1)
			{
				tstr = tstr.substring(0, idx);
			}
			// For example, "a b c d e f 14 32" yields tok[6] "14" and tok[7] "32". A leading space
			// adds an empty first token and shifts these indexes, and a non-numeric field throws
			// NumberFormatException, which is not caught here.
			String[] tok = tstr.split(" +");
			//	The name lengths are fields of the first line
			_staNameLen = Integer.parseInt(tok[StationNameLengthOffset]);
			_eqNameLen = Integer.parseInt(tok[EquipNameLengthOffset]);
			bis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (bis != null) bis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when a setting is missing, printing only the first one found in this order.
	 */
	public boolean check()
	{
		if (_dir == null)
		{
			System.out.println("SeSnapshotFormatter: Must setDir with valid directory name");
			return true;
		}
		if (_outFileName == null)
		{
			System.out.println("SeSnapshotFormatter: Must setOutFileName");
			return true;
		}
		if (_inFileName == null)
		{
			System.out.println("SeSnapshotFormatter: Must setInFileName");
			return true;
		}
		if (_cds == null)
		{
			System.out.println("SeSnapshotFormatter: Must setCds");
			return true;
		}
		if (_key == null)
		{
			System.out.println("SeSnapshotFormatter: Must setKey");
			return true;
		}
		if (_dataProp == null)
		{
			System.out.println("SeSnapshotFormatter: Must setDataProp");
			return true;
		}
		if (_stationNameProp == null)
		{
			System.out.println("SeSnapshotFormatter: Must setStationNameProp");
			return true;
		}
		if (_stationKeyProp == null)
		{
			System.out.println("SeSnapshotFormatter: Must setStationKeyProp");
			return true;
		}
		if (_equipNameProp == null)
		{
			System.out.println("SeSnapshotFormatter: Must setEquipNameProp");
			return true;
		}
		if (_equipKeyProp == null)
		{
			System.out.println("SeSnapshotFormatter: Must setEquipKeyProp");
			return true;
		}
		return false;
	}

	public void generate()
	{
	}

	public CDS getCds()
	{
		return _cds;
	}

	public void setCds(CDS cds)
	{
		_cds = cds;
	}

	public String getDataProp()
	{
		return _dataProp;
	}

	public void setDataProp(String dataProp)
	{
		_dataProp = dataProp;
	}

	public File getDir()
	{
		return _dir;
	}

	public void setDir(String dir)
	{
		// The directory is only created later, by append, if it does not exist.
		_dir = new File(dir);
	}

	public int getEqNameLen()
	{
		return _eqNameLen;
	}

	public void setEqNameLen(int eqNameLen)
	{
		_eqNameLen = eqNameLen;
	}

	public String getEquipKeyProp()
	{
		return _equipKeyProp;
	}

	public void setEquipKeyProp(String equipKeyProp)
	{
		_equipKeyProp = equipKeyProp;
	}

	public String getEquipNameProp()
	{
		return _equipNameProp;
	}

	public void setEquipNameProp(String equipNameProp)
	{
		_equipNameProp = equipNameProp;
	}

	public String getInFileName()
	{
		return _inFileName;
	}

	public void setInFileName(String inFileName)
	{
		_inFileName = inFileName;
	}

	public long[] getKey()
	{
		return _key;
	}

	public void setKey(long[] key)
	{
		_key = key;
	}

	public String getOutFileName()
	{
		return _outFileName;
	}

	public void setOutFileName(String outFileName)
	{
		_outFileName = outFileName;
	}

	public int getStaNameLen()
	{
		return _staNameLen;
	}

	public void setStaNameLen(int staNameLen)
	{
		_staNameLen = staNameLen;
	}

	public String getStationKeyProp()
	{
		return _stationKeyProp;
	}

	public void setStationKeyProp(String stationKeyProp)
	{
		_stationKeyProp = stationKeyProp;
	}

	public String getStationNameProp()
	{
		return _stationNameProp;
	}

	public void setStationNameProp(String stationNameProp)
	{
		_stationNameProp = stationNameProp;
	}

	public boolean getLocateStringLengths()
	{
		return _locateStringLengths;
	}

	public void setLocateStringLengths(boolean locateStringLengths)
	{
		_locateStringLengths = locateStringLengths;
	}

	public String getPrefixProp()
	{
		return _prefixProp;
	}

	public void setPrefixProp(String prefixProp)
	{
		_prefixProp = prefixProp;
	}

	public void deleteOutputFile()
	{
		// Points at the same file that append writes, so _dir and _outFileName must already be
		// set.
		File lf = new File(_dir, _outFileName);
		if (lf.exists())
		{
			lf.delete();
		}
	}
}
