import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** Reads zlib-wrapped deflate data (PNG IDAT) through the platform inflater. */
public final class ZlibInputStream extends InflaterInputStream {
   public ZlibInputStream(InputStream in) {
      // Uses a default Inflater, which expects the zlib header rather than raw deflate.
      super(in);
   }
}
