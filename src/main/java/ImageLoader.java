import javax.microedition.lcdui.Image;

/** Loads "name.png" from the tier folder; the image is required. */
public final class ImageLoader {
   /**
    * Throws instead of returning null, so callers never receive a null image.
    */
   public static Image load(String name) {
      Image image = ResourcePack.loadImage(name + ".png");
      if(image == null) {
         throw new RuntimeException("missing image " + name + ".png");
      }

      return image;
   }
}
