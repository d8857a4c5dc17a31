/**
 * Wall-clock time of the last frame-clock refresh (Main refreshes it once the game data is set up).
 */
public final class FrameClock {
	/**
	 * This is 0 until updateFrame first runs.
	 */
	static long frameTime;

	static void updateFrame() {
		frameTime = System.currentTimeMillis();
	}
}
