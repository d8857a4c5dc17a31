import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Example of the GUI toolkit: an ItemInputBox asking for a user name and a password (RuleValidator
 * rules 3 and 4, both required) with a Slider added to its content, then the values it returned.
 * Tap a row or press FIRE on it to edit; a key or a tap afterwards opens the box again.
 * Run in MicroEmulator at 320x240 with -Dmidlet=InputBoxExample.
 */
public final class InputBoxExample extends MIDlet implements DialogListener {
	/** Result lines; null until the first paint, which opens the box at the canvas' real size. */
	private String[] lines = null;
	private GuiHost host;
	private Slider slider;

	private final Canvas view = new Canvas() {
		protected void paint(Graphics g) {
			if (lines == null) {
				// Set before open() so a repaint during opening does not build a second box.
				lines = new String[0];
				open();
			}
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			for (int i = 0; i < lines.length; ++i) {
				g.drawString(lines[i], 8, 8 + 20 * i, Graphics.TOP | Graphics.LEFT);
			}
			GuiManager.getInstance().paint(g);
		}

		protected void keyPressed(int key) {
			// handleKey returns false once no root is shown, so a key after the box has closed
			// opens it again.
			if (!GuiManager.getInstance().handleKey(getGameAction(key), key)) {
				open();
			}
		}

		protected void pointerPressed(int x, int y) {
			if (!GuiManager.getInstance().handlePointer(0, x, y)) {
				open();
			}
		}

		protected void pointerDragged(int x, int y) {
			GuiManager.getInstance().handlePointer(1, x, y);
		}

		protected void pointerReleased(int x, int y) {
			GuiManager.getInstance().handlePointer(2, x, y);
		}
	};

	protected void startApp() {
		// startApp can run again after pauseApp; the host check keeps this setup to one run.
		if (host == null) {
			Dictionary.load("/trans/translate");
			host = new GuiHost(Display.getDisplay(this));
			GuiManager.getInstance().canvas = view;
			view.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(view);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	private void open() {
		// Set before the box is built, so it is sized to this canvas.
		GuiHost.width = view.getWidth();
		GuiHost.height = view.getHeight();
		final ItemInputBox box = new ItemInputBox(host, 1, null, null, new InputItem[] {
				new InputItem("User name", null, false, Validator.create(3, true)),
				new InputItem("Password", null, true, Validator.create(4, true)) }, "Sign in", "Back", this, null);
		box.show(true);

		final Control caption = new Control();
		caption.style = host.getStyles().get("caption");
		caption.setText("Volume (LEFT/RIGHT or drag)");
		slider = new Slider(2);
		slider.style = host.getStyles().get("slider");
		slider.setPreferredSize(new GuiSize(0, 18));
		slider.setStep(10);
		slider.setValue(50);
		// These children are added after show(), so the root must be laid out again before the
		// refresh.
		final GuiContainer content = (GuiContainer) Screen.findChild(box.root, box.getControlIds(), "contentContainer");
		content.add(caption, LayoutItem.FILL, 0);
		content.add(slider, LayoutItem.FILL, 3);
		box.root.layout(true, true);
		GuiManager.getInstance().refresh();
	}

	public void onResult(Object result) {
		if (result == null) {
			lines = new String[] { "Cancelled.", "Press a key or tap to sign in again." };
		} else {
			final InputItem[] items = (InputItem[]) result;
			// The password is shown only as its length; the volume is read from the slider when
			// the result arrives.
			lines = new String[] { "User name: " + items[0].value, "Password: " + items[1].value.length() + " characters",
					"Volume: " + slider.getValue(), "Press a key or tap to sign in again." };
		}
		view.repaint();
	}
}
