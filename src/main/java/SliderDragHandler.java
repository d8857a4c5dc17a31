/**
 * Event handler that passes each event on to Slider.handleEvent unchanged.
 */
final class SliderDragHandler implements GuiEventHandler
{
	private final Slider slider;

	SliderDragHandler(Slider a_Slider)
	{
		slider = a_Slider;
	}

	public final boolean handle(GuiEvent event)
	{
		return Slider.handleEvent(event);
	}
}
