/**
 * An event passed to GuiEventHandlers and GuiListeners.
 * <p>
 * Types: 4 pointer press, 5 pointer drag, 6 click (tap or FIRE), 10 step down (LEFT key),
 * 11 step up (RIGHT key), 256 value changed. Pointer events carry a Position in data.
 * A handler's event carries the id and param it was registered with; an event a control
 * fires carries the control's id.
 */
public final class GuiEvent {
	/**
	 * Every field is final and set once, so no handler can reassign what later handlers of the
	 * same event read.
	 */
	public final Object target;
	public final int type;
	public final int id;
	public final int param;
	public final Object data;

	public GuiEvent(Object target, int type, int id, int param, Object data) {
		this.target = target;
		this.type = type;
		this.id = id;
		this.param = param;
		this.data = data;
	}
}
