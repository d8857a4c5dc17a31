/*
 * Loads a sprite sheet from a binary layout of image regions and frame groups, an image, and a
 * text table mapping keys to group indices, then draws one frame of a group by blitting each of
 * its cells with Graphics.drawRegion. Both loaders call reset first, then readFrom, then load the
 * image and text table; a failing text table is swallowed, leaving lookups at -1. When a
 * BitmapFont is passed, readFrom also writes its charset and letterSpacing from the binary data.
 * drawSequence advances tick counters stored in the frames, so drawing moves the animation
 * forward.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
   private Region[] regions = null;
   private FontGroup[] groups = null;
   /**
    * Key-to-group-index table; getIndex and getIndexAlt read it with -1 as default.
    */
   private final ConfigFile textLoader = new ConfigFile();
   private Image image;
   private String name = null;
   /**
    * Each row lists matrix entries 0, 1, 3 and 4 in that order; transformCodes[t] is the sprite
    * transform for row t.
    */
   private static final int[] flipRow = new int[]{-1, 0, 0, 1};
   private static final int[] identityRow = new int[0];
   private static final int[] rotate90Row = new int[0];
   private static final int[] rotate180Row = new int[0];
   private static final int[] rotate270Row = new int[0];
   private static final int[][] transformTable = new int[][]{identityRow, rotate90Row, rotate180Row, flipRow, rotate270Row};
   private static final int[] transformCodes = new int[0];
   /**
    * source, drawX, drawY and transform are scratch fields written only inside the lock on source.
    */
   private final Rect source = new Rect();
   private int drawX;
   private int drawY;
   private int transform;

   public final String getName() {
      return this.name;
   }

   public final void load(String name) {
      this.loadFromFile(name, null);
   }

   public final void loadFromBytes(byte[] data, byte[] imageData, byte[] textData, BitmapFont font) {
      this.reset();
      // name stays null here after reset, as no file name is involved.
      this.readFrom(new DataInputStream(new ByteArrayInputStream(data)), font);
      this.image = Image.createImage(imageData, 0, imageData.length);
      this.image.getWidth();
      this.image.getHeight();

      try {
         this.textLoader.parse("", new ByteArrayInputStream(textData), 2, true, false);
      } catch (Exception e) {
      }
   }

   public final void loadFromFile(String name, BitmapFont font) {
      this.reset();
      this.name = name;
      DataInputStream stream = null;

      try {
         // The layout comes from name + ".bin", the image from ImageLoader under the same name.
         stream = new DataInputStream(StreamUtil.open(name + ".bin"));
         this.readFrom(stream, font);
         StreamUtil.close(stream);
         this.image = ImageLoader.load(name);
         this.image.getWidth();
         this.image.getHeight();

         try {
            this.textLoader.load(name + ".txt", 2, true, false);
         } catch (Exception e) {
         }
      } finally {
         // Closes the stream again so it is released when reading or image loading throws.
         StreamUtil.close(stream);
      }

   }

   private final void readFrom(DataInputStream stream, BitmapFont font) {
      try {
         // Format: a short region count, then x, y, width and height as shorts per region; a short
         // group count, each group read by FontGroup against the regions; then, for fonts, a UTF
         // charset and an int spacing.
         short regionCount = stream.readShort();
         this.regions = new Region[regionCount];

         for(int i = 0; i < regionCount; ++i) {
            this.regions[i] = new Region();
            this.regions[i].srcX = stream.readShort();
            this.regions[i].srcY = stream.readShort();
            this.regions[i].width = stream.readShort();
            this.regions[i].height = stream.readShort();
         }

         // Data ending after the regions is tolerated, leaving groups null or partly filled and
         // the font fields unset.
         try {
            short groupCount = stream.readShort();
            this.groups = new FontGroup[groupCount];

            for(int i = 0; i < groupCount; ++i) {
               this.groups[i] = new FontGroup();
               this.groups[i].read(stream, this.regions);
            }

            if(font != null) {
               font.charset = stream.readUTF();
               // An empty charset throws here, and the exception reaches the loader through
               // rethrow.
               font.charset.charAt(0);
               font.charset.charAt(font.charset.length() - 1);
               font.letterSpacing = stream.readInt();
            }
         } catch (EOFException e) {
         }
      } catch (Throwable thrown) {
         // Any other failure, IOException included, reaches the caller unchecked.
         throw rethrow(thrown);
      }

   }

   public final int getIndex(String key) {
      return this.textLoader.getInt(key, -1);
   }

   public final int getIndexAlt(String key) {
      return this.textLoader.getInt(key, -1);
   }

   public final int drawFrame(DrawTarget target, int group, int x, int y, int frame, int flags, boolean unused) {
      // Returns the next frame index to pass on the following call.
      return this.drawSequence(target, this.groups[group], x, y, frame, flags);
   }

   public final int drawSequence(DrawTarget target, FontGroup group, int x, int y, int frame, int mask) {
      // Negative frames become 0, and with 3 frames, frame 7 becomes 1.
      if(frame < 0) {
         frame = 0;
      }

      if(frame >= group.frames.length) {
         frame %= group.frames.length;
      }

      FontFrame current = group.frames[frame];
      int cellCount = current.cells == null?0:current.cells.length;

      for(int i = 0; i < cellCount; ++i) {
         FontCell cell = current.cells == null?null:current.cells[i];
         // The top bit of regionIndex is masked off, leaving 0 to 32767.
         Region region = this.regions[cell.regionIndex & 32767];
         // A cell with mask 0 is always drawn; otherwise it needs a bit in common with the
         // caller's mask.
         if(cell.mask == 0 || (cell.mask & mask) != 0) {
            float[] matrix = cell.matrix;
            synchronized(this.source) {
               this.source.setBounds(region.srcX, region.srcY, region.width, region.height);
               // Entries 2 and 5 are the translation; entries 0, 1, 3 and 4 form the linear part,
               // compared below with the identity.
               this.drawX = x + (int)matrix[2];
               this.drawY = y + (int)matrix[5];
               this.transform = Sprite.TRANS_NONE;
               if(matrix[0] != 1.0F || matrix[4] != 1.0F || matrix[1] != 0.0F || matrix[3] != 0.0F) {
                  // look up the sprite transform matching the matrix
                  int code = 0;

                  for(int t = 0; t < transformTable.length; ++t) {
                     if(transformTable[t][0] == (int)matrix[0] && transformTable[t][1] == (int)matrix[1] && transformTable[t][2] == (int)matrix[3] && transformTable[t][3] == (int)matrix[4]) {
                        code = transformCodes[t];
                        break;
                     }
                  }

                  this.transform = code;
                  // drawRegion uses anchor 0, the top-left, so these shifts move the transformed
                  // region by its turned width or height: a 90-degree turn of an 8-by-4 region
                  // shifts x by 4, so the image spans from x - 4 to x.
                  if(this.transform == Sprite.TRANS_ROT90) {
                     this.drawX -= this.source.size.height;
                  } else if(this.transform == Sprite.TRANS_ROT180) {
                     this.drawX -= this.source.size.width;
                     this.drawY -= this.source.size.height;
                  } else if(this.transform == Sprite.TRANS_ROT270) {
                     this.drawY -= this.source.size.height;
                  } else if(this.transform == Sprite.TRANS_MIRROR) {
                     this.drawX -= this.source.size.width;
                  } else if(this.transform == Sprite.TRANS_MIRROR) {
                     this.drawX -= this.source.size.width;
                  } else if(this.transform == Sprite.TRANS_MIRROR_ROT90) {
                     this.drawX -= this.source.size.height;
                     this.drawY -= this.source.size.width;
                  } else if(this.transform == Sprite.TRANS_MIRROR_ROT180) {
                     this.drawY -= this.source.size.height;
                  }
               }

               target.graphics.drawRegion(this.image, this.source.position.x, this.source.position.y, this.source.size.width, this.source.size.height, this.transform, this.drawX, this.drawY, 0);
            }
         }
      }

      // The tick lives on the frame object, so every call drawing that frame advances the same
      // counter; once it reaches duration it resets and the next frame, wrapping to 0, is
      // returned.
      ++current.tick;
      if(current.tick >= current.duration) {
         current.tick = 0;
         ++frame;
         if(frame >= group.frames.length) {
            frame = 0;
         }
      }

      return frame;
   }

   public final FontGroup getGroup(int index) {
      return this.groups[index];
   }

   public final int groupCount() {
      return this.groups.length;
   }

   private void reset() {
      this.name = null;
      this.regions = null;
      this.image = null;
      this.groups = null;
      // Clears the text table in place because the loader field is final and reused.
      this.textLoader.values.clear();
   }

   // throws a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked Throwable leave a method that declares none, and the
      // return type allows throw rethrow(...) at call sites.
      throw (T) thrown;
   }
}
