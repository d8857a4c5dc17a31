import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen built from /gui/msgBox.wxs: an optional title image, a text, an optional image, a
 * scrolling content area (ids scrollerPanel, contentContainer) and an OK button with an optional
 * back button. OK sends event id 65537 and back 65538 to onEvent. On screens up to 500 px the
 * subclass may fill the screen; otherwise the box floats centred at three quarters of the screen.
 */
public abstract class MsgBox extends Screen {
	/** The back button, or null when there is none. */
	protected Control backButton;
	/** Set once the box fills the whole screen; floatRc then covers the screen. */
	protected boolean fullScreen;
	private final int id;
	private final GuiImage title;
	private final GuiImage image;
	private final String text;
	private final String okText;
	private final String backText;
	private final int backSlot;
	private Hashtable controlIds;

	/**
	 * @param okText - OK button label; null for the Dictionary's okLabel text.
	 * @param data - caller data; no caller reads it back, so it is not kept.
	 * @param backSlot - slot of the back button after OK; -1 for no back button.
	 */
	public MsgBox(GuiHost host, int id, GuiImage title, GuiImage image, String text, String okText, String backText,
			Object data, int backSlot) {
		super(host);
		this.id = id;
		this.title = title;
		this.image = image;
		this.text = text;
		this.okText = okText;
		this.backText = backText;
		this.backSlot = backSlot;
	}

	/** Centres the box on the screen, shows it and sizes it (relayout). */
	public void show(boolean visible) {
		// The anchor is set before showing, and relayout runs after super.show, so every show
		// sizes the box to the current screen.
		setAnchor(GuiHost.width >> 1, GuiHost.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		super.show(visible);
		relayout();
	}

	protected Control createRoot() {
		final Template template = Template.parse(GuiResources.load("/gui/msgBox.wxs"));
		final Hashtable bindings = new Hashtable();
		// These two ids are the only events the template's OK and back handlers can send to
		// onEvent.
		bindings.put("OnMsgBoxOk", new EventBinding(65537, 0));
		bindings.put("OnMsgBoxBack", new EventBinding(65538, 0));
		final Control root = template.instantiate(bindings, getHost().getStyles(), getHost().getResources());
		controlIds = template.getIds();
		// The template's own root id is replaced by the id given to the constructor.
		root.id = id;
		final Control titleControl = findChild(root, controlIds, "msgBoxTitle");
		titleControl.image = title;
		// Title, image and text controls are hidden when their value is null, so the layout closes
		// up around them.
		titleControl.setVisible(title != null);
		final Control imageControl = findChild(root, controlIds, "msgBoxImage");
		imageControl.image = image;
		imageControl.setVisible(image != null);
		final Control textControl = findChild(root, controlIds, "msgBoxText");
		textControl.setText(text);
		textControl.setVisible(text != null);
		// Without an okText the label comes from the Dictionary's okLabel, formatted with an empty
		// argument.
		findChild(root, controlIds, "msgBoxOk").setText(okText != null ? okText : Dictionary.format(Dictionary.okLabel, ""));
		backButton = findChild(root, controlIds, "msgBoxBack");
		// A negative slot hides the button and drops the reference, so onBack then does nothing.
		if (backSlot < 0) {
			backButton.setVisible(false);
			backButton = null;
		} else {
			backButton.setText(backText);
		}
		return root;
	}

	/** String id -> control id of the box's template. */
	public Hashtable getControlIds() {
		return controlIds;
	}

	/** Floats the box at three quarters of the screen. */
	protected void relayout() {
		// For example, a 320x240 screen gives a 240x180 box before layout.
		root.setSize(new GuiSize(GuiHost.width * 3 / 4, GuiHost.height * 3 / 4));
		root.layout(true, true);
		applyFloatRect(floatRc());
		// Cleared after the rectangle is applied; a subclass that fills the screen sets it again.
		fullScreen = false;
	}

	/** The whole screen when fullScreen, else the root's size (at most the screen's) centred on the screen. */
	protected Rect floatRc() {
		if (fullScreen) {
			return new Rect(0, 0, GuiHost.width, GuiHost.height);
		}
		// The size is clamped to the screen. For example, a 300x200 root on a 240x320 screen gives
		// 240x200 at (0, 60).
		final int w = Math.min(root.getSize().width, GuiHost.width);
		final int h = Math.min(root.getSize().height, GuiHost.height);
		return new Rect((GuiHost.width - w) >> 1, (GuiHost.height - h) >> 1, w, h);
	}

	/** Moves and sizes the root to rc, lays it out and repaints. */
	protected void applyFloatRect(Rect rc) {
		root.setPosition(rc.position);
		root.setSize(rc.size);
		// Laid out again because position and size may both have changed since relayout.
		root.layout(true, true);
		GuiManager.getInstance().refresh();
	}

	/** The back key: clicks the back button if there is one. */
	protected void onBack() {
		if (backButton != null) {
			backButton.dispatch(6, null);
		}
	}
}
