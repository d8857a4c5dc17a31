/**
 * Mutable int holder, 0 by default, with no equality or hashing of its own.
 */
public final class IntValue {
   public int value = 0;

   public IntValue() {
   }

   public IntValue(int value) {
      this.value = value;
   }
}
