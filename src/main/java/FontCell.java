/** One image region placed in a frame: region index (low 15 bits), draw mask, 2x3 matrix m00, m01, tx, m10, m11, ty. */
public final class FontCell {
   /**
    * Bit 15 is not part of the index; readers mask it off with 32767.
    */
   int regionIndex;
   int mask;
   float[] matrix;
}
