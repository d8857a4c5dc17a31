import javax.microedition.lcdui.Graphics;

/**
 * GUI Slider control.
 */
public final class Slider extends Control
{
	private int min;
	private int max;
	private int value;
	private int step;
	private boolean dragging;
	private boolean contentVisible;
	/**
	 * <p>Snap to step?</p>
	 *
	 * <p>If this is true, each new value that is not a multiple of the step is raised to the next multiple.</p>
	 */
	private boolean snapToStep;
	private int lastValue;

	/**
	 * Basic constructor function, passing in a gui slider id
	 */
	private void init(int a_iId)
	{
		id = a_iId;
		min = 0;
		max = 100;
		value = min;
		step = 1;
		dragging = false;
		contentVisible = true;
		// snapToStep and focusable copy contentVisible, which is true at this point.
		snapToStep = contentVisible;
		lastValue = 0;
		focusable = contentVisible;
		// Event types 10 and 11 step the value, while 4 and 5 go through handleEvent.
		addHandler(10, 0, 0, this, new SliderDecrementHandler(this));
		addHandler(11, 0, 0, this, new SliderIncrementHandler(this));
		addHandler(4, 0, 0, this, new SliderKeyHandler(this));
		addHandler(5, 0, 0, this, new SliderDragHandler(this));
	}

	/**
	 * Type 5 sets the value from where the point falls on the track rect. Type 4 steps toward the
	 * point, but only when flag 4 is set.
	 */
	static boolean handleEvent(GuiEvent event)
	{
		Slider a_Slider;
		if ((a_Slider = (Slider) event.target) != null)
		{
			if (event.type != 4 && event.type != 5)
				return false;
			if (event.type != 4 && event.type != 5)
				return false;
			Rect a_rc = Rect.getPool().obtain();
			Point a_pt = ((Position) event.data).point;
			a_Slider.layoutTrack(a_Slider.bounds, false, a_rc);
			if (event.type == 5 && a_rc.containsPoint(a_pt))
			{
				// This maps the x offset across the width onto the value span, from min. For
				// example, with range 0..100, width 101 and offset 50, the value is 50.
				a_Slider.setValue(a_Slider.min + (a_pt.x - a_rc.position.x) * (a_Slider.max - a_Slider.min + 1) / a_rc.size.width);
			} else if (event.type == 4)
			{
				if (!a_Slider.hasFlag(4))
				{
					Rect.getPool().release(a_rc);
					return false;
				}
				if (a_pt.x < a_rc.position.x)
					a_Slider.decrement();
				else if (a_pt.x > a_rc.getRight())
					a_Slider.increment();
			}
			Rect.getPool().release(a_rc);
		}
		return false;
	}

	private void layoutTrack(Rect a_rc, boolean a_bForLayout, Rect a_rcLayout)
	{
		SkinElement a_Track = getSkinElement(8);
		a_rcLayout.set(a_rc);
		if (a_Track != null)
		{
			Rect a_prefRc = Rect.getPool().obtain();
			a_Track.copyBounds(a_prefRc);
			if (!a_prefRc.isEmpty())
			{
				a_rcLayout.set(a_prefRc);
				super.alignPoint(a_prefRc.position, true, a_rcLayout.position);
				if (a_bForLayout)
					adjustRect(a_rcLayout, a_rcLayout);
			}
			Rect.getPool().release(a_prefRc);
		}
	}

	protected final void paint(DrawTarget a_g, Rect a_rc)
	{
		Graphics g = a_g.graphics;
		super.paint(a_g, a_rc);
		Rect a_rcClip = Rect.getPool().obtain();
		Rect a_rcTrack = Rect.getPool().obtain();
		layoutTrack(a_rc, true, a_rcTrack);
		int a_iTrackWidth = a_rcTrack.size.width;
		SkinElement a_element;
		if ((a_element = getSkinElement(256)) != null)
		{
			ClipHelper.saveClip(g, a_rcClip);
			// Shrinks the track to the filled fraction. For example, value 25 on 0..100 with width
			// 200 gives width 50. Equal max and min leave nothing filled.
			a_rcTrack.size.width = (value - min) * a_rcTrack.size.width / Math.max(max - min, 1);
			ClipHelper.setClip(g, a_rcTrack);
			a_element.drawIn(a_g, a_rcTrack);
			ClipHelper.restoreClip(g, a_rcClip);
		}
		if ((a_element = getSkinElement(258)) != null)
		{
			GuiSize a_sz = GuiSize.getPool().obtain();
			// Thumb centre offset, using the same scaling as the fill over the whole track.
			int a_iOffset = ((value - min) * a_iTrackWidth) / Math.max(max - min, 1);
			a_element.copySize(a_sz);
			a_element.drawAt(a_g,
					a_rcTrack.position.x + a_iOffset - (a_sz.width >> 1),
					a_rcTrack.position.y + ((a_rcTrack.size.height - a_sz.height) >> 1));
			GuiSize.getPool().release(a_sz);
		}
		Rect.getPool().release(a_rcTrack);
		Rect.getPool().release(a_rcClip);
	}

	protected final void paintOverlay(DrawTarget a_g, Rect a_rc)
	{
		super.paintOverlay(a_g, a_rc);
		SkinElement a_element;
		if ((a_element = getSkinElement(257)) != null)
		{
			Rect a_rcTrack = Rect.getPool().obtain();
			layoutTrack(a_rc, true, a_rcTrack);
			int a_iOffset = ((value - min) * a_rcTrack.size.width) / Math.max(max - min, 1);
			GuiSize a_sz = a_element.getSize();
			a_element.drawAt(a_g,
					a_rcTrack.position.x + a_iOffset - (a_sz.width >> 1),
					a_rcTrack.position.y + ((a_rcTrack.size.height - a_sz.height) >> 1));
			Rect.getPool().release(a_rcTrack);
		}
	}

	protected final void paintContent(DrawTarget a_g, Rect a_rc)
	{
		if (contentVisible)
			super.paintContent(a_g, a_rc);
	}

	/**
	 * A min above max is ignored, and a value now below min is raised to it.
	 */
	final void setMin(int a_iMin)
	{
		if (a_iMin > max)
			return;
		min = a_iMin;
		if (value < min)
			setValue(min);
	}

	/**
	 * A max below min is ignored, and a value now above max is lowered to it.
	 */
	final void setMax(int a_iMax)
	{
		if (a_iMax < min)
			return;
		max = a_iMax;
		if (value > max)
			setValue(max);
	}

	public Slider(int a_iId)
	{
		init(a_iId);
	}

	public Slider()
	{
		init(-1);
	}

	/**
	 * Changes apply only while flag 2 is set. A value that is not a multiple of step is raised to
	 * the next multiple before clamping. For example, step 5 turns 12 into 15 and -12 into -10. A
	 * step of 0 throws on the modulo.
	 */
	public final void setValue(int a_iNewValue)
	{
		if (hasFlag(2))
		{
			int a_iOldValue = value;
			int a_iRemainder = 0;
			if (snapToStep)
			{
				a_iRemainder = a_iNewValue % step;
				if (a_iRemainder != 0)
					a_iNewValue = a_iNewValue - a_iRemainder + (a_iRemainder > 0 ? step : 0);
			}
			if (a_iNewValue < min)
				a_iNewValue = min;
			else if (a_iNewValue > max)
				a_iNewValue = max;
			value = a_iNewValue;
			// Event 256 fires only on an actual change.
			if (a_iOldValue != value)
				fireEvent(256, false, new ArgHolder(this, value));
		}
	}

	/**
	 * Sets the step used by increment, decrement and snapping.
	 */
	public final void setStep(int a_iStep)
	{
		step = a_iStep;
	}

	public final void increment()
	{
		setValue(value + step);
	}

	public final void decrement()
	{
		setValue(value - step);
	}

	public final int getValue()
	{
		return value;
	}

}
