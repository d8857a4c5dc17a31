import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Runs the game's MIDlet Main once per test JVM in MicroEmulator's headless mode (320x240, record
 * stores in memory, the MIDlet in the test's own class loader), and drives it as a user would:
 * keys and taps on the canvas.
 */
final class Emu {
	private static boolean started;

	static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240", "Main", "--propertiesjad", "bomber.jad"});
		waitFor("the start screens", () -> Main.ready && type() >= 2);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !check.ok(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (screen " + type() + ")");
	}

	static SpriteLayer screen() {
		return GameCanvas2.getCurrentScreen();
	}

	/** MenuScreen.screenType of the current screen, -1 for a Game or none. */
	static int type() {
		SpriteLayer s = screen();
		return s instanceof MenuScreen ? ((MenuScreen) s).screenType : -1;
	}

	static void key(int keyCode) throws Exception {
		GameCanvas2.getInstance().keyPressed(keyCode);
		Thread.sleep(60);
		GameCanvas2.getInstance().keyReleased(keyCode);
		Thread.sleep(60);
	}

	static void tap(int x, int y) throws Exception {
		GameCanvas2.getInstance().pointerPressed(x, y);
		Thread.sleep(150);
		GameCanvas2.getInstance().pointerReleased(x, y);
		Thread.sleep(80);
	}

	/** Taps the centre of the item with this action on the current menu screen. */
	static void tapAction(int action) throws Exception {
		waitFor("item " + action, () -> item(action) != null);
		MenuItem item = item(action);
		Thread.sleep(250);
		tap(get(item, "x") + get(item, "width") / 2, item.y + get(item, "height") / 2);
	}

	/** Taps the item and waits until the screen has changed to the given type. */
	static void go(int action, int screenType) throws Exception {
		SpriteLayer before = screen();
		tapAction(action);
		waitFor("screen " + screenType + " after " + action, () -> screen() != before && type() == screenType);
	}

	static MenuItem item(int action) throws Exception {
		SpriteLayer s = screen();
		if (!(s instanceof MenuScreen))
			return null;
		Field f = MenuScreen.class.getDeclaredField("items");
		f.setAccessible(true);
		Vector items = (Vector) f.get(s);
		for (int i = 0; items != null && i < items.size(); i++)
			if (((MenuItem) items.elementAt(i)).action == action)
				return (MenuItem) items.elementAt(i);
		return null;
	}

	private static int get(MenuItem item, String name) throws Exception {
		Field f = MenuItem.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(item);
	}
}
