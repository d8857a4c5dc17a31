import javax.microedition.lcdui.Canvas;

/**
 * Keeps the game canvas; Keys asks it whether the canvas is on screen.
 */
public final class CanvasManager {
	/**
	 * This is null until register runs.
	 */
	static Canvas canvas;

	static void register(Canvas c) {
		canvas = c;
	}
}
