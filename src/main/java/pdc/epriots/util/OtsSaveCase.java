/*
 * Holds the identity of a save case, an id, a real time, a virtual time and a description, with
 * plain getters and setters. Instances sort by real time through compareTo.
 */
package pdc.epriots.util;

import java.util.Date;

/**
* This class just keeps track of what ever's needed to identify
* a save case and interact with it.
*/
public class OtsSaveCase implements Comparable
{
	protected String _id;
	protected Date _realtime;
	protected Date _virtualtime;
	protected String _description;

	public OtsSaveCase()
	{
		_id = null;
		_realtime = null;
		_virtualtime = null;
		_description = null;
	}

	public OtsSaveCase(String id, Date realtime, Date virtualtime, String description)
	{
		_id = id;
		_realtime = realtime;
		_virtualtime = virtualtime;
		_description = description;
	}
	
	public String getId()
	{
		return _id;
	}

	public Date getRealTime()
	{
		return _realtime;
	}

	public Date getVirtualTime()
	{
		return _virtualtime;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public void setRealTime(Date realtime)
	{
		_realtime = realtime;
	}

	public void setVirtualTime(Date virtualtime)
	{
		_virtualtime = virtualtime;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public int compareTo(Object o)
	{
		// Orders by real time only. A null _realtime on either side throws NullPointerException,
		// and an argument that is not an OtsSaveCase throws ClassCastException.
		return _realtime.compareTo(((OtsSaveCase)o)._realtime);
	}
}
