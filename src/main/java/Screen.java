import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class of GUI screens built around a single root control.
 * 
 * @see ItemInputBox
 */
public abstract class Screen extends Widget implements GuiListener {
	/** Root container of this screens GUI. */
	Control root = null;
	/** When set, the screen releases itself on the next tick. */
	protected boolean active = false;

	/** Horizontal anchor point for position calculation. */
	protected int anchorX = -1;
	/** Vertical anchor point for position calculation. */
	protected int anchorY = -1;

	/**
	 * Alignment option of the screen, with respect to its anchor point
	 * {@link #anchorX}, {@link #anchorY}.
	 */
	protected int alignment = -1;

	private final Point offset = new Point();
	private final Rect viewport = new Rect();
	private final Rect childBounds = new Rect();

	public Screen(final GuiHost host) {
		super(host);
	}

	/**
	 * Creates the root control, runs {@link #onInit()} and hands the root to the GUI manager. A
	 * root from an earlier show is taken off the GUI manager and destroyed first.
	 */
	public void show(boolean p_shown) {
		if(root != null) {
			GuiManager.getInstance().remove(root);
			root.destroy();
		}
		root = createRoot();
		root.listener = this;
		onInit();

		GuiManager.getInstance().show(root, p_shown);
	}

	/**
	 * Detaches this screen, such that it will not be rendered
	 * by the {@link GuiManager}.
	 */
	@Override
	public void release() {
		if(root != null) {
			// stop rendering of this screen
			GuiManager.getInstance().remove(root);
			root.destroy();
			root = null;
		}
		
		super.release();
	}

	/**
	 * Releases this screen once {@link #active} is set.
	 */
	public void onTick(long p_elapsedTime) {
		if(active) {
			release();
		}
	}

	/**
	 * Returns a child retrieved from <param>root</param>, whose id is looked up by its string id.
	 * The assignments are given by argument <param>ids</param>.
	 * 
	 * @param p_root - The parent container.
	 * @param p_ids - The table from control strings to internal controls IDs.
	 * @param p_stringId - The string id of the child to find.
	 */
	protected static Control findChild(Control p_root, Hashtable p_ids, String p_stringId) {
		// Throws NullPointerException when p_stringId is absent from p_ids.
		return p_root.findById(((Integer) p_ids.get(p_stringId)).intValue(), true);
	}

	/**
	 * Sets the preferred height of the target to a multiple of its font height, keeping its current width.
	 * 
	 * @param p_target - Target control to resize.
	 * @param p_scale - The factor applied to the font height.
	 */
	static void scaleHeight(Control p_target, float p_scale) {
		// Falls back to the manager's default font when the style has none.
		final Style style = p_target.getStyle();
		Font font = style.font;
		if (font == null) {
			font = GuiManager.getInstance().getDefaultFont();
		}
		
		p_target.setPreferredSize(new GuiSize(p_target.getSize().width, (int) (p_scale * font.getHeight())));
	}

	/**
	 * Applies p_state to every layout item at any depth below p_root.
	 */
	final void propagateState(GuiContainer p_root, int p_state) {
		final Vector children = p_root.getChildren(0);
		final int size = children.size();

		for (int i = 0; i < size; ++i) {
			final LayoutItem item = (LayoutItem) children.elementAt(i);
			item.setState(p_state);
			final Control control = item.getControl();
			if (control instanceof GuiContainer) {
				this.propagateState((GuiContainer) control, p_state);
			}
		}
	}

	/**
	 * Returns the {@link #active} flag; the coordinates are not used.
	 * 
	 * @see #hitTest(int, int)
	 */
	public boolean isActiveAt(final int p_x, final int p_y) {
		return active;
	}

	/**
	 * Invoked from {@link #show(boolean)} after the root is created.
	 * <p>
	 * Subclasses can override this to initialize the GUI <ref>root</ref>.
	 */
	protected void onInit() {
	}

	/** Horizontal anchor (pixel). */
	public final int getAnchorX() {
		return this.anchorX;
	}

	/** Vertical anchor (pixel). */
	public final int getAnchorY() {
		return this.anchorY;
	}

	/**
	 * Places the root so the measured content sits at the anchor, per the alignment bits. For
	 * example, with anchorX 100, width 40 and Graphics.HCENTER set, the content's left edge lands at x 80.
	 * Does nothing when there is no root.
	 */
	public synchronized void updatePosition() {
		final Control root = this.getRoot();
		if (root == null) {
			return;
		}

		final Control ownRoot = this.root;
		if (ownRoot == null) {
			return;
		}

		ownRoot.validate();
		root.getBounds(this.viewport);
		measure(this.childBounds);
		// Makes the content bounds relative to the root's own position.
		this.childBounds.position.offset(-this.viewport.position.x, -this.viewport.position.y);
		// align the child bounds to the anchor: HCENTER centers and RIGHT right-aligns horizontally,
		// VCENTER or BASELINE centers and BOTTOM bottom-aligns vertically
		this.offset.set(this.anchorX
				+ ((this.alignment & Graphics.HCENTER) != 0 ? (0 - (this.childBounds.size.width >> 1)) : ((this.alignment & Graphics.RIGHT) != 0 ? 0 - this.childBounds.size.width : 0))
				- this.childBounds.position.x, this.anchorY
				+ ((this.alignment & (Graphics.VCENTER | Graphics.BASELINE)) != 0 ? (0 - (this.childBounds.size.height >> 1)) : ((this.alignment & Graphics.BOTTOM) != 0 ? 0 - this.childBounds.size.height : 0))
				- this.childBounds.position.y);

		root.setPosition(this.offset);
	}

	protected void measure(Rect p_bounds) {
		final Control root = this.getRoot();
		root.computeBounds(true, p_bounds);
	}

	/** Sets the anchor point for this GUI element. */
	public final synchronized void setAnchor(int p_anchorX, int p_anchorY, final int p_alignment) {
		this.anchorX = p_anchorX;
		this.anchorY = p_anchorY;
		this.alignment = p_alignment;
	}
	
	/**
	 * Returns true if point with virtual coordinates <param>x</param>, <param>y</param>
	 * is contained in GUI element <ref>root</ref>.
	 * @see #isActiveAt(int, int)
	 */
	public boolean hitTest(int x, int y) {
		// The point is pooled and must be recycled. root must be non-null, i.e. the screen must be
		// shown.
		final Point point = Point.getPool().obtain();
		point.set(x, y);
		
		boolean value = root.contains(point);
		
		Point.getPool().recycle(point);
		
		return value;
	}
	
	/** Returns true if the root GUI element is current rendered to the screen. */
	public boolean isShown() {
		return GuiManager.getInstance().isShown(root);
	}
	
	/**
	 * Returns the root container of this GUI element.
	 * @return Root {@link Control} container to render.
	 */
	protected abstract Control createRoot();

	/**
	 * Event listener that is invoked for each {@link GuiEvent} passed to {@link #handleEvent(GuiEvent)}.
	 * 
	 * @param p_event - The occurred event.
	 */
	protected abstract void onEvent(GuiEvent p_event);

	protected Control getRoot() {
		return root;
	}
	
	/**
	 * Always reports the event as consumed.
	 */
	public final boolean handleEvent(GuiEvent p_event) {
		onEvent(p_event);
		return true;
	}
}
