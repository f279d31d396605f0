/*
 * Stand-in for the HTTP tunnel web server that pdc.utils.URLSocket and pdc.utils.URLSocketReader
 * talk to when pdc.var.URLBase is set. It carries each tunnelled socket to a TCP backend chosen by
 * its service name ("cdsserver" to the CDS server, "omserver" to the object-manager server).
 *
 *   GET  <base>readermgmt?operation=open&readerid=R          opens reader R
 *   POST <base><service>/<key>?R&sn=N                        body goes to the socket's backend
 *   GET  <base>socketread?R&srsn=N                           pending records of R's sockets
 *   POST <base>socketclose?id=<socket path>&reader=R&sn=N    closes the socket's backend
 *
 * Replies to the reads and writes are records: int name length, name (the socket path), int
 * uncompressed size, int data count, data (zlib when that is smaller), ending in an int 0. Every
 * answer is sent at once and carries a Content-Length.
 *
 *   java -cp target/classes stub.tunnel.TunnelServer [-port 8080] [-cdsserver 127.0.0.1:5217]
 *        [-omserver 127.0.0.1:5218] [-expire seconds]
 */
package stub.tunnel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Deflater;

public class TunnelServer implements Runnable
{
   ServerSocket _server;
   Hashtable _backends;
   /** socket path -> TunnelSocket */
   Hashtable _sockets = new Hashtable();
   /** reader id -> Long, the time of its last request */
   Hashtable _readers = new Hashtable();
   Vector _connections = new Vector();
   long _expire = 120 * 1000L;
   boolean _running = true;

   /**
    * @param p_port the port to listen on (0 picks a free one)
    * @param p_backends service name -> "host:port"
    */
   public TunnelServer(int p_port, Hashtable p_backends) throws IOException
   {
      _backends = p_backends;
      _server = new ServerSocket(p_port, 50, InetAddress.getByName("127.0.0.1"));
      Thread t = new Thread(this, "TunnelServer-" + getPort());
      t.setDaemon(true);
      t.start();
   }

   public int getPort()
   {
      return _server.getLocalPort();
   }

   public void setExpire(long p_ms)
   {
      _expire = p_ms;
   }

   /** count of tunnelled sockets whose backend is still open */
   public int getOpenSocketCount()
   {
      int n = 0;
      synchronized(_sockets)
      {
         for(Enumeration e = _sockets.elements(); e.hasMoreElements();)
         {
            if(!((TunnelSocket) e.nextElement())._closed) n++;
         }
      }
      return n;
   }

   public void stop()
   {
      _running = false;
      try
      {
         _server.close();
      }
      catch(IOException ex)
      {
      }
      synchronized(_connections)
      {
         for(int i = 0; i < _connections.size(); i++)
         {
            try
            {
               ((Socket) _connections.elementAt(i)).close();
            }
            catch(IOException ex)
            {
            }
         }
      }
      synchronized(_sockets)
      {
         for(Enumeration e = _sockets.elements(); e.hasMoreElements();)
         {
            ((TunnelSocket) e.nextElement()).close();
         }
         _sockets.clear();
      }
   }

   public void run()
   {
      while(_running)
      {
         try
         {
            final Socket s = _server.accept();
            _connections.addElement(s);
            Thread t = new Thread("TunnelServer-connection")
            {
               public void run()
               {
                  serveConnection(s);
               }
            };
            t.setDaemon(true);
            t.start();
         }
         catch(IOException ex)
         {
            if(_running) System.out.println("TunnelServer. accept error " + ex);
         }
      }
   }

   /** answers HTTP/1.x requests on one connection until it closes */
   void serveConnection(Socket p_s)
   {
      try
      {
         InputStream in = new BufferedInputStream(p_s.getInputStream());
         OutputStream out = p_s.getOutputStream();
         boolean keep = true;
         while(keep && _running)
         {
            String line = readLine(in);
            if(line == null) break;
            if(line.length() == 0) continue;
            String[] req = line.split(" ");
            if(req.length < 3) break;
            keep = req[2].equals("HTTP/1.1");
            int length = 0;
            for(String h = readLine(in); h != null && h.length() > 0; h = readLine(in))
            {
               int c = h.indexOf(':');
               if(c < 0) continue;
               String name = h.substring(0, c).trim();
               String value = h.substring(c + 1).trim();
               if(name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
               else if(name.equalsIgnoreCase("Connection")) keep = !value.equalsIgnoreCase("close");
            }
            byte[] body = new byte[length];
            for(int ofs = 0, n; ofs < length; ofs += n)
            {
               n = in.read(body, ofs, length - ofs);
               if(n < 0) throw new IOException("short request body");
            }
            int status = 200;
            byte[] reply;
            try
            {
               reply = handle(req[1], body);
               if(reply == null)
               {
                  status = 404;
                  reply = new byte[0];
               }
            }
            catch(IOException ex)
            {
               System.out.println("TunnelServer. " + req[1] + ": " + ex);
               status = 502;
               reply = new byte[0];
            }
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
                  + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length
                  + (keep ? "" : "\r\nConnection: close") + "\r\n\r\n";
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer.write(head.getBytes("ISO-8859-1"));
            answer.write(reply);
            answer.writeTo(out);
            out.flush();
         }
      }
      catch(Exception ex)
      {
      }
      _connections.removeElement(p_s);
      try
      {
         p_s.close();
      }
      catch(IOException ex)
      {
      }
   }

   static String readLine(InputStream p_in) throws IOException
   {
      StringBuffer sb = new StringBuffer();
      int c;
      while((c = p_in.read()) != '\n')
      {
         if(c < 0) return (sb.length() > 0 ? sb.toString() : null);
         if(c != '\r') sb.append((char) c);
      }
      return sb.toString();
   }

   static String getParam(String p_query, String p_name)
   {
      String[] parts = p_query.split("&");
      for(int i = 0; i < parts.length; i++)
      {
         if(parts[i].startsWith(p_name + "=")) return parts[i].substring(p_name.length() + 1);
      }
      return null;
   }

   /**
    * Does one request and returns its reply body, or null when the path names nothing served here.
    */
   byte[] handle(String p_target, byte[] p_body) throws IOException
   {
      int q = p_target.indexOf('?');
      String path = (q < 0 ? p_target : p_target.substring(0, q));
      String query = (q < 0 ? "" : p_target.substring(q + 1));
      String op = path.substring(path.lastIndexOf('/') + 1);
      expireReaders();
      if(op.equals("readermgmt"))
      {
         String rid = getParam(query, "readerid");
         if(rid != null) _readers.put(rid, Long.valueOf(System.currentTimeMillis()));
         return new byte[0];
      }
      if(op.equals("socketclose"))
      {
         TunnelSocket ts = (TunnelSocket) _sockets.remove(getParam(query, "id"));
         if(ts != null) ts.close();
         return new byte[0];
      }
      // the reader id is the first query part of reads and writes, e.g. "R&srsn=4"
      String rid = query.split("&")[0];
      _readers.put(rid, Long.valueOf(System.currentTimeMillis()));
      if(op.equals("socketread"))
      {
         return pendingRecords(rid);
      }
      String rest = path.substring(0, path.lastIndexOf('/'));
      String service = rest.substring(rest.lastIndexOf('/') + 1);
      String backend = (String) _backends.get(service);
      if(backend == null) return null;
      TunnelSocket ts;
      synchronized(_sockets)
      {
         ts = (TunnelSocket) _sockets.get(path);
         if(ts == null)
         {
            int c = backend.lastIndexOf(':');
            ts = new TunnelSocket(path, rid, backend.substring(0, c),
                  Integer.parseInt(backend.substring(c + 1)));
            _sockets.put(path, ts);
         }
      }
      ts.write(p_body);
      return pendingRecords(rid);
   }

   /** the records of everything the backends of reader p_rid have sent since its last request */
   byte[] pendingRecords(String p_rid) throws IOException
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bout);
      Vector sockets = new Vector();
      synchronized(_sockets)
      {
         for(Enumeration e = _sockets.elements(); e.hasMoreElements();)
         {
            TunnelSocket ts = (TunnelSocket) e.nextElement();
            if(ts._reader.equals(p_rid)) sockets.addElement(ts);
         }
      }
      for(int i = 0; i < sockets.size(); i++)
      {
         TunnelSocket ts = (TunnelSocket) sockets.elementAt(i);
         boolean closed = ts._closed;
         byte[] data = ts.takePending();
         if(data.length > 0)
         {
            byte[] name = ts._name.getBytes("ISO-8859-1");
            byte[] z = compress(data);
            out.writeInt(name.length);
            out.write(name);
            out.writeInt(data.length);
            out.writeInt(z != null ? z.length : data.length);
            out.write(z != null ? z : data);
         }
         if(closed) _sockets.remove(ts._name);
      }
      out.writeInt(0);
      return bout.toByteArray();
   }

   /** zlib form of p_data, or null when that is not smaller */
   static byte[] compress(byte[] p_data)
   {
      Deflater d = new Deflater();
      d.setInput(p_data);
      d.finish();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      while(!d.finished() && out.size() < p_data.length)
      {
         out.write(chunk, 0, d.deflate(chunk));
      }
      d.end();
      return (out.size() < p_data.length ? out.toByteArray() : null);
   }

   /** closes the sockets of readers that have made no request for the expiry time */
   void expireReaders()
   {
      long now = System.currentTimeMillis();
      synchronized(_sockets)
      {
         for(Enumeration e = _readers.keys(); e.hasMoreElements();)
         {
            String rid = (String) e.nextElement();
            if(now - ((Long) _readers.get(rid)).longValue() <= _expire) continue;
            _readers.remove(rid);
            for(Enumeration s = _sockets.elements(); s.hasMoreElements();)
            {
               TunnelSocket ts = (TunnelSocket) s.nextElement();
               if(ts._reader.equals(rid))
               {
                  ts.close();
                  _sockets.remove(ts._name);
               }
            }
         }
      }
   }

   /** one tunnelled socket: its backend connection and what that has sent not yet fetched */
   static class TunnelSocket implements Runnable
   {
      String _name;
      String _reader;
      Socket _backend;
      ByteArrayOutputStream _pending = new ByteArrayOutputStream();
      volatile boolean _closed = false;

      TunnelSocket(String p_name, String p_reader, String p_host, int p_port) throws IOException
      {
         _name = p_name;
         _reader = p_reader;
         _backend = new Socket(p_host, p_port);
         Thread t = new Thread(this, "TunnelSocket" + p_name);
         t.setDaemon(true);
         t.start();
      }

      void write(byte[] p_data) throws IOException
      {
         if(_closed) throw new IOException("backend of " + _name + " is closed");
         _backend.getOutputStream().write(p_data);
         _backend.getOutputStream().flush();
      }

      synchronized byte[] takePending()
      {
         byte[] b = _pending.toByteArray();
         _pending.reset();
         return b;
      }

      void close()
      {
         _closed = true;
         try
         {
            _backend.close();
         }
         catch(IOException ex)
         {
         }
      }

      public void run()
      {
         byte[] buf = new byte[8192];
         try
         {
            InputStream in = _backend.getInputStream();
            for(int n = in.read(buf); n >= 0; n = in.read(buf))
            {
               synchronized(this)
               {
                  _pending.write(buf, 0, n);
               }
            }
         }
         catch(IOException ex)
         {
         }
         _closed = true;
      }
   }

   public static void main(String[] args) throws IOException
   {
      int port = 8080;
      Hashtable backends = new Hashtable();
      backends.put("cdsserver", "127.0.0.1:5217");
      backends.put("omserver", "127.0.0.1:5218");
      long expire = 120;
      for(int i = 0; i + 1 < args.length; i += 2)
      {
         if(args[i].equals("-port")) port = Integer.parseInt(args[i + 1]);
         else if(args[i].equals("-expire")) expire = Long.parseLong(args[i + 1]);
         else if(args[i].startsWith("-")) backends.put(args[i].substring(1), args[i + 1]);
      }
      TunnelServer ts = new TunnelServer(port, backends);
      ts.setExpire(expire * 1000L);
      System.out.println("TunnelServer listening on http://127.0.0.1:" + ts.getPort() + "/pdc/ "
            + backends);
      while(true)
      {
         try
         {
            Thread.sleep(60000L);
         }
         catch(InterruptedException ex)
         {
            break;
         }
      }
   }
}
