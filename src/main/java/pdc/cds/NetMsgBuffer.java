package pdc.cds;

/**
 * The text of the request cdsnet is building; emptied after each send.
 */
public class NetMsgBuffer
{
   private StringBuffer _buffer = new StringBuffer();

   public NetMsgBuffer()
   {
   }

   public void append(String s)
   {
      _buffer.append(s);
   }

   public void append(long v)
   {
      _buffer.append(v);
   }

   public void append(double v)
   {
      _buffer.append(v);
   }

   public void append(boolean v)
   {
      _buffer.append(v);
   }

   public void delete()
   {
      _buffer.setLength(0);
   }

   public String toString()
   {
      return _buffer.toString();
   }
}
