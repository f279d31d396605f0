package pdc.epriots.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
* The snapshot is just an ASCII file with date and time 
* in the first line.
*/
public class SeSnapshotReader extends OtsSaveCase
{
	protected File _file;

	/**
	 * The save case fields stay unset until parse() is called.
	 */
	public SeSnapshotReader(File snapfile)
	{
		_file = snapfile;
	}
	
	/**
	 * Real time is the file's last-modified time. Virtual time comes from the first line, and the
	 * id and description come from the second.
	 */
	public void parse() throws IOException
	{
		_realtime = new Date(_file.lastModified());
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(_file)));
		String dateline = br.readLine();
		String titleline = br.readLine();
		br.close();
		parseDateLine(dateline);
		parseTitleLine(titleline);
	}

	/**
	 * The line is split on single spaces, so it needs at least three fields. The id is the third
	 * field, and the description is the second and third joined by a space.
	 */
	protected void parseTitleLine(String titleline)
	{
		String[] ts = titleline.split(" ");
		_id = ts[2];
		_description = new StringBuffer().append(ts[1]).append(" ").append(ts[2]).toString();
	}

	/**
	* The date line holds year, month, day, hour, minute and second.
	* Java time assumes zero based instead of 1 based months.
	*/
	protected void parseDateLine(String dateline)
	{
		// Expects six integer fields separated by runs of spaces. The time zone comes from the
		// default calendar.
		String[] d = dateline.split(" +");
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR, Integer.parseInt(d[0]));
		//	See note above about subtracting 1 from the month field
		gc.set(Calendar.MONTH, Integer.parseInt(d[1]) - 1);
		gc.set(Calendar.DATE, Integer.parseInt(d[2]));
		gc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d[3]));
		gc.set(Calendar.MINUTE, Integer.parseInt(d[4]));
		gc.set(Calendar.SECOND, Integer.parseInt(d[5]));
		//	Drop the milliseconds left over from the current time
		gc.clear(Calendar.MILLISECOND);
		_virtualtime = gc.getTime();
	}
}
