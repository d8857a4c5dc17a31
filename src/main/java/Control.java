import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the retained-mode GUI controls: a box with absolute screen bounds, an optional text and
 * image, a style, event handlers and an optional listener. GuiContainer holds children; GuiManager
 * lays out, paints and feeds the shown roots. Event types are listed in GuiEvent. Flags: 2 enabled,
 * 4 a press steps a slider toward the point.
 */
public class Control {
	private static final Style PLAIN = new Style();
	private static final int FOCUS_COLOR = 0x0060ff;

	public int id = -1;
	public boolean focusable;
	public final Rect bounds = new Rect();
	public GuiListener listener;
	/**
	 * 2 is the enabled flag, so a new control starts enabled.
	 */
	public int flags = 2;
	public Style style;
	public String text;
	public GuiImage image;
	boolean visible = true;
	Control parent;
	/** Size asked for; a dimension of 0 or less is measured from the content. */
	final GuiSize preferred = new GuiSize();
	/** Size found by the last measure(). */
	final GuiSize desired = new GuiSize();
	private boolean dirty = true;
	/** Object[] {int[] {type, id, param}, target, GuiEventHandler}. */
	private final Vector handlers = new Vector();

	public Control() {
	}

	int childCount() {
		return 0;
	}

	Control childAt(int index) {
		return null;
	}

	/** Runs handler on events of the type that reach this control; its events carry target, id and param. */
	public void addHandler(int type, int id, int param, Control target, GuiEventHandler handler) {
		// Handlers run in the order they were added.
		handlers.addElement(new Object[] { new int[] { type, id, param }, target, handler });
	}

	/**
	 * Hands an event of the type to the first control, from this one up, that has handlers for it.
	 * Returns false when none has.
	 */
	final boolean dispatch(int type, Object data) {
		// The first control with any handler of this type ends the walk, even if none of its
		// handlers returns true.
		for (Control c = this; c != null; c = c.parent) {
			if (c.runHandlers(type, data)) {
				return true;
			}
		}
		return false;
	}

	private boolean runHandlers(int type, Object data) {
		boolean found = false;
		for (int i = 0; i < handlers.size(); ++i) {
			final Object[] entry = (Object[]) handlers.elementAt(i);
			final int[] key = (int[]) entry[0];
			if (key[0] == type) {
				found = true;
				// The event's target is the one given to addHandler, not this control. A handler
				// returning true stops the rest of this control's handlers.
				if (((GuiEventHandler) entry[2]).handle(new GuiEvent(entry[1], type, key[1], key[2], data))) {
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Sends the event to the listeners from this control up: to the first that consumes it, or to
	 * all of them when broadcast.
	 */
	final boolean deliver(GuiEvent event, boolean broadcast) {
		boolean consumed = false;
		for (Control c = this; c != null; c = c.parent) {
			// With broadcast, every listener up the chain gets the event, even after one has
			// consumed it.
			if (c.listener != null && c.listener.handleEvent(event)) {
				consumed = true;
				if (!broadcast) {
					break;
				}
			}
		}
		return consumed;
	}

	/** Sends an event of the type with this control's id to the listeners (see deliver). */
	public void fireEvent(int type, boolean broadcast, Object data) {
		deliver(new GuiEvent(this, type, id, 0, data), broadcast);
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public Style getStyle() {
		return style != null ? style : PLAIN;
	}

	final Font getFont() {
		final Font font = getStyle().font;
		return font != null ? font : GuiManager.getInstance().getDefaultFont();
	}

	public SkinElement getSkinElement(int part) {
		return (SkinElement) getStyle().elements.get(new Integer(part));
	}

	/** Turns a point relative to this control into a screen point (toScreen) or back. */
	public void alignPoint(Point point, boolean toScreen, Point out) {
		final int sign = toScreen ? 1 : -1;
		// Example: with bounds at (10, 20), the point (3, 4) becomes (13, 24) toward the screen
		// and (-7, -16) back.
		out.set(point.x + sign * bounds.position.x, point.y + sign * bounds.position.y);
	}

	/** Sets out to rc less the style's padding. */
	public void adjustRect(Rect rc, Rect out) {
		final int pad = getStyle().padding;
		// Example: padding 4 on a 100 x 40 rect gives 92 x 32, moved 4 right and 4 down.
		out.setBounds(rc.position.x + pad, rc.position.y + pad, rc.size.width - 2 * pad, rc.size.height - 2 * pad);
	}

	/** Background and border. */
	protected void paint(DrawTarget target, Rect rc) {
		final Style s = getStyle();
		final Graphics g = target.graphics;
		if (s.background >= 0) {
			g.setColor(s.background);
			g.fillRect(rc.position.x, rc.position.y, rc.size.width, rc.size.height);
		}
		if (s.border >= 0) {
			g.setColor(s.border);
			// The width and height are less 1 because drawRect covers width + 1 pixels.
			g.drawRect(rc.position.x, rc.position.y, rc.size.width - 1, rc.size.height - 1);
		}
	}

	/** Image and text, vertically centred. */
	protected void paintContent(DrawTarget target, Rect rc) {
		final Style s = getStyle();
		final Graphics g = target.graphics;
		final int x = s.centered ? rc.getCenterX() : rc.position.x + s.padding;
		final int anchor = Graphics.TOP | (s.centered ? Graphics.HCENTER : Graphics.LEFT);
		if (image != null) {
			g.drawImage(image.image, x, rc.getCenterY() - (image.image.getHeight() >> 1), anchor);
		}
		if (text != null) {
			final Font font = getFont();
			g.setFont(font);
			g.setColor(s.color);
			g.drawString(text, x, rc.getCenterY() - (font.getHeight() >> 1), anchor);
		}
	}

	/** The focus frame. */
	protected void paintOverlay(DrawTarget target, Rect rc) {
		if (GuiManager.getInstance().focus == this) {
			final Graphics g = target.graphics;
			g.setColor(FOCUS_COLOR);
			g.drawRect(rc.position.x, rc.position.y, rc.size.width - 1, rc.size.height - 1);
			// The second, inner rectangle makes the focus frame two pixels thick.
			g.drawRect(rc.position.x + 1, rc.position.y + 1, rc.size.width - 3, rc.size.height - 3);
		}
	}

	final void paintAll(DrawTarget target) {
		if (visible) {
			paint(target, bounds);
			paintContent(target, bounds);
			paintOverlay(target, bounds);
		}
	}

	/** Destroys the children and drops the handlers, the listener and the parent. */
	public void destroy() {
		// Children go first, while the links down to them still exist.
		for (int i = 0; i < childCount(); ++i) {
			childAt(i).destroy();
		}
		handlers.removeAllElements();
		listener = null;
		parent = null;
	}

	/** This control or, when deep, any below it with the id; only the direct children otherwise. */
	public Control findById(int id, boolean deep) {
		if (this.id == id) {
			return this;
		}
		for (int i = 0; i < childCount(); ++i) {
			// Without deep, a child is matched on its own id and its subtree is not searched.
			final Control found = deep ? childAt(i).findById(id, true) : (childAt(i).id == id ? childAt(i) : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The current size (the bounds' own object). */
	public GuiSize getSize() {
		return bounds.size;
	}

	public void setPreferredSize(GuiSize size) {
		preferred.copyFrom(size);
		invalidate();
	}

	/** Sets the current and the preferred size. */
	public void setSize(GuiSize size) {
		bounds.size.copyFrom(size);
		setPreferredSize(size);
	}

	public void getBounds(Rect out) {
		out.set(bounds);
	}

	/** Moves the control and everything below it. */
	public void setPosition(Point point) {
		// The position moves by a delta so that children keep their offsets from the parent.
		moveBy(point.x - bounds.position.x, point.y - bounds.position.y);
	}

	final void moveBy(int dx, int dy) {
		bounds.position.offset(dx, dy);
		for (int i = 0; i < childCount(); ++i) {
			childAt(i).moveBy(dx, dy);
		}
	}

	/** The bounds, grown when deep to cover every visible control below. */
	public void computeBounds(boolean deep, Rect out) {
		out.set(bounds);
		if (deep) {
			// The pooled rect must be released on every path.
			final Rect child = Rect.getPool().obtain();
			for (int i = 0; i < childCount(); ++i) {
				if (childAt(i).visible) {
					childAt(i).computeBounds(true, child);
					out.expandToInclude(child);
				}
			}
			Rect.getPool().release(child);
		}
	}

	public boolean contains(Point point) {
		return visible && bounds.containsPoint(point);
	}

	/** The deepest visible control at the point, or null. */
	final Control hit(Point point) {
		if (!contains(point)) {
			return null;
		}
		// Children are tested from last to first, so the one painted last, on top, wins.
		for (int i = childCount() - 1; i >= 0; --i) {
			final Control found = childAt(i).hit(point);
			if (found != null) {
				return found;
			}
		}
		return this;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		invalidate();
	}

	/** Sets the text and marks the layout for measuring again. */
	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/** Sets the text and leaves the layout as it is. */
	public void setRawText(String text) {
		this.text = text;
	}

	final void invalidate() {
		// Every ancestor is marked too, so validate on the root finds the change.
		for (Control c = this; c != null; c = c.parent) {
			c.dirty = true;
		}
	}

	/** Lays the control out again if anything in it changed since the last layout. */
	public void validate() {
		if (dirty) {
			layout(true, true);
		}
	}

	/**
	 * Measures again and takes the measured size (remeasure), or keeps the current size, then
	 * places the children (deep).
	 */
	public void layout(boolean remeasure, boolean deep) {
		if (remeasure) {
			measure();
		}
		// Without remeasure, the current size is kept and only the position is passed on.
		arrange(bounds.position.x, bounds.position.y, remeasure ? desired.width : bounds.size.width,
				remeasure ? desired.height : bounds.size.height, deep);
	}

	/** Sets desired from the content (text on one line, image) and the padding, unless preferred. */
	void measure() {
		final Style s = getStyle();
		int w = 0;
		int h = 0;
		if (image != null) {
			w = image.image.getWidth();
			h = image.image.getHeight();
		}
		// With neither text nor image, the font height still gives the control one line of height.
		if (text != null || image == null) {
			final Font font = getFont();
			w = Math.max(w, text == null ? 0 : font.stringWidth(text));
			h = Math.max(h, font.getHeight());
		}
		// A preferred dimension above 0 wins over the measured one and includes no padding.
		desired.set(preferred.width > 0 ? preferred.width : w + 2 * s.padding,
				preferred.height > 0 ? preferred.height : h + 2 * s.padding);
	}

	void arrange(int x, int y, int width, int height, boolean deep) {
		bounds.setBounds(x, y, width, height);
		// Only arrange clears dirty, so measure alone leaves the control to be laid out again.
		dirty = false;
	}

	final void collectFocusable(Vector out) {
		if (visible) {
			if (focusable) {
				out.addElement(this);
			}
			for (int i = 0; i < childCount(); ++i) {
				childAt(i).collectFocusable(out);
			}
		}
	}

	/** The nearest scrolling container above, or null. */
	final GuiContainer scroller() {
		for (Control c = parent; c != null; c = c.parent) {
			// Only a container with scroll set counts; plain containers are passed over.
			if (c instanceof GuiContainer && ((GuiContainer) c).scroll) {
				return (GuiContainer) c;
			}
		}
		return null;
	}

	final boolean isInside(Control ancestor) {
		for (Control c = this; c != null; c = c.parent) {
			if (c == ancestor) {
				return true;
			}
		}
		return false;
	}
}
