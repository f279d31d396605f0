/*
 * Callbacks raised by URLReaderMonitorObject on a read timeout or a reader error.
 */
package pdc.utils;

public interface URLReaderMonitorListener
{
    public void monitorTimeOut(long waittime);
    
    public void monitorException();
}
