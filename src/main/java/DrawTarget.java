import javax.microedition.lcdui.Graphics;

/** Holds the Graphics a font or sheet draws into. */
public final class DrawTarget {
   /**
    * The field is public, so one target can be pointed at another Graphics.
    */
   public Graphics graphics;

   public DrawTarget(Graphics graphics) {
      this.graphics = graphics;
   }
}
