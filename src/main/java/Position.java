/**
 * Wraps one final Point, optionally set to the given x and y at construction.
 */
public final class Position {
   public final Point point = new Point();

   public Position() {
   }

   public Position(int x, int y) {
      this.point.x = x;
      this.point.y = y;
   }
}
