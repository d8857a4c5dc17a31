/**
 * Rectangle inside a source image; SpriteSheet fills one from four shorts per region.
 */
public final class Region {
   public int srcX = 0;
   public int srcY = 0;
   public int width = 0;
   public int height = 0;
}
