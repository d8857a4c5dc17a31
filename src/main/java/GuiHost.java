import javax.microedition.lcdui.Display;

/**
 * What GUI screens live in: the screen size, the Display (EditTask shows its TextBox there), and
 * the styles and images templates use.
 */
public final class GuiHost {
	/**
	 * Static, so all hosts share one screen size; InputBoxExample sets it from the canvas before
	 * building a box.
	 */
	public static int width = 320;
	public static int height = 240;

	public final Display display;
	private final ResourceSet resources = new ResourceSet();
	private final StyleSheet styles = new StyleSheet();

	public GuiHost(Display display) {
		this.display = display;
	}

	public ResourceSet getResources() {
		return resources;
	}

	public StyleSheet getStyles() {
		return styles;
	}
}
