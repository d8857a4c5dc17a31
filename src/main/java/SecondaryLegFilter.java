final class SecondaryLegFilter implements Filter {
   private final RouteChecker filter;

   SecondaryLegFilter(RouteChecker checker) {
      this.filter = checker;
   }

   public final boolean accepts(Link link) {
      return RouteChecker.isAllowed(link);
   }
}
