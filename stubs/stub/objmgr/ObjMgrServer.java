/*
 * Accepts local TCP clients on a daemon thread and gives each one its own reader thread. Every
 * frame that ObjMgrClient.readObject returns is relayed to each other connected client through
 * that client's synchronized send, except a Properties whose type is keepAlive in any case. stop
 * closes the listener and then every client.
 */
package stub.objmgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import pdc.objmgr.ObjMgrClient;

/**
 * Stand-in for the object-manager event server ("omserver") that pdc.objmgr.ObjMgrClient
 * connects to. It listens on 127.0.0.1 (port 5218 by default), reads the frames that
 * ObjMgrClient.writeObject makes, drops the clients' keep-alives and relays every other event
 * to all the other clients.
 *
 * Start: java -cp target/classes stub.objmgr.ObjMgrServer [port]
 */
public class ObjMgrServer implements Runnable
{
   ServerSocket _server = null;
   Vector _clients = new Vector();
   Thread _thread = null;

   public ObjMgrServer(int port)
         throws IOException
   {
      _server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
      _thread = new Thread(this, "ObjMgrServer-" + getPort());
      _thread.setDaemon(true);
      _thread.start();
   }

   public int getPort()
   {
      return _server.getLocalPort();
   }

   public void run()
   {
      try
      {
         while (true)
            new client(_server.accept());
      }
      catch (IOException e)
      {
         // the server socket was closed
      }
   }

   public void stop()
   {
      try {_server.close();} catch (IOException e) {}
      Object[] c = _clients.toArray();
      for (int i = 0; i < c.length; i++)
         ((client) c[i]).close();
   }

   void relay(client from, Object event)
   {
      Object[] c = _clients.toArray();
      for (int i = 0; i < c.length; i++)
      {
         if (c[i] != from)
            ((client) c[i]).send(event);
      }
   }

   class client implements Runnable
   {
      Socket _s;
      InputStream _in;
      OutputStream _out;

      client(Socket s)
            throws IOException
      {
         _s = s;
         _in = s.getInputStream();
         _out = s.getOutputStream();
         _clients.addElement(this);
         Thread t = new Thread(this, "ObjMgrServer-client-" + s.getPort());
         t.setDaemon(true);
         t.start();
      }

      public void run()
      {
         try
         {
            Object o;
            while ((o = ObjMgrClient.readObject(_in)) != null)
            {
               if (!(o instanceof java.util.Properties)
                     || !"keepAlive".equalsIgnoreCase(((java.util.Properties) o).getProperty("type")))
                  relay(this, o);
            }
         }
         catch (Exception e)
         {
            System.out.println("ObjMgrServer: client " + _s + " " + e);
         }
         close();
      }

      synchronized void send(Object event)
      {
         try
         {
            ObjMgrClient.writeObject(event, _out);
            _out.flush();
         }
         catch (IOException e)
         {
            close();
         }
      }

      void close()
      {
         _clients.removeElement(this);
         try {_s.close();} catch (IOException e) {}
      }
   }

   public static void main(String[] args)
         throws Exception
   {
      int port = 5218;
      if (args.length > 0)
         port = Integer.parseInt(args[0]);
      ObjMgrServer server = new ObjMgrServer(port);
      System.out.println("ObjMgrServer listening on 127.0.0.1:" + server.getPort());
      server._thread.join();
   }
}
