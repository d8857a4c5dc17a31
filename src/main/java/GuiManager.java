import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps the shown root controls, paints them bottom to top, and routes keys and pointer events to
 * the topmost visible one. The application's canvas forwards paint, keys and pointer events here.
 * Keys: UP/DOWN move the focus, LEFT/RIGHT send events 10/11 and FIRE a click (6) to the focused
 * control, the right soft key (-7) calls onBack of a MsgBox. Pointer: press (4), drag (5; scrolls
 * the nearest scrolling container when no control takes it), and a click (6) on a release that
 * did not drag.
 */
public final class GuiManager {
	private static GuiManager instance;

	/** The surface refresh() repaints; null for none. */
	public Canvas canvas;
	/** The focused control, or null. */
	Control focus;
	private final Vector roots = new Vector();
	private Control pressed;
	private int lastY;
	private boolean dragged;
	private Font defaultFont;

	public static synchronized GuiManager getInstance() {
		if (instance == null) {
			instance = new GuiManager();
		}
		return instance;
	}

	/** Puts the root on top (once) and shows or hides it. */
	public synchronized void show(Control root, boolean visible) {
		// A root already in the list keeps its place, so showing it again does not raise it above
		// roots added later.
		if (!roots.contains(root)) {
			roots.addElement(root);
		}
		root.setVisible(visible);
		refresh();
	}

	public synchronized void remove(Control root) {
		roots.removeElement(root);
		// Clears focus and pressed inside the removed root, so later keys or a release never reach
		// a detached control.
		if (focus != null && focus.isInside(root)) {
			focus = null;
		}
		if (pressed != null && pressed.isInside(root)) {
			pressed = null;
		}
		refresh();
	}

	public synchronized boolean isShown(Control root) {
		return roots.contains(root) && root.visible;
	}

	public Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
		return defaultFont;
	}

	/** Asks the canvas to repaint. */
	public void refresh() {
		if (canvas != null) {
			canvas.repaint();
		}
	}

	public synchronized void paint(Graphics g) {
		final DrawTarget target = new DrawTarget(g);
		for (int i = 0; i < roots.size(); ++i) {
			final Control root = (Control) roots.elementAt(i);
			if (root.visible) {
				// Roots paint in list order, so later roots cover earlier ones; validate first so
				// the layout is current.
				root.validate();
				root.paintAll(target);
			}
		}
	}

	private Control top() {
		for (int i = roots.size() - 1; i >= 0; --i) {
			if (((Control) roots.elementAt(i)).visible) {
				return (Control) roots.elementAt(i);
			}
		}
		return null;
	}

	/** Returns false when no root is shown. */
	public synchronized boolean handleKey(int gameAction, int keyCode) {
		final Control top = top();
		if (top == null) {
			return false;
		}
		// The right soft key is consumed even when the top root's listener is not a MsgBox.
		if (keyCode == -7) {
			if (top.listener instanceof MsgBox) {
				((MsgBox) top.listener).onBack();
			}
		} else {
			final Vector focusable = new Vector();
			top.collectFocusable(focusable);
			int index = focusable.indexOf(focus);
			// When nothing in the top root is focused, a key only focuses its first control, and
			// that key's own action is dropped.
			if (index < 0 && !focusable.isEmpty()) {
				focus = (Control) focusable.elementAt(0);
				index = 0;
			} else if (index >= 0 && (gameAction == Canvas.UP || gameAction == Canvas.DOWN)) {
				// Clamped at both ends, with no wrap-around.
				index = Math.max(0, Math.min(focusable.size() - 1, index + (gameAction == Canvas.UP ? -1 : 1)));
				focus = (Control) focusable.elementAt(index);
			} else if (index >= 0) {
				final int type = gameAction == Canvas.LEFT ? 10 : gameAction == Canvas.RIGHT ? 11 : gameAction == Canvas.FIRE ? 6 : 0;
				if (type != 0) {
					focus.dispatch(type, new Position(focus.bounds.getCenterX(), focus.bounds.getCenterY()));
				}
			}
			if (focus != null && focus.scroller() != null) {
				focus.scroller().reveal(focus);
			}
		}
		refresh();
		return true;
	}

	/** type 0 press, 1 drag, 2 release. Returns false when no root is shown. */
	public synchronized boolean handlePointer(int type, int x, int y) {
		final Control top = top();
		if (top == null) {
			return false;
		}
		final Position at = new Position(x, y);
		if (type == 0) {
			pressed = top.hit(at.point);
			dragged = false;
			lastY = y;
			// Focus goes to the nearest focusable ancestor of the hit control; if there is none,
			// focus is unchanged.
			for (Control c = pressed; c != null; c = c.parent) {
				if (c.focusable) {
					focus = c;
					break;
				}
			}
			if (pressed != null) {
				pressed.dispatch(4, at);
			}
		} else if (type == 1 && pressed != null) {
			dragged = true;
			if (!pressed.dispatch(5, at) && pressed.scroller() != null) {
				// A finger moving up 30 pixels gives +30, which scrolls the content toward its
				// end.
				pressed.scroller().scrollBy(lastY - y);
			}
			lastY = y;
		} else if (type == 2 && pressed != null) {
			final Control released = pressed;
			pressed = null;
			// A click needs a release without a drag and inside the control that was pressed.
			if (!dragged && released.contains(at.point)) {
				released.dispatch(6, at);
			}
		}
		refresh();
		return true;
	}
}
