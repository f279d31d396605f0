/*
 * Checks that ObjMgrAppletAudio climbs its holder chain to find an applet and returns null when
 * the chain ends at a window or an unknown holder, in which case play loads no clip.
 */
package pdc.objmgr;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.applet.Applet;
import java.awt.Component;
import java.util.Properties;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import stub.applet.AppletHost;

/** ObjMgrAppletAudio finds its applet up the holder chain; a window ends the search. */
class ObjMgrAppletAudioTest
{
   @Test
   void audioFindsTheAppletThroughItsHolders() throws Exception
   {
      Applet applet = new Applet();
      AppletHost host = new AppletHost(applet, new Properties());
      // The host is closed in finally, before the window case runs.
      host.open();
      try
      {
         BaseRootObjMgr root = new BaseRootObjMgr("page", applet);
         ObjMgrDateLabel clock = new ObjMgrDateLabel(root, "page", "clock");
         ObjMgrAppletAudio audio = new ObjMgrAppletAudio(root, "clock", "alarm");
         // The clock's component sits directly on the applet, so the audio placed under "clock"
         // reaches the applet through it.
         assertSame(applet, ((Component) clock.getObject()).getParent());
         assertSame(applet, audio.retrieveAppletParent());
      }
      finally
      {
         host.close();
      }
      JFrame frame = new JFrame();
      BaseRootObjMgr root = new BaseRootObjMgr("window", frame);
      ObjMgrAppletAudio audio = new ObjMgrAppletAudio(root, "window", "alarm");
      assertNull(audio.retrieveAppletParent());
      // Playing with no applet found leaves _clip null.
      audio.func("play", null);
      assertNull(audio._clip);
      // A holder name the root does not know also yields null.
      assertNull(new ObjMgrAppletAudio(root, "nobody", "lost").retrieveAppletParent());
      frame.dispose();
   }
}
