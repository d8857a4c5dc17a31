import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads a ".pak" image package: u16 count, then count entries of s32 length followed by that many
 * bytes of one complete PNG file. Sizes come from each PNG's IHDR (bytes 16-23), so the sizes-only
 * form decodes nothing.
 */
public final class ResourcePack {
   /**
    * Number of entries, 0 to 65535 from the u16 header.
    */
   int count;
   private Image[] images;
   private int[] sizes;

   /**
    * The caller keeps ownership of the stream and must close it.
    */
   public ResourcePack(DataInputStream stream) throws IOException {
      this.read(stream, false);
   }

   public ResourcePack(String path) {
      this(path, false);
   }

   public ResourcePack(String path, boolean sizesOnly) {
      DataInputStream stream = new DataInputStream(Main.openResource(path));

      try {
         this.read(stream, sizesOnly);
      } catch (IOException e) {
         // A read failure becomes unchecked and names the pack path.
         throw new RuntimeException(path + ": " + e);
      } finally {
         // The stream is closed whether reading succeeds or fails.
         StreamUtil.close(stream);
      }
   }

   private void read(DataInputStream stream, boolean sizesOnly) throws IOException {
      this.count = stream.readUnsignedShort();
      this.images = new Image[this.count];
      // Width and height are interleaved: entry i uses slots 2i and 2i+1.
      this.sizes = new int[this.count * 2];

      for(int i = 0; i < this.count; ++i) {
         // An entry shorter than 24 bytes throws out of range on the size reads below.
         byte[] data = new byte[stream.readInt()];
         stream.readFully(data);
         // A PNG starts with an 8-byte signature, a 4-byte length and the "IHDR" type, so the
         // big-endian width is at 16-19 and the height at 20-23.
         this.sizes[i * 2] = (data[16] & 255) << 24 | (data[17] & 255) << 16 | (data[18] & 255) << 8 | data[19] & 255;
         this.sizes[i * 2 + 1] = (data[20] & 255) << 24 | (data[21] & 255) << 16 | (data[22] & 255) << 8 | data[23] & 255;
         // In the sizes-only form every images slot stays null.
         if(!sizesOnly) {
            this.images[i] = createImage(data);
         }
      }
   }

   public final Image getImage(int index) {
      return this.images[index];
   }

   public final int getWidth(int index) {
      return this.sizes[index * 2];
   }

   public final int getHeight(int index) {
      return this.sizes[index * 2 + 1];
   }

   /** Loads one PNG by its full tier path; null when it is missing or unreadable. */
   static Image loadImage(String path) {
      InputStream stream = Main.openResource(path);
      if(stream == null) {
         return null;
      }

      try {
         return createImage(new DataReader(stream).readToEnd());
      } catch (Exception e) {
         return null;
      } finally {
         StreamUtil.close(stream);
      }
   }

   // palette PNGs go through PngDecoder; anything it declines goes to the platform decoder
   private static Image createImage(byte[] data) {
      Image image = PngDecoder.decode(data);
      // Whatever the platform decoder throws is passed on to the caller.
      return image != null?image:Image.createImage(data, 0, data.length);
   }
}
