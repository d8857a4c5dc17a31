/**
 * STAND-IN (not the real service). Replaces the ad network's promotion panel of the main menu:
 * it shows nothing. panelTop keeps the panel position the menu gives it.
 */
public final class MenuPromo {
	public static int panelTop = -1;

	public static void reset() {
	}

	public static void show() {
	}

	public static void open() {
		System.out.println("[ads] promotion opened: nothing to show");
	}
}
