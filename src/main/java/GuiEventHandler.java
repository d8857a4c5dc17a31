/**
 * Handles one type of event on a control. Returning true stops the control's later handlers of that type.
 */
public interface GuiEventHandler {
	/**
	 * Return false to let the control's next handler of this type run.
	 */
	boolean handle(GuiEvent event);
}
