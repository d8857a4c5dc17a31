/**
 * Event handler that calls increment on the slider the event targets, skips a null target, and
 * returns false.
 */
final class SliderIncrementHandler implements GuiEventHandler
{
	private final Slider slider;

	SliderIncrementHandler(Slider a_Slider)
	{
		slider = a_Slider;
	}

	public final boolean handle(GuiEvent event)
	{
		Slider a_Slider;
		if ((a_Slider = (Slider) event.target) != null)
			a_Slider.increment();
		return false;
	}
}
