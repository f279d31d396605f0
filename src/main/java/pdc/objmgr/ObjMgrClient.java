/*
 * Keeps a client connection to an object-manager server and passes the Properties messages it
 * receives to registered ObjMgrEvent listeners. connect, reached through func, set or xmlSet,
 * first tears down any earlier link. It then opens a connection whose own thread reads
 * length-framed serialized messages with readObject and hands each to sendToClients, and it may
 * also start a keepAlive thread that writes a heartbeat on the same output stream. Outgoing
 * "event" requests are framed by writeObject. Listeners also receive "connection" events: subtype
 * "started" after connect opens the link, and "terminated" when the reader thread ends.
 */
package pdc.objmgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import pdc.utils.PDCEnv;
import pdc.utils.Properties;
import pdc.utils.ReadCountedInputStream;
import pdc.utils.URLSocket;
import pdc.utils.URLSocketReader;
import pdc.xml.XmlConfigure;
import pdc.xml.XmlConfigureException;

public class ObjMgrClient extends ObjMgr implements ManagerResourceInterface
{
  /**
   * Current link, or null when none is open. The keep-alive loop and sendEvent read it, while
   * cleanup, connect and func("close") replace it.
   */
  connection _connection = null;
  keepAlive _keepAlive = null;

  // registered from the caller's thread, walked and pruned by the connection's reader thread
  List _eventClients = Collections.synchronizedList(new LinkedList());

  /**
   * Registers itself with the root manager as a resource once the parent state is built.
   */
  public ObjMgrClient(RootObjMgrInterface mgr,String holdername,String name)
  {
    super(mgr,holdername,name);
    mgr.registerResource(this);
  }


  @Override
  public String getType()
  {
    return "ObjMgrClient";
  }

  /**
   * Returns null, so this manager wraps no object of its own.
   */
  @Override
  protected Object createObject(Properties attributes)
  {
    return null;
  }

  public void sdkadd(Object obj,Properties attributes)
  {
    System.out.println("This object cannot have any children."+getType()+" name "+getName());
  }
  /**
 *@supplierCardinality 1
 *@clientCardinality 1
 */

  class connection implements Runnable
  {
    /**
     * Cleared by close or when a read returns null. The reader loop tests it only between reads,
     * so close stops the loop once the blocked read returns.
     */
    boolean _active = false;
    Socket _s = null;
    URLSocket _us = null;
    String _host;
    String _port;
    String _base;
    InputStream _in;
    OutputStream _out;
    Thread _thread = null;
    
    public connection(Socket s)
      throws IOException
    {
      _s = s;
      _in = _s.getInputStream();
      _out = _s.getOutputStream();
      initialize();
    }
    /**
     * When the pdc.var.URLBase property is set, the streams come from a URLSocket to the
     * "omserver" endpoint and host and port are not used for the link. Otherwise a plain TCP
     * socket is opened to host, and a non-numeric port throws NumberFormatException.
     */
    public connection(String host,String port)
       throws IOException
    {
      _host = host;
      _port = port;
      _base = PDCEnv.getProperty("pdc.var.URLBase",null);
      if (_base == null)
      {
        _s = new Socket(_host,Integer.parseInt(_port));
        _in = _s.getInputStream();
        _out = _s.getOutputStream();
      }
      else
      {
        _us = new URLSocket(_base,"omserver");
        _us.setEnableFastReadAfterWrite(false);
        _in = _us.getInputStream();
        _out = _us.getOutputStream();
      }
      initialize();
    }

    void setDebug(boolean d)
    {
      if (_us != null)
        _us.setDebug(d);
    }

    /**
     * Starts the reader thread, so both streams must be set before this call. With the Socket
     * constructor _host is null, and the thread name ends in "null".
     */
    void initialize()
    {
      _active = true;
      _thread = new Thread(this,"ObjMgrClient-" + _host);
      _thread.start();
    }
    public InputStream getInputStream()
    {
      return _in;
    }
    public OutputStream getOutputStream()
    {
      return _out;
    }

    /**
     * readObject also returns null on any read or deserialization error, so a broken stream ends
     * the loop quietly. A message that is not a Properties throws ClassCastException and ends the
     * loop through the catch. In every case listeners then receive a connection/terminated event.
     */
    public void run()
    {
      try
      {
        while (_active)
        {
          Object o = readObject(_in);
          if (o == null)
          {
            _active = false;
          }
          else
          {
            sendToClients((Properties) o);
          }
        }
      }
      catch(Exception e)
      {
        System.out.println("Read thread error: "+e);
        e.printStackTrace();
      }
      _active = false;
      _thread = null;
      Properties p = new Properties();
      p.setProperty("type","connection");
      p.setProperty("subtype","terminated");
      sendToClients(p);
    }
    boolean isActive()
    {
      return _active;
    }
    /**
     * Closing the socket makes a read blocked in the reader thread fail, which lets run reach its
     * terminated event.
     */
    public void close()
    {
      _active = false;
      if (_s != null)
      {
        try {_s.close();} catch (Exception e){}
      }
      if (_us != null)
      {
        try {_us.close();} catch (Exception e){}
      }
      _s = null;
      _us = null;
    }
  }

  /**
   * Heartbeat sender that connect starts only when keepalive is above zero, so _timeout is always
   * positive here.
   */
  class keepAlive implements Runnable
  {
    long _timeout = 0;
    Properties _event = null;
    boolean _running = false;
    Thread _thread = null;
    public keepAlive(long timeout)
    {
      _timeout = timeout;
      _event = new Properties();
      _event.setProperty("type","keepAlive");
      _running = true;
      _thread = new Thread(this,"ObjMgrKeepAlive");
      _thread.start();
    }
    public void close()
    {
      _running = false;
      _thread = null;
    }
    public void run()
    {
      // Stops when close clears _running, or when the outer _connection is dropped or goes
      // inactive, so func("close") also ends it. The one _event object is reused and its socketSet
      // replaced each round. A failed write is printed and tried again after the next sleep.
      while(_running && _connection != null && _connection.isActive())
      {
        try
        {
          HashSet socks = URLSocketReader.GetActiveSockets();
          _event.put("socketSet",socks);
          writeObject(_event,_connection.getOutputStream());
        }
        catch(Exception e)
        {
          System.out.println("ObjMgrClient KeepAlive Error: "+e);
        }
        try {Thread.sleep(_timeout);} catch(Exception e) {}
      }
    }
  }

  // Writes the serialized object prefixed with its length
  static public void writeObject(Object o,OutputStream outputstream)
      throws IOException
  {
    // The object is serialized on its own first, so its byte length is known before anything is
    // sent.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream objout = new ObjectOutputStream(bos);
    objout.writeObject(o);
    byte[] objarray = bos.toByteArray();
    byte[]objbuf;
    // A fresh ObjectOutputStream per message writes its own stream header, then the length, then
    // the bytes. readObject opens a new ObjectInputStream per message to match. flush pushes the
    // buffered block data into bos before toByteArray.
    bos = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bos);
    out.writeInt(objarray.length);
    out.write(objarray,0,objarray.length);
    out.flush();
    objbuf =  bos.toByteArray();
    outputstream.write(objbuf,0,objbuf.length);
  }

  // The classes the messages carry: the event and keep-alive Properties and the keep-alive's
  // socket set (a HashSet of names); anything else is refused.
  static final ObjectInputFilter _messageFilter = ObjectInputFilter.Config.createFilter(
      "pdc.utils.Properties;java.util.Properties;java.util.Hashtable;java.util.HashSet;java.util.Map$Entry;!*");

  /**
   * Returns null instead of throwing on any failure, including end of stream, a short body or a
   * class refused by the filter. The reader thread treats null as the end of the connection.
   */
  static public Object readObject(InputStream inputstream)
      throws IOException,ClassNotFoundException
  {
    Object o = null;
    try
    {
      ReadCountedInputStream rin = new ReadCountedInputStream(inputstream);
      ObjectInputStream objin = new ObjectInputStream(rin);
      int size = objin.readInt();
      byte objarray [] = new byte[size];
      // read may return fewer bytes than asked, so the loop keeps reading until all size bytes are
      // in. A read of zero or less means the stream ended mid-message.
      int count = objin.read(objarray);
      while(count < objarray.length)
      {
        int cnt = objin.read(objarray,count,objarray.length-count);
        if (cnt <= 0)
        {
          throw new IOException("ObjMgrClient.readObject Unexpected End of Input");
        }
        count += cnt;
      }
      ByteArrayInputStream bis = new ByteArrayInputStream(objarray);
      objin = new ObjectInputStream(bis);
      // Only the inner message stream is filtered, because the outer one carries just the int and
      // the raw bytes.
      objin.setObjectInputFilter(_messageFilter);
      o = objin.readObject();
    }
    catch(Exception ex)
    {
      System.out.println("OMClient.readObject. Error "+ex);
    }
    return o;
  }

  public boolean connect(Properties attrs)
  {
    // Closes any earlier connection and keep-alive first, so a reconnect does not leave two links
    // open on this client.
    cleanup();
    String host = attrs.getProperty("host","localhost");
    String port = attrs.getProperty("port","5218");
    // Defaults are localhost, port 5218 and no keep-alive. A non-numeric keepalive throws here,
    // outside the try, so the exception reaches the caller.
    long keepalive = Long.parseLong(attrs.getProperty("keepalive","0"));
    boolean isactive = false;
    try
    {
      _connection = new connection(host,port);
      Properties pr = new Properties();
      pr.setProperty("type","connection");
      pr.setProperty("subtype","started");
      sendToClients(pr);
      // True only when the connection was created and its reader is still running. A failure to
      // open it leaves false and prints the target.
      isactive = _connection.isActive();
      if (keepalive > 0)
      {
        _keepAlive = new keepAlive(keepalive);
      }
    }
    catch(Exception e)
    {
      System.out.println("ObjMgrClient Could not connect to "+host+":"+port);
    }
    return isactive;
  }

  public int func(String name, Properties attrs)
  {
    // Returns 1 for every name handled here, whatever connect reports, and 0 only when an
    // exception escapes. A null name returns 1 and does nothing.
    int ret = 1;
    if (name != null)
    {
      try
      {
        if (name.equalsIgnoreCase("connect"))
        {
          connect(attrs);
        }
        else if (name.equalsIgnoreCase("close"))
        {
            // Dropping _connection also ends the keep-alive loop, which checks it each round.
            if (_connection != null)
              _connection.close();
            _connection = null;
        }
        else if (name.equalsIgnoreCase("event"))
        {
          sendEvent(attrs);
        }
        else
          ret = super.func(name,attrs);
      }
      catch(Exception e)
      {
        ret = 0;
      }
    }
    return ret;
  }


  public void off()
  {
    // The connection is closed before the parent shuts down.
    cleanup();
    super.off();
  }
  public void cleanup()
  {
    System.out.println("OMClient.off. cleanup");
    try
    {
      if (_connection != null)
      {
        _connection.close();
        _connection = null;
      }
      if (_keepAlive != null)
      {
        _keepAlive.close();
        _keepAlive = null;
      }
    }
    catch(Exception ex)
    {
      // If a close throws, both references are still dropped so later calls start from nothing.
      _connection = null;
      _keepAlive = null;
    }
  }


  /**
   * A failed write closes and drops the connection, so later events are skipped without notice
   * until connect runs again.
   */
  private void sendEvent(Properties attrs)
  {
    if (_connection != null)
    {
      try
      {
        writeObject(attrs,_connection.getOutputStream());
      }
      catch(Exception e)
      {
        _connection.close();
        _connection = null;
      }
    }
  }
  public int set(String attribute,String value,Properties values)
  {
    int ret = 1;
    if (attribute == null)
        ret = super.set(attribute,value,values);
    else if (attribute.equalsIgnoreCase("connect"))
    {
      // Connection settings come from the values Properties, and value itself is not used.
      connect(values);
    }
    else
      ret = super.set(attribute,value,values);
    return ret;
  }
  public void registerEvent(ObjMgrEvent e)
  {
    // Duplicates are kept, so a client registered twice gets each event twice.
    if (e != null)
      _eventClients.add(e);
  }

  public void sendToClients(Properties p)
  {
    String type = p.getProperty("type","");
    String subtype = p.getProperty("subtype","");
    // Walks a snapshot, so clients can be removed below, or registered by another thread, without
    // disturbing the loop.
    Object [] c = _eventClients.toArray();
    for(int i=0;i<c.length;i++)
    {
      ObjMgrEvent e = (ObjMgrEvent)c[i];
        try
        {
          boolean send = false;
          String etype = e.getEventType();
          String esubtype = e.getEventSubtype();
          // A null event type takes every message. Otherwise the type must match ignoring case,
          // and a null subtype then takes every subtype of it. For example, a client with type
          // "connection" and no subtype gets both the started and the terminated events.
          if (etype == null)
            send = true;
          else if (etype.equalsIgnoreCase(type))
          {
            if (esubtype == null)
              send = true;
            else if (esubtype.equalsIgnoreCase(subtype))
              send = true;
          }
          if (send)
          {
            e.event(p);
          }
        }
        catch(Exception ex)
        {
          // Not there anymore - remove it from list
          System.out.println("Removing event client "+e);
          // An exception from any of the client's calls removes it for good.
          _eventClients.remove(e);
        }
    }
  }

  @Override
  public XmlConfigure xmlSet(String attribute,String value,String fullname,Properties attributes)
        throws XmlConfigureException
  {
    XmlConfigure xmlObject = this;

    // Only "connect" is handled here, through func with the element's attributes.
    if (attribute.equalsIgnoreCase("connect"))
    {
      func(attribute,attributes);
    }
    else
      xmlObject = super.xmlSet(attribute,value,fullname,attributes);

    return xmlObject;
  }

}
