import javax.microedition.lcdui.Graphics;

/**
 * A part of a control's skin, drawn as a box of one colour. bounds holds its size and, for a
 * layout part, its place inside the control.
 */
public final class SkinElement {
	public final Rect bounds = new Rect();
	public int color;

	public SkinElement(int color, int width, int height) {
		this.color = color;
		// Only the size is set here; the position is left as Rect has it.
		bounds.size.set(width, height);
	}

	public void copyBounds(Rect rc) {
		rc.set(bounds);
	}

	public void copySize(GuiSize size) {
		size.copyFrom(bounds.size);
	}

	/**
	 * Returns the live size object, so changing it resizes this element.
	 */
	public GuiSize getSize() {
		return bounds.size;
	}

	/** Fills rc. */
	public void drawIn(DrawTarget target, Rect rc) {
		final Graphics g = target.graphics;
		g.setColor(color);
		// Fills rc at rc's size; the element's own size is used only by drawAt.
		g.fillRect(rc.position.x, rc.position.y, rc.size.width, rc.size.height);
	}

	/** Draws the element at its own size with its top-left corner at x, y. */
	public void drawAt(DrawTarget target, int x, int y) {
		final Graphics g = target.graphics;
		g.setColor(color);
		g.fillRect(x, y, bounds.size.width, bounds.size.height);
	}
}
