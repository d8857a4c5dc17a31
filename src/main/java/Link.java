/**
 * A link between two places of a route.
 */
final class Link {
}
