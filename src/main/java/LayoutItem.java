/**
 * A child of a GuiContainer with its layout flags and the spacing after it. Flags: GROW (1) gives
 * the child a share of the container's spare length, FILL (2) stretches it across the container.
 */
public final class LayoutItem {
	static final int GROW = 1;
	static final int FILL = 2;

	private final Control control;
	/**
	 * Read-only after construction: GROW and FILL may be combined, for example 3 for both.
	 */
	final int flags;
	final int spacing;

	LayoutItem(Control control, int flags, int spacing) {
		this.control = control;
		this.flags = flags;
		this.spacing = spacing;
	}

	/** Sets the state flags of the item's control (2: enabled). */
	public void setState(int state) {
		// Replaces every state flag of the control rather than setting one bit, so 2 alone also
		// clears the others.
		control.flags = state;
	}

	public Control getControl() {
		return control;
	}
}
