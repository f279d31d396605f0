package pdc.utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads class-path images.
 */
public class ImageTools
{
   public ImageTools()
   {
   }

   /**
    * Loads the resource (a name starting with "/") and returns it scaled to w x h, fully loaded.
    * Returns null when w or h is not positive.
    */
   public Image getImage( String name, int w, int h ) throws IOException
   {
      URL url = getClass().getResource( name );
      if( url == null )
         throw new IOException( "no image resource " + name );
      BufferedImage src = ImageIO.read( url );
      if( src == null )
         throw new IOException( "unknown image format of " + name );
      if( w <= 0 || h <= 0 )
         return( null );
      BufferedImage img = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
      Graphics2D g = img.createGraphics();
      g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
      g.drawImage( src, 0, 0, w, h, null );
      g.dispose();
      return( img );
   }
}
