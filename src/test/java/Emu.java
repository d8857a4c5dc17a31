import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Runs the game's MIDlet Main once per test JVM in MicroEmulator's headless mode (320x240, record
 * stores in memory, the MIDlet in the test's own class loader), and drives it as a user would:
 * keys and taps on the canvas.
 */
final class Emu {
	private static boolean started;

	static synchronized void start() throws Exception {
		// The emulator runs once per JVM, so later calls return at once.
		if (started)
			return;
		started = true;
		// With the system class loader, tests read and set the game's static fields directly.
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240", "Main", "--propertiesjad", "bomber.jad"});
		waitFor("the start screens", () -> Main.ready && type() >= 2);
	}

	/** The first start up to the name entry: the language menu's English, then Yes to sound. */
	static void toNameEntry() throws Exception {
		start();
		waitFor("the language menu", () -> type() == 50);
		go(226, 3);
		go(16, 34);
	}

	/** The first start up to the main menu with the offered name (OK); nothing once a profile is loaded. */
	static void toMainMenu() throws Exception {
		// The profile survives across test classes in the same JVM, so later calls skip the
		// start-up screens.
		if (PlayerStats.instance != null)
			return;
		toNameEntry();
		go(196, 4);
	}

	/** Main menu Play, then on through the story pages to the level briefing. */
	static void toBriefing() throws Exception {
		go(19, 11);
		pagesToBriefing();
	}

	/** From a story page (or the briefing) on through each page's Next to the level briefing, which has Play (71). */
	static void pagesToBriefing() throws Exception {
		// Taps Next (220) when a page has it, else 72, until the briefing's Play (71) is shown.
		while (item(71) == null)
			go(item(220) != null ? 220 : 72, 11);
	}

	/** From now on what is printed to System.out also goes into the buffer (the stand-ins of analytics, platformRequest and SMS print). */
	static void copyOut(ByteArrayOutputStream into) {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			// Each byte goes to both the buffer and the real console; synchronized keeps bytes
			// from concurrent printers in the same order in both.
			public synchronized void write(int b) {
				into.write(b);
				console.write(b);
			}
		}, true));
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		// Polls every 20 ms for up to 15 s; the screen type in the message shows where the run
		// stopped.
		for (long end = System.currentTimeMillis() + 15000; !check.ok(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (screen " + type() + ")");
	}

	static SpriteLayer screen() {
		return GameCanvas.getCurrentScreen();
	}

	/** MenuScreen.screenType of the current screen, -1 for a Game or none. */
	static int type() {
		SpriteLayer s = screen();
		return s instanceof MenuScreen ? ((MenuScreen) s).screenType : -1;
	}

	static void key(int keyCode) throws Exception {
		GameCanvas.getInstance().keyPressed(keyCode);
		// The pauses let the game's frame loop see the key go down and then up.
		Thread.sleep(60);
		GameCanvas.getInstance().keyReleased(keyCode);
		Thread.sleep(60);
	}

	static void tap(int x, int y) throws Exception {
		GameCanvas.getInstance().pointerPressed(x, y);
		// Held 150 ms so the press is seen before the release.
		Thread.sleep(150);
		GameCanvas.getInstance().pointerReleased(x, y);
		Thread.sleep(80);
	}

	/** Waits out the ten frames in which a new menu screen ignores input (MenuScreen.initFrames). */
	static void settle() throws Exception {
		waitFor("a settled screen", () -> settled());
	}

	private static boolean settled() throws Exception {
		return intField(MenuScreen.class, "initFrames") == 0;
	}

	/** Taps the centre of the item with this action on the current menu screen, once that screen takes input. */
	static void tapAction(int action) throws Exception {
		settle();
		// settled is checked again once the item is there, since a new screen may have replaced
		// the one just waited on.
		waitFor("item " + action, () -> item(action) != null && settled());
		MenuItem item = item(action);
		Thread.sleep(250);
		// x, width and height are private fields of MenuItem; y is read directly.
		tap(get(item, "x") + get(item, "width") / 2, item.y + get(item, "height") / 2);
	}

	/** Taps the item and waits until the screen has changed to the given type. */
	static void go(int action, int screenType) throws Exception {
		SpriteLayer before = screen();
		tapAction(action);
		// Requires a new screen object as well, so a tap that ends on the same screen type still
		// waits for the change.
		waitFor("screen " + screenType + " after " + action, () -> screen() != before && type() == screenType);
	}

	/**
	 * Taps a spot of the running level's top bar until the screen of this type shows, closing the
	 * start panel and the tutorial notes on the way.
	 */
	static void tapHud(int x, int type) throws Exception {
		// Gives up after 40 attempts.
		for (int i = 0; type() != type; i++) {
			assertTrue("screen " + type + " from the level", i < 40);
			settle();
			// Screen 36 is closed with its item 132; otherwise the tap goes to y 3, inside the top
			// bar.
			if (type() == 36)
				tapAction(132);
			else
				tap(x, 3);
			Thread.sleep(200);
		}
	}

	/** The items of the current menu screen, null for a Game or none. */
	static Vector items() throws Exception {
		SpriteLayer s = screen();
		if (!(s instanceof MenuScreen))
			return null;
		Field f = MenuScreen.class.getDeclaredField("items");
		f.setAccessible(true);
		return (Vector) f.get(s);
	}

	static MenuItem item(int action) throws Exception {
		Vector items = items();
		for (int i = 0; items != null && i < items.size(); i++)
			if (((MenuItem) items.elementAt(i)).action == action)
				return (MenuItem) items.elementAt(i);
		return null;
	}

	/** The value of a static field, private or not. */
	static Object field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// get(null) reads a static field; an instance field would throw.
		return f.get(null);
	}

	/** The ARGB value of one pixel of the image. */
	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		// Reads a 1x1 region into a one-element array with a scan length of 1.
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0];
	}

	static int intField(Class c, String name) throws Exception {
		// The field must hold an int; anything else throws ClassCastException.
		return ((Integer) field(c, name)).intValue();
	}

	private static int get(MenuItem item, String name) throws Exception {
		Field f = MenuItem.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(item);
	}
}
