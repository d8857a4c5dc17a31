import javax.microedition.lcdui.Graphics;

/**
 * Base of every walker and effect, and a node of the circular lists a SpriteLayer keeps. Positions
 * are logical units, 1024 per tile; posY is the bottom edge. kind is the type tag (1 player, 2
 * enemy, 3 ally, -1 bomb, -2 explosion, 5 sparkle, 7 transition or death animation, 8 chase wall,
 * 9 bonus).
 */
public class Actor {

	Actor next, prev;

	SpriteLayer layer;

	int posX, posY;

	int kind;

	boolean removed;

	SceneNode currentFrame;

	/** The walker shadow is drawn only while this is 0 */
	int hideCount;

	/** Logical units per second added to posX */
	int speed;

	/** Milliseconds left of a running relocate tween, 0 when none */
	int tweenLeft;

	private int startX, startY, targetX, targetY, tweenTime;

	private int speedRest;

	private boolean timedLife;

	private int lifeLeft;

	private boolean removeWhenDone;

	/**
	 * A list head: an empty list points back to itself.
	 */
	public Actor() {
		next = prev = this;
	}

	public Actor( int x, int y, int kind, SceneNode frame ) {
		this.posX = x;
		this.posY = y;
		this.kind = kind;
		this.currentFrame = frame;
	}

	/**
	 * A one-shot effect is removed once its animation has run one cycle.
	 */
	public Actor( int x, int y, int kind, SceneNode frame, boolean removeWhenDone ) {
		this(x, y, kind, frame);
		this.removeWhenDone = removeWhenDone;
	}

	public void advance( int deltaTime ) {
		update(deltaTime);
	}

	public void update( int deltaTime ) {
		if( currentFrame != null )
			currentFrame.advance(deltaTime);
		if( tweenLeft != 0 ) {
			tweenLeft = Math.max(0, tweenLeft - deltaTime);
			// The long product avoids int overflow on long moves. Example: start 0, target 2048,
			// tweenTime 500 and tweenLeft 250 give posX 1024; when tweenLeft reaches 0 the actor
			// sits exactly on the target.
			posX = startX + (int) ((long) (targetX - startX) * (tweenTime - tweenLeft) / tweenTime);
			posY = startY + (int) ((long) (targetY - startY) * (tweenTime - tweenLeft) / tweenTime);
		}
		if( speed != 0 ) {
			// speed is in units per second and deltaTime in milliseconds, so the remainder below
			// 1000 carries over. Example: speed 300 and 16 ms add 4800, so posX moves 4 and 800 is
			// kept.
			speedRest += speed * deltaTime;
			posX += speedRest / 1000;
			speedRest %= 1000;
		}
		if( timedLife ) {
			lifeLeft -= deltaTime;
			if( lifeLeft <= 0 ) {
				// This is cleared before onComplete, so an override may call launch again without
				// being cancelled.
				timedLife = false;
				onComplete();
			}
		}
		// The actor is removed once its animation has passed its first full cycle.
		if( removeWhenDone && currentFrame != null && currentFrame.getElapsedFrames() > 0 )
			removed = true;
	}

	public void paint( Graphics g ) {
		render(g);
	}

	public void render( Graphics g ) {
		draw(g);
	}

	public void draw( Graphics g ) {
		if( currentFrame != null )
			currentFrame.draw(g, SpriteLayer.toScreen(posX), SpriteLayer.toScreen(posY), Graphics.BOTTOM | Graphics.LEFT);
	}

	public int getWidth() {
		return currentFrame == null ? 0 : SpriteLayer.toLogical(currentFrame.getWidth());
	}

	public int getHeight() {
		return currentFrame == null ? 0 : SpriteLayer.toLogical(currentFrame.getHeight());
	}

	public void setFrame( SceneNode frame ) {
		currentFrame = frame;
	}

	/**
	 * onComplete runs after the given milliseconds of updates.
	 */
	public void launch( int ms ) {
		lifeLeft = ms;
		timedLife = true;
	}

	public void onComplete() {
		removed = true;
	}

	/**
	 * Moves in a straight line to (x, y) over ms; tweenLeft is non-zero while it runs.
	 */
	public void relocate( int x, int y, int ms ) {
		startX = posX;
		startY = posY;
		targetX = x;
		targetY = y;
		// The minimum of 1 keeps the divisor non-zero; ms 0 puts the actor on the target at the
		// next update.
		tweenTime = Math.max(1, ms);
		tweenLeft = tweenTime;
	}

	/**
	 * Called by SpriteLayer.insertNode.
	 */
	public void onAttach() {
		// Subclasses get these three steps in this order.
		init();
		activate();
		ignite();
	}

	public void init() {
	}

	public void activate() {
	}

	public void ignite() {
	}

	/**
	 * Called by SpriteLayer.advance after the actor is unlinked.
	 */
	public void onDetach() {
		release();
	}

	public void release() {
	}
}
