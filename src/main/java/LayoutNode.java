/*
 * Tree node for layout: it holds an index, flags, bounds, min and max sizes, a style and user
 * data, and addChild creates the child Vector on first use.
 */
import java.util.Vector;

public final class LayoutNode
{
	public int index;
	public int flags;
	/** Bounds */
	public final Rect bounds;
	/** Tag */
	public Object userData;
	public Style style;
	public final GuiSize minSize;
	public final GuiSize maxSize;
	public Vector children;

	public LayoutNode(int a_iInd)
	{
		index = -1;
		flags = -1;
		bounds = new Rect();
		userData = null;
		style = null;
		minSize = new GuiSize();
		maxSize = new GuiSize();
		children = null;
		// The -1 defaults above are replaced here, so index ends as the argument and flags as 0.
		index = a_iInd;
		flags = 0;
	}

	public final void addChild(LayoutNode child)
	{
		if (children == null)
			children = new Vector();
		children.addElement(child);
	}
}
