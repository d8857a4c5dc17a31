/**
 * Receives the events controls send up to their listeners. Returning true marks the event consumed.
 */
public interface GuiListener {
	/**
	 * Per GuiEvent, an event a control fires carries that control's id in event.id.
	 */
	boolean handleEvent(GuiEvent event);
}
