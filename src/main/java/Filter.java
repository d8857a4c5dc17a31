/**
 * Decides whether a link is taken.
 */
interface Filter {
	/**
	 * Returns true when the link is to be taken.
	 */
	boolean accepts(Link link);
}
