/**
 * Pools GuiSize objects: create builds empty sizes, obtain casts what take returns, and release
 * sets 0x0 before putting one back.
 */
public final class GuiSizePool extends ObjectPool
{
	private GuiSizePool(byte dummy)
	{
	}

	protected final Object create()
	{
		return new GuiSize();
	}

	public final synchronized GuiSize obtain()
	{
		return (GuiSize) take();
	}

	public final synchronized void release(GuiSize size)
	{
		size.set(0, 0);
		put(size);
	}

	GuiSizePool()
	{
		this((byte) 0);
	}
}
