import javax.microedition.lcdui.Graphics;

/**
 * Saves, narrows and restores the clip of a Graphics.
 */
final class ClipHelper {
	private ClipHelper() {
	}

	static void saveClip(Graphics g, Rect saved) {
		saved.setBounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	/** Narrows the clip to the part of it inside rc. */
	static void setClip(Graphics g, Rect rc) {
		// clipRect intersects with the current clip, so this can only narrow it; use restoreClip
		// to widen it again.
		g.clipRect(rc.position.x, rc.position.y, rc.size.width, rc.size.height);
	}

	static void restoreClip(Graphics g, Rect saved) {
		// setClip replaces the clip outright, which undoes any narrowing.
		g.setClip(saved.position.x, saved.position.y, saved.size.width, saved.size.height);
	}
}
