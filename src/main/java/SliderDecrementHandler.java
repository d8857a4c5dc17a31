/**
 * Event handler that calls decrement on the slider the event targets, skips a null target, and
 * returns false.
 */
final class SliderDecrementHandler implements GuiEventHandler
{
	private final Slider slider;

	SliderDecrementHandler(Slider a_Slider)
	{
		slider = a_Slider;
	}

	public final boolean handle(GuiEvent event)
	{
		Slider a_Slider;
		if ((a_Slider = (Slider) event.target) != null)
			a_Slider.decrement();
		return false;
	}

}
