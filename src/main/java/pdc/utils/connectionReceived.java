/*
 * Each connection object starts its own named thread from the constructor, and that thread reads
 * raw bytes until end of stream, a read error or stop(). Bytes gather in a buffer that is flushed
 * as one message at each terminator and passed through Log.resetDate to Log.keepMessages. stop()
 * only clears the flag and closes the input stream, while run() closes the socket and drops its
 * references once its loop ends.
 */
package pdc.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * Reads one socket on its own thread and splits the byte stream into messages at CR, LF or NUL.
 * Each non-empty message goes to Log with its date reset where the date can be read.
 */
class connectionReceived implements Runnable
{
    byte[] _buffer=new byte[5*1024];
    Socket _socket=null;
    Thread _thread=null;
    InputStream _input=null;
    BufferedReader _bufferedReader=null;
    StringBuffer _data=new StringBuffer();
    
    /**
     * Volatile because stop() writes it from another thread while run() reads it on each pass; it
     * is set true before the thread starts, otherwise run() would leave its loop at once.
     */
    volatile boolean _shouldBeRunning = false;
    GregorianCalendar _gcalendar=null;
    DateFormat _dateFormat=null;
    
    
    /////////////////////////////////////////////////////////////////////////////////
    public connectionReceived(Socket s)
    {
        _socket=s;
        try
        {
            _input=_socket.getInputStream();               
            _bufferedReader = new BufferedReader(new InputStreamReader(_input));
            _shouldBeRunning = true;
            _thread = new Thread(this);
            _thread.setName("Log:"+_thread.hashCode());
            _thread.start();
        }
        catch(Exception e)
        {            
            System.out.println("Log.Error. "+e+" retriving input stream "+
                                " and creating thread for the connection received "+s);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    public void stop()
    { 
        _shouldBeRunning = false;
        // Closing the input stream lets a read blocked in run() return or throw, so the thread
        // sees the cleared flag; the socket itself is closed by run().
        if(_input != null)
            try{_input.close();}
            catch(Exception x)
            {System.out.println("Log.Error "+x+" stoping connection for socket "+_socket);}
        
    }
    /////////////////////////////////////////////////////////////////////////////////
    public void run()
    {
      try
      {
          byte[] buf = new byte[512];
          ByteArrayOutputStream outbuf = new ByteArrayOutputStream();
          
          while (_shouldBeRunning)
          {
              // read() blocks until at least one byte arrives and returns -1 at end of stream,
              // which the else branch handles.
              int count = _input.read(buf);
              if (count > 0)
              {
                  for (int i = 0; i < count; i++)
                  {
                      switch (buf[i])
                      {
                      // CR, LF and NUL each end the current message
                      case 13:
                      case 10:
                      case 0:
                          // A CR LF pair sends the line at CR and then an empty string at LF,
                          // which sendMessage drops; the bytes 'a', 'b', CR, LF send only "ab".
                          sendMessage(outbuf.toString());
                          outbuf.reset();
                          break;
                      default:
                          outbuf.write(buf[i]);
                      }
                  }
              }
              else
              {
                  // a last message without its terminator is sent as well
                  sendMessage(outbuf.toString());
                  _shouldBeRunning = false;
              }
          }
      }
      catch(Exception e)
      {
          System.out.println("Log.Socket read error: "+e);
          // Bytes still buffered when a read fails are not sent.
          _shouldBeRunning = false;
      }
      
      try{_socket.close();}catch (Exception e){}; 
      _socket=null;
      _thread=null;
      try {_input.close(); _input=null;} catch (Exception x) {}
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    private void sendMessage(String buffer)
    {
        // Dropping empty strings removes the empty pieces between adjacent terminators.
        if(buffer != null && buffer.length() != 0)
        {
            // A line whose date can't be read is kept as it came.
            String reset=Log.resetDate(buffer);
            Log.keepMessages(reset != null ? reset : buffer);
        }
    }
 
    private void sendMessage(byte[] buffer)
    {
        // Text gathers in _data until a newline arrives; the part up to and including the first
        // newline in this array goes to Log, and anything after it starts the next message.
        if(buffer != null && buffer.length != 0)
        {
            String str=new String(buffer );
            int ndx=str.indexOf("\n");
            if(ndx != -1)
            {                    
                String keep=null;
                if((ndx+1) == str.length() )
                {_data.append(str);}
                else
                {
                     _data.append(str.substring(0,ndx+1));
                    keep=str.substring(ndx+1);
                }

                String reset=Log.resetDate(_data.toString());
                Log.keepMessages(reset);
                _data.delete(0,_data.length());
                if(keep != null)
                    _data.append(keep);
            }
            else
                _data.append(str);
            
            if(_data.length() > 0)
                System.out.println("===.Log keeping "+_data.length()+": "+_data.toString()+" ===");
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    
}
