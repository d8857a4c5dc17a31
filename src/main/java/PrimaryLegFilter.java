final class PrimaryLegFilter implements Filter {
   private final RouteChecker filter;

   PrimaryLegFilter(RouteChecker checker) {
      this.filter = checker;
   }

   public final boolean accepts(Link link) {
      return RouteChecker.isAllowed(link);
   }
}
