/*
 * Finds the nearest applet up the holder chain, then loads, plays, loops or stops one audio clip
 * resolved against that applet's code base. The clip is built lazily: play and loop call
 * createClip the first time. createClip keeps the applet and base URL in fields, so later loads
 * reuse them. Settings arrive as named calls through set or xmlSet: "sound" stores the file name,
 * and "play", "loop" and "stop" are routed to func.
 */
package pdc.objmgr;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Window;
import java.net.URL;

import pdc.utils.Properties;
import pdc.xml.XmlConfigure;
import pdc.xml.XmlConfigureException;

/**
 * Plays an audio clip through the applet that encloses this object.
 */
public class ObjMgrAppletAudio extends ObjMgr {


  /**
   * Code base of the applet, read on the first createClip that finds an applet and kept afterward.
   */
  URL _baseURL=null;
  /**
   * Loaded clip; it stays null until createClip succeeds, and play and loop test it to decide
   * whether to load.
   */
  AudioClip _clip=null;
  /**
   * Audio file name relative to the code base, set through the "sound" call.
   */
  String _audio=null;
  Applet _applet=null;

  public ObjMgrAppletAudio(RootObjMgrInterface rootinterface,
			   String holdername, String name)
  {
    super(rootinterface, holdername, name);
  }
  
  public String getType()
  {
    return "ObjMgrAppletAudio";
  }


  /**
   * Creates no object of its own; the clip is produced by createClip instead.
   */
  protected Object createObject(Properties attrs)
  {
    return null;
  }


  /**
   * Children are refused: the request is only reported on standard output and nothing is added.
   */
  public void sdkadd(Object comp, Properties values)
  {
    System.out.println(getName()+" "+getType()+" can not have children");
    return;
  }


  
  /**
   * Walks up the holder chain and returns the first applet found, or null
   * when the chain ends, holds no object, or reaches a window.
   */
  public Applet retrieveAppletParent()
  {
    Object holder, obj;
    Applet ret=null;

    holder = getHolderObject();

    while (holder!=null) {

      if (holder instanceof ObjMgrInterface) {
	obj = ((ObjMgrInterface)holder).getObject();
	if (obj==null) {
	  ret = null;
	  break;
	}
	if (obj instanceof Applet) {
	  ret =(Applet) obj;
	  break;
	} else if (obj instanceof Window) {
	  ret=null;
	  break;
	}
	holder = ((ObjMgrInterface)holder).getHolderObject();
      } else {
	break;
      }

    }
    return ret;
  }


  public void createClip()
  {
    
    try {

      // If no applet is found, _applet stays null and the getCodeBase call below throws. The catch
      // then leaves _clip null, so the lookup is repeated on the next play or loop.
      if (_applet == null) {
	_applet = retrieveAppletParent();
      }

      if (_baseURL == null) {
	_baseURL =  _applet.getCodeBase();
      }

      

      // The name is resolved relative to the base, so a plain name such as "a.au" maps to a file
      // beside the applet code.
      URL sound =new URL(_baseURL, _audio);
      _clip = _applet.getAudioClip(sound);

    
    } catch (Exception ex) {
      System.out.println("Error "+ex+" creating the audio clip");
    } // endcatch

    
  } // endfunc

  public void play()
  {
    if (_clip==null) createClip();
    if (_clip!=null) _clip.play();
  }
  

  public void stop()
  {
    if (_clip !=null) _clip.stop();
    else System.out.println("The audio does not exist, it can not be stopped");
  }

  public void loop()
  {
    if (_clip==null) createClip();
    if (_clip!=null) _clip.loop();
  }


  public int set(String funcname, String value,  Properties values)
  {
    int ret=0;
    String old;

    if (funcname != null) {
      if (funcname.equalsIgnoreCase("sound")) {
	old=_audio;
	_audio = value;
	if (_audio == null && values!=null) _audio = values.getProperty("sound");
	// The clip is reloaded only when one is already loaded and a non-null name replaces an earlier
	// non-null one. Otherwise the new name waits for the next play or loop.
	if (old !=null && _audio !=null && _clip != null) createClip();
      } else if (funcname.equalsIgnoreCase("play")||
		 funcname.equalsIgnoreCase("loop")||
		 funcname.equalsIgnoreCase("stop")) {
	// The value argument is ignored here, and func returns 1 for these three names.
	ret = func(funcname, values);
      } else ret = super.set(funcname, value, values);
    } else ret = super.set(funcname, value, values);
    return ret;
  }


  public int func(String funcname, Properties values)
  {
    // Always 1, whether or not a known name was given.
    int ret=1;
    

    
    if (funcname != null) {
      if (funcname.equalsIgnoreCase("play")) play();
      else if (funcname.equalsIgnoreCase("loop")) loop();
	
		
      // Tested apart from play and loop, yet at most one of the three names can match.
      if (funcname.equalsIgnoreCase("stop")) {
	stop();
      }
    }

    return ret;
  }

  public XmlConfigure xmlSet(String funcname, String value, String object,
			     Properties attrs) throws XmlConfigureException
  {
    XmlConfigure ret=this;
		
  
    // Only sound, play, loop and stop are handled. Other names are neither passed to the
    // superclass nor reported, and the result stays this object.
    if (funcname.equalsIgnoreCase("sound")) {
      set(funcname, value, attrs);
    } else if (funcname.equalsIgnoreCase("play")||
	       funcname.equalsIgnoreCase("loop")||
	       funcname.equalsIgnoreCase("stop")) {
      func( funcname, attrs);
    }
    
    return ret;
  }



} // endclass
