/*
 * Runs one applet in a Swing frame as both its stub and its context: main reads the class name and
 * name=value parameters, open adds the applet and calls init and start on the event thread, and
 * closing the frame calls stop and destroy once.
 */
package stub.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the browser's Java plug-in, which JDK 17 no longer has: it runs one applet in a
 * frame, serves it the page's parameters (names match in any case, as in an applet tag) through
 * AppletStub and AppletContext, calls init and start, and stop and destroy when the frame closes.
 *
 *    java --limit-modules java.se -cp target/classes stub.applet.AppletHost CLASS [name=value ...]
 *
 * The parameters width and height size the applet (600x400 by default); codebase is the code and
 * document base URL (by default the working directory).
 */
public class AppletHost implements AppletStub, AppletContext
{
   Applet _applet;
   Properties _params = new Properties();
   URL _base;
   JFrame _frame;
   boolean _active = false;
   boolean _exitOnClose = false;
   Hashtable _streams = new Hashtable();

   public AppletHost( Applet applet, Properties params) throws Exception
   {
      _applet = applet;
      Iterator i = params.keySet().iterator();
      while( i.hasNext())
      {
         String nm = (String)i.next();
         _params.setProperty( nm.toLowerCase(), params.getProperty( nm));
      }
      String base = _params.getProperty( "codebase");
      _base = base != null ? new URL( base) : new File( ".").getCanonicalFile().toURI().toURL();
   }

   public static void main( String[] args) throws Exception
   {
      Properties params = new Properties();
      for( int i = 1; i < args.length; i++)
      {
         int ndx = args[i].indexOf( '=');
         if( ndx > 0)
         {
            params.setProperty( args[i].substring( 0, ndx), args[i].substring( ndx + 1));
         }
      }
      AppletHost host = new AppletHost( (Applet)Class.forName( args[0]).getDeclaredConstructor().newInstance(), params);
      host._exitOnClose = true;
      host.open();
   }

   /**
    * Shows the frame, then runs init and start on the event thread.
    */
   public void open() throws Exception
   {
      runOnEventThread( new Runnable()
      {
         public void run()
         {
            _frame = new JFrame( _applet.getClass().getName());
            _frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE);
            _frame.addWindowListener( new WindowAdapter()
            {
               public void windowClosing( WindowEvent e)
               {
                  close();
                  if( _exitOnClose)
                  {
                     System.exit( 0);
                  }
               }
            });
            _applet.setStub( AppletHost.this);
            _applet.setPreferredSize( new Dimension( intParameter( "width", 600), intParameter( "height", 400)));
            _frame.getContentPane().add( _applet);
            _frame.pack();
            _frame.setVisible( true);
            _applet.init();
            _active = true;
            _applet.start();
            _frame.validate();
            _frame.repaint();
         }
      });
   }

   /**
    * Runs stop and destroy on the event thread and closes the frame.
    */
   public void close()
   {
      try
      {
         runOnEventThread( new Runnable()
         {
            public void run()
            {
               if( _active)
               {
                  _active = false;
                  _applet.stop();
                  _applet.destroy();
                  _frame.dispose();
               }
            }
         });
      }
      catch( Exception ex)
      {
         System.out.println( "AppletHost.close: " + ex);
      }
   }

   static void runOnEventThread( Runnable r) throws Exception
   {
      if( SwingUtilities.isEventDispatchThread())
      {
         r.run();
      }
      else
      {
         SwingUtilities.invokeAndWait( r);
      }
   }

   int intParameter( String name, int def)
   {
      try
      {
         return Integer.parseInt( getParameter( name));
      }
      catch( Exception ex)
      {
         return def;
      }
   }

   // AppletStub

   public boolean isActive()
   {
      return _active;
   }

   public URL getDocumentBase()
   {
      return _base;
   }

   /**
    * Same URL as the document base; in a browser the code base is where the applet's classes come
    * from and can differ from the page's URL.
    */
   public URL getCodeBase()
   {
      return _base;
   }

   public String getParameter( String name)
   {
      return name == null ? null : _params.getProperty( name.toLowerCase());
   }

   public AppletContext getAppletContext()
   {
      return this;
   }

   public void appletResize( int width, int height)
   {
      _applet.setPreferredSize( new Dimension( width, height));
      if( _frame != null)
      {
         _frame.pack();
      }
   }

   // AppletContext

   public AudioClip getAudioClip( URL url)
   {
      return Applet.newAudioClip( url);
   }

   public Image getImage( URL url)
   {
      return Toolkit.getDefaultToolkit().getImage( url);
   }

   public Applet getApplet( String name)
   {
      return name != null && name.equals( getParameter( "name")) ? _applet : null;
   }

   public Enumeration getApplets()
   {
      Vector v = new Vector();
      v.addElement( _applet);
      return v.elements();
   }

   public void showDocument( URL url)
   {
      showDocument( url, "_self");
   }

   public void showDocument( URL url, String target)
   {
      // Only prints the request; a browser's context would show the page in the named target.
      System.out.println( "AppletHost: show document " + url + " in " + target);
   }

   public void showStatus( String status)
   {
      // Printed to the console rather than shown in a browser's status line.
      System.out.println( "AppletHost: status " + status);
   }

   public void setStream( String key, InputStream stream)
   {
      if( stream == null)
      {
         _streams.remove( key);
      }
      else
      {
         _streams.put( key, stream);
      }
   }

   public InputStream getStream( String key)
   {
      return (InputStream)_streams.get( key);
   }

   public Iterator getStreamKeys()
   {
      return _streams.keySet().iterator();
   }
}
