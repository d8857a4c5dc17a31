/**
 * Forgets held keys of the canvas so the key that closed a screen does not act on the next one.
 * Key 0 is the left soft key, 1 the right soft key.
 */
public final class KeyState {
	static void release(int key) {
		if (key == 0) {
			GameCanvas.leftSoftHeld = false;
		} else if (key == 1) {
			GameCanvas.rightSoftHeld = false;
		}
	}

	/**
	 * Releases key first. With all set, both soft keys and the last key code are cleared whatever
	 * key was.
	 */
	static void reset(int key, boolean all) {
		release(key);
		if (all) {
			GameCanvas.leftSoftHeld = false;
			GameCanvas.rightSoftHeld = false;
			GameCanvas.lastKeyCode = 0;
		}
	}
}
