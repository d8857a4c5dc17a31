/**
 * Touch state of the canvas (Main.rootScreen). The event thread records pointer events; update(),
 * called once per frame, takes them over, so every read during one frame sees the same values:
 * pointerX - lastPointerX is the drag of the last frame. A drag release leaves velocity and
 * scrollDelta (opposite sign to the drag) running down to 0 for kinetic scrolling.
 */
public final class RootScreen {
	int pointerX;
	int pointerY;
	int lastPointerX;
	int lastPointerY;
	int velocity;
	int scrollDelta;

	private int eventX;
	private int eventY;
	private int originX;
	private int originY;
	private boolean down;
	private boolean pressPending;
	private boolean releasePending;
	private boolean movedPending;

	private boolean pressed;
	private boolean held;
	private boolean released;
	private boolean tapped;
	private boolean dragging;
	private boolean gestureMoved;

	/** Pixels a press must travel before it counts as a drag. */
	private static final int DRAG_SLOP = 6;

	synchronized void onPointerEvent(int x, int y, int type) {
		eventX = x;
		eventY = y;
		// Type 1 is a press, 2 a move, 0 a release.
		if (type == 1) {
			down = true;
			pressPending = true;
			// A new press cancels a release that update has not taken yet.
			releasePending = false;
		} else if (type == 2) {
			// More than 6 pixels on either axis from the press origin counts as a drag. 7 pixels
			// does; 6 does not.
			if (Math.abs(x - originX) > DRAG_SLOP || Math.abs(y - originY) > DRAG_SLOP) {
				movedPending = true;
			}
		} else if (type == 0) {
			down = false;
			releasePending = true;
		}
	}

	/**
	 * Must be called on every press so the slop is measured from the new point and a running fling
	 * stops.
	 */
	synchronized void onPointerPressed(int x, int y) {
		originX = x;
		originY = y;
		movedPending = false;
		velocity = 0;
		scrollDelta = 0;
	}

	synchronized void update() {
		boolean wasDragging = dragging;
		lastPointerX = pointerX;
		lastPointerY = pointerY;
		pointerX = eventX;
		pointerY = eventY;
		released = false;
		tapped = false;
		if (pressPending) {
			// A press and release within one frame: the press shows now, the release next frame.
			pressPending = false;
			pressed = true;
			held = false;
			gestureMoved = false;
			dragging = false;
			// The press frame reports a drag of zero.
			lastPointerX = pointerX;
			lastPointerY = pointerY;
		} else {
			held = pressed || held;
			pressed = false;
			if (movedPending) {
				gestureMoved = true;
			}
			if (releasePending) {
				releasePending = false;
				held = false;
				released = true;
				tapped = !gestureMoved;
				if (gestureMoved) {
					// Opposite sign to the last frame's move: from x 100 to 90 gives velocity 10.
					velocity = lastPointerX - pointerX;
					scrollDelta = lastPointerY - pointerY;
				}
				// The release frame still reports the drag, so its last movement is applied.
				dragging = gestureMoved;
			} else {
				dragging = down && gestureMoved;
			}
		}
		// A release frame reports dragging, so decay starts two frames after a drag release.
		if (!dragging && !released && !wasDragging) {
			velocity = decay(velocity);
			scrollDelta = decay(scrollDelta);
		}
		// With the finger up, the next press starts as a tap.
		if (!down && !released) {
			gestureMoved = false;
			movedPending = false;
		}
	}

	private static int decay(int v) {
		// Shrinks by an eighth, but always by at least 1 toward 0: 16 becomes 14, 5 becomes 4, -3
		// becomes -2.
		int d = v - v / 8;
		if (d == v) {
			d = v > 0 ? v - 1 : v < 0 ? v + 1 : 0;
		}
		return d;
	}

	boolean isDragging() {
		return dragging;
	}

	boolean wasTapped() {
		return tapped;
	}

	boolean isPressed() {
		return pressed;
	}

	boolean isHeld() {
		return held;
	}

	boolean isReleased() {
		return released;
	}
}
