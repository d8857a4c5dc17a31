/*
 * DataOutputStream with two extra formats. Int arrays are written count-first. Strings are escaped
 * and then encoded with the current session key before writeUTF.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class GameDataWriter extends DataOutputStream {
   public GameDataWriter(OutputStream stream) {
      super(stream);
   }

   public final void writeIntArray(int[] data) throws IOException {
      // null is written as count 0, the same bytes as an empty array.
      if (data == null) {
         this.writeInt(0);
      } else {
         this.writeInt(data.length);

         for(int i = 0; i < data.length; ++i) {
            this.writeInt(data[i]);
         }
      }

   }

   public final void writeEncodedString(String value) throws IOException {
      if (value == null) {
         value = "";
      }

      value = StreamUtil.escape(value, false);
      // Session.current must be set. writeUTF throws if the encoded string needs more than 65535
      // bytes.
      value = StreamUtil.encode(value, Session.current.getKey());
      this.writeUTF(value);
   }
}
