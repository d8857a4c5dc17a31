/**
 * STAND-IN (not the real service). Replaces the banner ad view of the ad network: no ad is ever
 * ready or shown; calls change nothing, a click is printed.
 */
public final class AdView {

	public static boolean isReady(int slot) {
		return false;
	}

	public static boolean isShown(int slot) {
		return false;
	}

	public static void hide(int slot) {
	}

	public static void show(int slot, int x, int y, int anchor) {
	}

	public static void setState(int slot, int state) {
	}

	public static void click(int slot) {
		System.out.println("[ads] click on slot " + slot + ": no ad");
	}
}
