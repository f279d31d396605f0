/*
 * Emulates a socket over HTTP by routing all traffic through the shared URLSocketReader. Each
 * instance builds its own URL from the base URL, service name, a key made of its hash code and the
 * creation time, and the reader id, then registers itself with the reader. write copies the bytes
 * and queues them on the reader. Incoming bytes arrive through addReceivedData, are appended to
 * _buffer and wake a blocked read, which moves them into _in and hands them out. close sends an
 * empty write to the socketclose URL, waits for the write queue to drain and then unregisters, and
 * the stream objects wrap this same instance.
 */
package pdc.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

public class URLSocket
{
   public static long _IOTimeout = 10*1000;
   
   String _baseurl, _service, _key, _name, _urlname;
   URL _url;
   /**
    * Bytes received but not yet handed out; read and available move them into _in in one block.
    */
   ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
   /**
    * The block currently being read; null when it is used up, so the next read takes a fresh copy
    * of _buffer.
    */
   ByteArrayInputStream _in;
   long _keepAliveTime = 2000L;
   /**
    * Cleared by close; write then throws, and read stops waiting.
    */
   boolean _active = true;
   boolean _debug = false;
   InputStream _readerInput = null;
   int _connectTimeout = 5000;
   
   String _readerid = null;
   
   boolean _enableFastReadAfterWrite = true;
   
   /*****
    *  creates a new URLSocket
    *
    *  @param baseurl the base url, i.e. "http://<host>:<port>/"
    *  @param service the name of the service
    */
   public URLSocket (String baseurl, String service)
              throws IOException
   {
      _baseurl = baseurl;
      _service = service;
      StringBuffer key = new StringBuffer();
      key.append("/");
      // Hash code plus the current time keep the key distinct between instances made by one
      // process.
      key.append(hashCode());
      key.append("-");
      key.append(System.currentTimeMillis());
      _key = key.toString();
      
      _readerid = URLSocketReader.GetReaderId(_baseurl);
      _urlname = _baseurl + _service + _key + "?" + _readerid;
      URI uri = URI.create(_urlname);
      // URI.create throws an unchecked IllegalArgumentException for bad syntax, while toURL can
      // throw a MalformedURLException, which is an IOException.
      _name = uri.getPath();
      _url = uri.toURL();
      // Registers only after _url is set, so the reader sees a complete socket.
      URLSocketReader.AddURLSocket(this);
   }


    /** Create a URLSocket with a connect time out
    *
    */
   public URLSocket (String baseurl, 
                     String service, 
                     int connectTimeout)
              throws IOException
   {
      this(baseurl, service);
      // Set after the main constructor, which has already registered the socket.
      _connectTimeout = connectTimeout;
   }


    /** Create a URLSocket in debug mode
    *
    */
   public URLSocket (String baseurl, 
                     String service, 
                     boolean debug)
              throws IOException
   {
      this(baseurl, service);
      _debug = debug;
   }



    /** Get the url name (path) of the connection
     */
   public String getURLName ()
   {
      return(_name);
   }


   public String getURL()
   {
       String url = null;
       if(_url != null)
           url = _url.toString();
           
       return url;
   }
   
    
   
   public URL getSocketURL()
   {
      return(_url);
   }


   /*****
    *  returns the base url.
    *
    *  @return the base url for the servlet
    */
   public String getBaseURL()
   {
      return(_baseurl);
   }
   
   
   /**
    * Synchronized, so it excludes addReceivedData, available and the locked part of read while
    * closing; the wait(10) calls release the lock so those can proceed meanwhile.
    */
   public synchronized void close ()
   {
      System.out.println("URLSocket. close " + this.hashCode()+" id="+_urlname);
      
      try {
          if( _readerInput != null) {
              _readerInput.close();
          }
      } catch(Exception e) { }
      
         //re-create the URL so we can close the connection
      try
      {
         String closeURL = _baseurl + "socketclose?id=" + _name + "&reader=" + _readerid;
         // _url is replaced by the close address, which carries this socket's path and reader id;
         // after close, getURL and getSocketURL return that address.
         _url = new URL(closeURL);
         
         //send a command to 'close' the socket
         byte[] empty = new byte[0];
         // A zero-length write is allowed and only queues the close request; _active is still true
         // at this point, so write doesn't throw.
         write(empty, 0, 0);
         // The reader drops writes of sockets no longer in its table: wait (at most 5 s) until it
         // has sent the close, then remove the socket.
         URLSocketReader rdr = URLSocketReader.GetURLSocketReader();
         // 500 rounds of 10 ms give the 5-second limit; the loop ends early once the queue is
         // empty or the reader stops running.
         for(int i = 0; rdr != null && rdr._running && rdr._writeQueue.size() > 0 && i < 500; i++) wait(10);
      }
      catch(Exception e)
      {
         System.out.println("URLSocket.close error " + e);
      }
      URLSocketReader.RemoveURLSocket(this);
      
      _active = false;
      // Wakes a reader blocked in read so it sees _active false and returns -1.
      notify();
   }
  
   
   protected void finalize ()
               throws Throwable
   {
      System.out.println("Finalizing URL socket: " + _urlname + " code " + hashCode());
      // Closes only sockets still open, so an explicit close followed by finalization doesn't send
      // a second close.
      if(_active) close();
      super.finalize();
   }
   
   
   public OutputStream getOutputStream ()
   {
      return(new URLSocketOutputStream(this));
   }
   
   
   public InputStream getInputStream ()
   {
      return(new URLSocketInputStream(this));
   }

   
   /**
    * Called with bytes received for this socket; appends them and wakes one waiting reader.
    */
   public synchronized void addReceivedData (byte[] buf,
                                             int ofs,
                                             int cnt)
               throws IOException
   {
        String logPerfSetting = PDCEnv.getProperty("pdc.env.LogNetworkPerformance", "false");
        boolean logperf = logPerfSetting.equals("true");

        if(logperf)
        {
           // When the performance log is enabled, a non-empty buffer on arrival shows earlier data
           // hasn't been read yet.
           if(_buffer.size() > 0)
           {
              StringBuffer sb = new StringBuffer();
              sb.append("URLSocket.addReceivedData for socket [");
              sb.append(getURLName());
              sb.append("] found buffer size ");
              sb.append(_buffer.size());
              sb.append(" at ");
              sb.append(System.currentTimeMillis());
              System.out.println(sb.toString());
           }
        }
       _buffer.write(buf, ofs, cnt);
       if(cnt == 0)
       {
           System.out.println(_urlname + " received zero bytes");
       }
      notify();
   }
   
   
   /**
    * Counts only the current block: with 3 bytes left in _in and 10 new ones in _buffer it returns
    * 3; the buffer is moved into _in only once _in is empty.
    */
   public synchronized int available ()
                          throws IOException
   {
      if(_in == null)
      {
         if(_buffer.size() > 0)
         {
            _in = new ByteArrayInputStream(_buffer.toByteArray());
            _buffer.reset();
         }
      }
      return((_in != null)?_in.available():0);
   }
   
   
   /**
    * Reads until b is full or the stream returns 0 or less; for a 10-byte array, reads of 4 then 6
    * return 10, and an end of stream after 4 returns 4.
    */
   int readCounted (InputStream s,
                    byte[] b)
        throws IOException
   {
      int ofs, cnt;
      
      for(ofs = 0; ofs < b.length; ofs += cnt)
      {
         cnt = s.read(b, ofs, b.length - ofs);
         if(cnt <= 0) break;
      }
      return(ofs);
   }
   
  
   public void setDebug (boolean d)
   {
      _debug = d;
   }

   
   public void write (byte[] b,
                      int ofs,
                      int cnt)
        throws IOException
   {
      if(!_active) throw new IOException("URLSocket " + _urlname + " is not open.");
      // The bytes are copied before queuing, so the caller may reuse its array once write returns.
      byte[] nb = new byte[cnt];
      System.arraycopy(b, ofs, nb, 0, cnt);
      
      URLSocketReader rdr = URLSocketReader.GetURLSocketReader( );
      // With no reader available the data can't be sent, and the caller is told so.
      if (rdr == null){
         throw new IOException("URLSocket " + _urlname + " write failed.  No URLSocketReader available");
      }
      else{
         rdr.enqueueWrite(this, nb);
      }
   }
   
   
   /**
    * Blocks in 1-second waits until data arrives or the socket closes. One call returns at most
    * what is left in the current block, even when cnt is larger, and -1 once _active is false with
    * no block taken.
    */
   public int read (byte[] b,
                    int ofs,
                    int cnt)
        throws IOException
   {
      int retcnt = -1;
      boolean nodata = true;
      
      while(_active && nodata)
      {
         synchronized(this)
         {
            if(_in == null)
            {
               if(_buffer.size() > 0)
               {
                  _in = new ByteArrayInputStream(_buffer.toByteArray());
                  _buffer.reset();
               }
            }
         
            if(_in != null)
            {
               retcnt = _in.read(b, ofs, cnt);
               // Clearing _in once it is used up lets the next read or available pull in any data
               // that arrived meanwhile.
               if(_in.available() <= 0)
               {
                  _in = null;
               }
               nodata = false;
            }
            else
            {
               try { wait(1000); } catch(Exception e) {} //wait 1 second
            }
            notify();
         }
      }
      
      return(retcnt);
   }


    /** Does a write against this socket in the URLSocketReader queue
    *  take precedence over reads.
    */
    public boolean getEnableFastReadAfterWrite()
    {
        return _enableFastReadAfterWrite;
    }

    /** Does a write against this socket in the URLSocketReader queue
     *  take precedence over reads.
     */
    public void setEnableFastReadAfterWrite( boolean v)
    {
        _enableFastReadAfterWrite = v;
    }
    
}
