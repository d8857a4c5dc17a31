/**
 * Pools Rect objects: create builds new ones, obtain hands one out, and release zeroes its bounds
 * before returning it.
 */
public final class GuiRectPool extends ObjectPool
{
	private GuiRectPool(byte dummy)
	{
	}

	protected final Object create()
	{
		return new Rect();
	}

	public final synchronized Rect obtain()
	{
		return (Rect) take();
	}

	public final synchronized void release(Rect a_rc)
	{
		a_rc.setBounds(0, 0, 0, 0);
		put(a_rc);
	}

	GuiRectPool()
	{
		this((byte) 0);
	}
}
