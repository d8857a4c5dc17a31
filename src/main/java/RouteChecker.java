/**
 * Checks the links of a route.
 */
final class RouteChecker {
	/** @return true if the link can be taken: any link that exists */
	static boolean isAllowed(Link link) {
		// null is the only link refused.
		return link != null;
	}
}
