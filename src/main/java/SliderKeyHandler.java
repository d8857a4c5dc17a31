/**
 * Forwards press events to the shared Slider handler.
 */
final class SliderKeyHandler implements GuiEventHandler
{
	private final Slider slider;

	SliderKeyHandler(Slider a_Slider)
	{
		slider = a_Slider;
	}

	public final boolean handle(GuiEvent event)
	{
		return Slider.handleEvent(event);
	}
}
