/**
 * Int wrapper usable as a hash key: equal to any IntKey with the same value and hashing to that
 * value, so changing value while stored breaks lookups.
 */
public final class IntKey {
   public int value = 0;

   public IntKey() {
   }

   public IntKey(int value) {
      this.value = value;
   }

   public final boolean equals(Object other) {
      if(other instanceof IntKey) {
         if(((IntKey)other).value == this.value) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   public final int hashCode() {
      return this.value;
   }
}
