/**
 * Width, height and owner set only in the constructor, plus a static checksum that adds the
 * byteTable entries looked up by each of an int's four bytes, lowest byte first.
 */
public final class SizedBlock {
   private static char[] byteTable = {};
   private int width;
   private int height;
   private Owner owner;

   public SizedBlock(int width, int height, Owner owner) {
      this.width = width;
      this.height = height;
      this.owner = owner;
   }

   public static int checksum(int value) {
      return byteTable[value & 255] + byteTable[value >> 8 & 255] + byteTable[value >> 16 & 255] + byteTable[value >>> 24];
   }

   public final Owner getOwner() {
      return this.owner;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }
}
