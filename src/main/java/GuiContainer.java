import java.util.Vector;

/**
 * A control holding children in a column (or a row when horizontal), each child with its layout
 * flags and spacing (LayoutItem). A scrolling container lays its column out at full length and
 * shows the part its bounds cover, from scrollY down.
 */
public class GuiContainer extends Control {
	final boolean horizontal;
	boolean scroll;
	int scrollY;
	/** Length of the laid-out children, spacing included. */
	private int content;
	private final Vector items = new Vector();

	public GuiContainer(boolean horizontal) {
		this.horizontal = horizontal;
	}

	/** The layout items (the container's own vector; every caller asks with state 0: all). */
	public Vector getChildren(int state) {
		return items;
	}

	/** Appends a child with layout flags (LayoutItem.GROW, FILL; other bits ignored) and the spacing after it. */
	public void add(Control control, int flags, int spacing) {
		control.parent = this;
		items.addElement(new LayoutItem(control, flags, spacing));
		invalidate();
	}

	int childCount() {
		return items.size();
	}

	Control childAt(int index) {
		return ((LayoutItem) items.elementAt(index)).getControl();
	}

	private int along(GuiSize size) {
		return horizontal ? size.width : size.height;
	}

	private int across(GuiSize size) {
		return horizontal ? size.height : size.width;
	}

	/**
	 * Spacing is added only between visible children, so the last child's spacing does not count:
	 * heights 10 and 20 with spacing 3 measure 33 plus padding. A preferred size above zero
	 * overrides each axis.
	 */
	void measure() {
		int length = 0;
		int breadth = 0;
		int gap = 0;
		for (int i = 0; i < items.size(); ++i) {
			final LayoutItem item = (LayoutItem) items.elementAt(i);
			final Control child = item.getControl();
			if (child.visible) {
				child.measure();
				length += gap + along(child.desired);
				breadth = Math.max(breadth, across(child.desired));
				gap = item.spacing;
			}
		}
		final int pad = 2 * getStyle().padding;
		desired.set(preferred.width > 0 ? preferred.width : (horizontal ? length : breadth) + pad,
				preferred.height > 0 ? preferred.height : (horizontal ? breadth : length) + pad);
	}

	void arrange(int x, int y, int width, int height, boolean deep) {
		super.arrange(x, y, width, height, deep);
		if (!deep) {
			return;
		}
		final int pad = getStyle().padding;
		final int length = (horizontal ? width : height) - 2 * pad;
		final int breadth = (horizontal ? height : width) - 2 * pad;
		int total = 0;
		int growers = 0;
		int gap = 0;
		for (int i = 0; i < items.size(); ++i) {
			final LayoutItem item = (LayoutItem) items.elementAt(i);
			if (item.getControl().visible) {
				total += gap + along(item.getControl().desired);
				gap = item.spacing;
				if ((item.flags & LayoutItem.GROW) != 0) {
					++growers;
				}
			}
		}
		content = total;
		// Kept between 0 and total - length; the outer max gives 0 when the content is shorter
		// than the bounds. Non-scrolling containers always use 0.
		scrollY = scroll ? Math.max(0, Math.min(scrollY, total - length)) : 0;
		// Growers share the leftover equally: length 100, total 70 and 2 growers give 15 each, and
		// the remainder is dropped. When content overflows, spare is negative and growers shrink,
		// floored at 0 below.
		final int spare = scroll || growers == 0 ? 0 : (length - total) / growers;
		int pos = (horizontal ? x : y) + pad - scrollY;
		for (int i = 0; i < items.size(); ++i) {
			final LayoutItem item = (LayoutItem) items.elementAt(i);
			final Control child = item.getControl();
			if (child.visible) {
				final int along = Math.max(0, along(child.desired) + ((item.flags & LayoutItem.GROW) != 0 ? spare : 0));
				final int across = (item.flags & LayoutItem.FILL) != 0 ? breadth : across(child.desired);
				if (horizontal) {
					child.arrange(pos, y + pad, along, across, true);
				} else {
					child.arrange(x + pad, pos, across, along, true);
				}
				pos += along + item.spacing;
			}
		}
	}

	/** Scrolls a column by dy pixels, kept between the top and the end of the content. */
	final void scrollBy(int dy) {
		// Moves the children by the difference instead of re-arranging them; content comes from
		// the last arrange.
		final int max = Math.max(0, content - (bounds.size.height - 2 * getStyle().padding));
		final int to = Math.max(0, Math.min(max, scrollY + dy));
		for (int i = 0; i < items.size(); ++i) {
			childAt(i).moveBy(0, scrollY - to);
		}
		scrollY = to;
	}

	/** Scrolls so the control below lies inside the bounds. */
	final void reveal(Control control) {
		final int pad = getStyle().padding;
		final int top = bounds.position.y + pad;
		final int bottom = bounds.getBottom() - pad;
		if (control.bounds.position.y < top) {
			scrollBy(control.bounds.position.y - top);
		} else if (control.bounds.getBottom() > bottom) {
			scrollBy(control.bounds.getBottom() - bottom);
		}
	}

	/** Own content, then the children clipped to the bounds. */
	protected void paintContent(DrawTarget target, Rect rc) {
		super.paintContent(target, rc);
		// The old clip is kept in a pooled Rect that must be released after it is restored.
		final Rect clip = Rect.getPool().obtain();
		ClipHelper.saveClip(target.graphics, clip);
		ClipHelper.setClip(target.graphics, rc);
		for (int i = 0; i < items.size(); ++i) {
			childAt(i).paintAll(target);
		}
		ClipHelper.restoreClip(target.graphics, clip);
		Rect.getPool().release(clip);
	}

	/** A scrolling container covers its children itself. */
	public void computeBounds(boolean deep, Rect out) {
		super.computeBounds(deep && !scroll, out);
	}

	public void destroy() {
		super.destroy();
		items.removeAllElements();
	}
}
