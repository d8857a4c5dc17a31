/** One frame of a FontGroup: its cells, how many draws it lasts and the draws counted so far. */
public final class FontFrame {
   FontCell[] cells;
   int duration;
   /**
    * tick counts the draws toward duration.
    */
   int tick;
}
