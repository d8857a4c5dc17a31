/**
 * Holds two Point objects, start and end, created with the pair and never replaced.
 */
public final class PointPair {
   public final Point start = new Point();
   public final Point end = new Point();
}
