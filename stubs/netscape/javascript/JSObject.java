package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the browser's JavaScript bridge (netscape.javascript.JSObject of the Java
 * plug-in); JDK 17's jdk.jsobject has no getWindow(Applet). Each applet gets one window object
 * whose "top" member is the window itself, as for a page without frames. The members set and the
 * functions called are printed, so the host's console shows them; a called function does
 * nothing, as on a page that defines none, and returns null.
 */
public class JSObject
{
   private static Map _Windows = new WeakHashMap();

   private Hashtable _members = new Hashtable();

   public static JSObject getWindow( Applet applet)
   {
      synchronized( _Windows)
      {
         JSObject win = (JSObject)_Windows.get( applet);
         if( win == null)
         {
            win = new JSObject();
            win._members.put( "top", win);
            _Windows.put( applet, win);
         }
         return win;
      }
   }

   /**
    * Returns null for a member never set (undefined).
    */
   public Object getMember( String name)
   {
      return _members.get( name);
   }

   public void setMember( String name, Object value)
   {
      System.out.println( "JSObject: window." + name + " = " + value);
      if( value == null)
      {
         _members.remove( name);
      }
      else
      {
         _members.put( name, value);
      }
   }

   public Object call( String name, Object[] args)
   {
      System.out.println( "JSObject: window." + name + "(" + (args == null ? 0 : args.length) + " arguments)");
      return null;
   }
}
