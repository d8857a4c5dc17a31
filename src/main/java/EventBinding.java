/**
 * Names the event a template control sends to its listeners when clicked: the GuiEvent's id and
 * param. It is also the handler that sends it.
 */
public final class EventBinding implements GuiEventHandler {
	final int id;
	final int param;

	public EventBinding(int id, int param) {
		this.id = id;
		this.param = param;
	}

	public boolean handle(GuiEvent event) {
		((Control) event.target).deliver(event, false);
		return true;
	}
}
