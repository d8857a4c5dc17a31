/**
 * Base of GUI screens: knows its host.
 */
public abstract class Widget {
	private final GuiHost host;

	public Widget(GuiHost host) {
		this.host = host;
	}

	/** Repaints so the released widget leaves the display; subclasses free their controls first. */
	public void release() {
		// Repaints through the GuiManager singleton; the host is not called.
		GuiManager.getInstance().refresh();
	}

	public final GuiHost getHost() {
		return host;
	}
}
