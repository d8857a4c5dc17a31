/**
 * Filter that accepts a link exactly when RouteChecker.isAllowed returns true for it.
 */
final class PrimaryLegFilter implements Filter {
   private final RouteChecker checker;

   PrimaryLegFilter(RouteChecker checker) {
      this.checker = checker;
   }

   public final boolean accepts(Link link) {
      return RouteChecker.isAllowed(link);
   }
}
