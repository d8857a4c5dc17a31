/*
 * Holds Message objects in a Vector reachable through the package-visible queue field; poll
 * removes and returns the element at index 0, or null, and clear empties it, both locking the
 * Vector.
 */
import java.util.Vector;

public final class MessageQueue {
   final Vector queue = new Vector(10);

   public final Message poll() {
      if(this.queue.size() > 0) {
         synchronized(this.queue) {
            try {
               Message message = (Message)this.queue.elementAt(0);
               this.queue.removeElementAt(0);
               return message;
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      }

      return null;
   }

   public final void clear() {
      synchronized(this.queue) {
         this.queue.removeAllElements();
      }
   }
}
