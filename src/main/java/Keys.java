import javax.microedition.lcdui.Graphics;

/**
 * Entry points of the UI layer (the ScreenManager made by Framework.init) for the canvas and the
 * slideshow. Before Framework.init every call answers false and does nothing.
 */
public final class Keys {
	static ScreenManager layer;
	static int screenWidth;
	static int screenHeight;

	/** Prefix of slide links that are commands to the slideshow ("close") instead of URLs. */
	static String commandPrefix = "cmd:";

	/** The key of the encoded strings in library stores: this installation's id. */
	static final Keys stringKey = new Keys();

	/**
	 * One DrawTarget reused every frame; paintOverlay points it at that frame's Graphics just
	 * before painting.
	 */
	private static final DrawTarget target = new DrawTarget(null);

	private Keys() {
	}

	String get() {
		// The device id as a decimal string; library store strings are keyed by this value.
		return "" + StreamUtil.getDeviceId();
	}

	static String getStoragePrefix() {
		return "lib";
	}

	static boolean isEnabled() {
		return layer != null;
	}

	static ScreenManager getViewManager() {
		return layer;
	}

	/** True while a dialog of the layer (an LCDUI screen) is shown instead of the canvas. */
	static boolean hidesScreen() {
		return layer != null && ScreenManager.getCurrentScreen() != null;
	}

	/** True while the canvas is not on screen; the game loop then only sleeps. */
	static boolean isSuspended() {
		// hidesScreen already implies a layer. A null canvas counts as shown, so it does not
		// suspend the loop.
		return layer != null && (hidesScreen() || (CanvasManager.canvas != null && !CanvasManager.canvas.isShown()));
	}

	/** Once a frame: moves the running slideshows on, then paints the layer's views over the screen. */
	static void paintOverlay(Graphics g) {
		if (layer != null) {
			// Slideshows advance before the layer paints, so each frame shows their new state.
			SlideshowLoader.tickAll();
			target.graphics = g;
			layer.paint(target);
		}
	}

	static boolean handleKey(int type, int key) {
		// False without a layer, else whatever the layer answers for the key.
		return layer != null && layer.handleKey(type, key);
	}

	static boolean handlePointer(int type, int x, int y) {
		return layer != null && layer.handleTouch(type, x, y);
	}
}
