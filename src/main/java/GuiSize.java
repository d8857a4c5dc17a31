/**
 * Mutable integer dimensions.
 */
public final class GuiSize
{
	public int width = 0;
	public int height = 0;
	/**
	 * One pool shared by every GuiSize user, reached through getPool.
	 */
	private final static GuiSizePool POOL = new GuiSizePool();

	public GuiSize()
	{
	}

	public GuiSize(final int w, final int h)
	{
		set(w, h);
	}

	public GuiSize(GuiSize a_sz)
	{
		copyFrom(a_sz);
	}

	public final void set(int a_iWidth, int a_iHeight)
	{
		width = a_iWidth;
		height = a_iHeight;
	}

	public final void copyFrom(GuiSize a_sz)
	{
		width = a_sz.width;
		height = a_sz.height;
	}

	final boolean isInvalid()
	{
		// Either dimension zero or negative counts, so (5, 0) is invalid although isZero is false
		// for it.
		if ((width <= 0) || (height <= 0))
			return true;
		return false;
	}

	final boolean isZero()
	{
		// True only when both are zero; (0, -3) is invalid but not zero.
		if ((width == 0) && (height == 0))
			return true;
		return false;
	}

	final boolean sameSize(GuiSize szCompare)
	{
		if ((width == szCompare.width) && (height == szCompare.height))
			return true;
		return false;
	}

	public final String toString()
	{
		// For width 3 and height 4 this gives "{GUISize (3, 4)}".
		return new StringBuffer("{GUISize (").append(width).append(", ").append(height).append(")}").toString();
	}

	public final static GuiSizePool getPool()
	{
		return POOL;
	}
}
