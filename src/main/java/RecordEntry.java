/**
 * A clickable region of a slide: the link it opens, its edges (x/y the top-left corner,
 * right/bottom the right and bottom edges, inclusive) and a tag logged with the click.
 */
final class RecordEntry {
	public String link;
	public int x;
	public int y;
	/**
	 * Edges are inclusive: x 10 with right 19 is 10 pixels wide.
	 */
	public int right;
	public int bottom;
	public String tag;

	public RecordEntry() {
	}

	public RecordEntry(String link, int x, int y, int right, int bottom, String tag) {
		this.link = link;
		this.x = x;
		this.y = y;
		this.right = right;
		this.bottom = bottom;
		this.tag = tag;
	}
}
