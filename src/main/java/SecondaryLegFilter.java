/**
 * Filter that accepts a link exactly when RouteChecker.isAllowed returns true for it.
 */
final class SecondaryLegFilter implements Filter {
   private final RouteChecker checker;

   SecondaryLegFilter(RouteChecker checker) {
      this.checker = checker;
   }

   public final boolean accepts(Link link) {
      return RouteChecker.isAllowed(link);
   }
}
