/*
 * Keeps actors in several circular doubly linked lists, one per index of nodes, each headed by a
 * sentinel Actor made in the constructor. insertNode links an actor right after a sentinel;
 * advance updates every actor and then unlinks those marked removed; paint draws only actors
 * overlapping the view. Actor positions are logical units turned into pixels by toScreen with the
 * scale over 1024.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteLayer {

	public static boolean enabled = true;

	public static int scale = 30;

	Actor[] nodes;

	protected int originX, originY, width, height,
			elapsed;

	public SpriteLayer( int count ) {
		this.nodes = new Actor[count];
		for( int i = 0 ; i < count ; ++i )
			nodes[i] = new Actor();
		this.width = GameCanvas.getInstance().getScreenWidth();
		this.height = GameCanvas.getInstance().getScreenHeight();
	}

	public final void insertNode( int nodeIndex, Actor actor ) {
		actor.layer = this;
		// Inserting right after the sentinel puts the newest actor first, so paint draws it
		// before, and under, older ones in that list.
		Actor head = nodes[nodeIndex];
		actor.next = head.next;
		actor.prev = head;
		actor.prev.next = actor;
		actor.next.prev = actor;
		actor.onAttach();
	}

	public void onTick() {
	}

	public final void show() {
		GameCanvas.setNextScreen(this);
		if ((Main.adBanner && !MenuScreen.oldBannerActive)){
			if(MenuScreen.screenId != 11 || !MenuScreen.adOpen) { return; }
		}else if ((!Main.adBanner || !MenuScreen.oldBannerActive || MenuScreen.screenId != 11 || !MenuScreen.adOpen) &&
				Main.adBannerAlt && this instanceof Game && Game.selectedIndex == -1) {
			// Picks a random index from 0 up to baseCount + extraCount - 2.
			Game.selectedIndex = Math.abs(GameCanvas.random.nextInt()) % (Game.baseCount + Game.extraCount - 1);
		}
	}

	public void paint( Graphics g ) {
		int startX = -g.getTranslateX() + originX;
		int startY = -g.getTranslateY() + originY;
		for( int i = 0 ; i < nodes.length ; ++i )
			for( Actor a = nodes[i].next ; a != nodes[i] ; a = a.next ) {
				// posY is the bottom edge: an actor spans upward from posY by its height.
				if( toScreen(a.posX + a.getWidth()) >= startX
						&& toScreen(a.posX) < startX + width
						&& toScreen(a.posY) >= startY
						&& toScreen(a.posY - a.getHeight()) < startY + height ) {
					a.paint(g);
				}
			}
	}

	public void advance( int deltaTime ) {
		for( int i = 0 ; i < nodes.length ; ++i ) {
			Actor a = nodes[i];
			for( Actor b, n = a.next ; n != a ; n = b ) {
				// The successor is read before advance runs, so the walk continues even if advance
				// relinks the actor.
				b = n.next;
				n.advance(deltaTime);
			}
			// unlink actors flagged for removal
			for( Actor b, n = a.next ; n != a ; n = b ) {
				// Removal runs after every actor in the list has advanced, so an actor marked
				// removed still gets its update this tick.
				b = n.next;
				if( n.removed ) {
					n.prev.next = n.next;
					n.next.prev = n.prev;
					n.onDetach();
				}
			}
		}
		elapsed += deltaTime;
	}

	public void onAdvance( int deltatime ) {
	}

	public void onPointer( int x, int y ) {
	}

	public void onDrag( int x, int y ) {
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public static final int toScreen( int n ) {
		// With scale 30, 1024 logical units map to 30 pixels, and toLogical(30) gives back 1024.
		return n * scale >> 10;
	}

	public static final int toLogical( int n ) {
		return (n << 10) / scale;
	}
}
