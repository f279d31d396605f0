/*
 * Runs a background thread that watches a URLSocketReader's last read time and tells registered
 * listeners when no read has happened for longer than the timeout. The reader is held through a
 * WeakReference, and the loop keeps going only while that reference still yields the reader. A
 * timeout is reported once per stall; the flag re-arms once a read comes within the limit again.
 * sendURLReaderException lets other code forward reader errors to the same listeners.
 */
package pdc.utils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class URLReaderMonitorObject
    implements Runnable
{
    WeakReference _reader = null;
    Thread _thread = null;
    /**
     * Both defaults are in milliseconds; the constructor replaces _timeout.
     */
    long _timeout = 2 * 1000;
    long _sleepTIme = 2 * 1000;
    LinkedList _listeners = null;
    
    public URLReaderMonitorObject(URLSocketReader reader, int to)
    {
        _reader = new WeakReference(reader);
        _listeners = new LinkedList();
        // to is in seconds, e.g. 30 becomes 30000 ms.
        _timeout = to * 1000;
    }

    /**
     * Only the first call starts a thread; later calls do nothing.
     */
    public void start()
    {
        if(_thread == null)
        {
            _thread = new Thread(this, "URLReaderMonitorObject");
            _thread.start();
        }
    }
    
    public void run()
    {
        URLSocketReader reader = null;
        boolean isactive = false;
        boolean send = true;
        if(_reader != null)
        {
            reader = (URLSocketReader) _reader.get();
            if(reader != null)
            {
                isactive = true;
            }
        }
        
        while(isactive)
        {
            long t = reader.getLastReadTime();
            long tc = System.currentTimeMillis();
            // A last read time of 0 means nothing has been read yet, and it never counts as a
            // timeout. Example with a 2000 ms limit: last read at 1000, now 4000, so the gap of
            // 3000 is reported once; later polls stay silent until a read narrows the gap to 2000
            // or less, which resets send.
            if(t > 0L && tc - t > _timeout)
            {
                if(send)
                {
                    sendTimedOut(tc - t);
                    send = false;
                }
            }
            else
            {
                send = true;
            }
            try
            {
                // Polls every _sleepTIme ms, so a stall is reported up to one poll interval after
                // it passes the timeout.
                Thread.sleep(_sleepTIme);
            }
            catch(Exception ex) { }
            try
            {
                if(_reader != null)
                {
                    // The reference is re-read each round; a cleared reference or any exception
                    // here ends the loop and the thread.
                    reader = (URLSocketReader) _reader.get();
                    if(reader != null) isactive = true;
                    else isactive = false;
                }
            }
            catch(Exception ex)
            {
                isactive = false;
            }
        }
    }
    
    public void addListener(URLReaderMonitorListener l)
    {
        _listeners.add(l);
    }
    
    public void removeListener(URLReaderMonitorListener l)
    {
        _listeners.remove(l);
    }
    
    /**
     * Runs on the monitor thread and passes the stall length in milliseconds.
     */
    private void sendTimedOut(long t)
    {
        for(int i = 0; i < _listeners.size(); i++)
        {
            URLReaderMonitorListener l = (URLReaderMonitorListener) _listeners.get(i);
            l.monitorTimeOut(t);
        }
    }
    
    /**
     * Notifies listeners on the caller's thread, not on the monitor thread.
     */
    public void sendURLReaderException()
    {
        for(int i = 0; i < _listeners.size(); i++)
        {
            URLReaderMonitorListener l = (URLReaderMonitorListener) _listeners.get(i);
            l.monitorException();
        }
    }
}
