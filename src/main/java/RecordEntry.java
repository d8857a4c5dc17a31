/**
 * A clickable region of a slide: the link it opens, its edges (x/y the top-left corner,
 * width/height the right and bottom edges, inclusive) and a tag logged with the click.
 */
final class RecordEntry {
	public String label;
	public int x;
	public int y;
	public int width;
	public int height;
	public String text;

	public RecordEntry() {
	}

	public RecordEntry(String label, int x, int y, int width, int height, String text) {
		this.label = label;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
	}
}
