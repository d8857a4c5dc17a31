import java.io.DataInputStream;
import java.io.IOException;

/**
 * One glyph or sprite of a SpriteSheet: its frames, and the bounds of all their cells, computed
 * when read. Stream form: s16 frameCount, then per frame s16 duration, s16 cellCount, then per
 * cell s16 regionIndex, s16 mask and six floats m00, m01, tx, m10, m11, ty.
 */
public final class FontGroup {
   FontFrame[] frames;
   private int minX;
   private int minY;
   private int maxX;
   private int maxY;

   public final void read(DataInputStream stream, Region[] regions) throws IOException {
      this.frames = new FontFrame[stream.readShort()];
      // These are extreme starting values, so the first cell sets all four bounds.
      this.minX = this.minY = Integer.MAX_VALUE;
      this.maxX = this.maxY = Integer.MIN_VALUE;

      for(int f = 0; f < this.frames.length; ++f) {
         FontFrame frame = this.frames[f] = new FontFrame();
         frame.duration = stream.readShort();
         short cellCount = stream.readShort();
         // A frame with no cells keeps cells null, not an empty array.
         frame.cells = cellCount > 0?new FontCell[cellCount]:null;

         for(int c = 0; c < cellCount; ++c) {
            FontCell cell = frame.cells[c] = new FontCell();
            cell.regionIndex = stream.readShort();
            cell.mask = stream.readShort();
            cell.matrix = new float[6];

            for(int m = 0; m < 6; ++m) {
               cell.matrix[m] = stream.readFloat();
            }

            // The top bit is dropped, so the index is always between 0 and 32767.
            Region region = regions[cell.regionIndex & 32767];
            int w = region.width;
            int h = region.height;
            // a quarter turn (m00 == 0) swaps width and height
            if(cell.matrix[0] == 0.0F) {
               w = region.height;
               h = region.width;
            }

            // The translation is cut to whole units. Example: tx 5 with a region 10 wide gives
            // maxX at least 15.
            int tx = (int)cell.matrix[2];
            int ty = (int)cell.matrix[5];
            this.minX = Math.min(this.minX, tx);
            this.minY = Math.min(this.minY, ty);
            this.maxX = Math.max(this.maxX, tx + w);
            this.maxY = Math.max(this.maxY, ty + h);
         }
      }

      // With no cells at all, the sentinels are still crossed, so the bounds collapse to 0.
      if(this.minX > this.maxX) {
         this.minX = this.minY = this.maxX = this.maxY = 0;
      }
   }

   public final int getWidth() {
      // Example: minX -3 and maxX 12 give a width of 15.
      return this.maxX - this.minX;
   }

   public final void getMinCorner(Point corner) {
      corner.set(this.minX, this.minY);
   }

   public final void getMaxCorner(Point corner) {
      corner.set(this.maxX, this.maxY);
   }
}
