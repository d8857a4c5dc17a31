import javax.microedition.lcdui.Graphics;

/**
 * Tile-walking component
 */
public class TileWalker extends Actor
{
	/**
	 * <p>Last known direction the controlled actor headed in.</p>
	 *
	 * <p>-1 if there is none</p>
	 */
	int lastDir;
	/** Game time until which the walker stays frozen */
	int frozenUntil;
	/** Initial time limit, in ms */
	int initialTime;
	/**
	 * Remaining time in ms, counted only while timed is set.
	 */
	int timeLeft;
	/** Movement rate, in progress units per second (4096 units per tile) */
	int moveRate;
	/** Progress towards the next tile, out of 4096 */
	int moveProgress;
	/**
	 * Direction is 0 for up, 1 for right, 2 for down, 3 for left, or -1 for none. frames is
	 * indexed by dir + 1, so index 0 is idle.
	 */
	int dir;
	int tileX;
	int tileY;
	/** Whether the map keeps track of the tiles this walker occupies */
	protected boolean tracked;
	boolean stopped;
	/** Lets the walker enter non-empty blocks whose kind is not 6 */
	boolean passesSpecial;
	boolean timed;
	Game map;
	SceneNode[] frames;
	static SceneNode[] ICONS = {SceneNode.forIndex(106), SceneNode.forIndex(105)};
	private boolean wasFrozen;

	/**
	 * <p>Constructor</p>
	 *
	 * @param stepTime   Time to move one tile, in ms
	 * @param unusedDir  Ignored; the walker starts without a direction
	 * @param spawnX X block coordinate to spawn at
	 * @param spawnY Y block coordinate to spawn at
	 * @param layer  Passed on to the actor
	 * @param leftFrames   Animation frames for while moving left
	 * @param upFrames Animation frames for while moving upward
	 * @param rightFrames  Animation frames for while moving right
	 * @param downFrames   Animation frames for while moving downward
	 * @param idleFrames   Animation frames for while idling
	 * @param unusedTracked  Ignored; this walker is always tracked
	 */
	public TileWalker(Game gameMap, final int stepTime, int unusedDir, final int spawnX, final int spawnY,
					  int layer, final SceneNode leftFrames, final SceneNode upFrames, final SceneNode rightFrames,
					  final SceneNode downFrames, final SceneNode idleFrames, boolean unusedTracked)
	{
		super(0, 0, layer, idleFrames.copy());
		lastDir = -1;
		frozenUntil = 0;
		moveProgress = 0;
		stopped = false;
		passesSpecial = false;
		timed = false;
		frames = new SceneNode[5];
		wasFrozen = false;
		map = gameMap;
		setDelay(stepTime);
		dir = -1;
		tileX = spawnX;
		tileY = spawnY;
		this.tracked = true;
		frames[4] = leftFrames.copy();
		frames[1] = upFrames.copy();
		frames[2] = rightFrames.copy();
		frames[3] = downFrames.copy();
		frames[0] = idleFrames.copy();
		updatePosition();
		gameMap.placeWalker(spawnX, spawnY, this);
	}

	/**
	 * <p>Constructor</p>
	 *
	 * @param stepTime  Time to move one tile, in ms
	 * @param initialDir Direction to start moving in, or -1
	 * @param spawnX X block coordinate to spawn at
	 * @param spawnY Y block coordinate to spawn at
	 * @param layer  Passed on to the actor
	 * @param idleFrames   Animation frames used for idling and for every direction
	 * @param tracked  Whether the map keeps track of this walker
	 */
	public TileWalker(Game gameMap, final int stepTime, int initialDir, final int spawnX, final int spawnY,
					  int layer, final SceneNode idleFrames, boolean tracked)
	{
		super(0, 0, layer, idleFrames.copy());
		lastDir = -1;
		frozenUntil = 0;
		moveProgress = 0;
		stopped = false;
		passesSpecial = false;
		timed = false;
		frames = new SceneNode[5];
		wasFrozen = false;
		map = gameMap;
		// 4096 units per tile times 1000 ms over the ms per tile. For example, 250 ms per tile
		// gives 16384 units per second. A stepTime of 0 throws.
		moveRate = 4096000 / stepTime;
		dir = initialDir;
		tileX = spawnX;
		tileY = spawnY;
		this.tracked = tracked;
		SceneNode frameCopy;
		frames[0] = (frameCopy = idleFrames.copy());
		frames[3] = frameCopy;
		frames[2] = frameCopy;
		frames[1] = frameCopy;
		frames[4] = frameCopy;
		updatePosition();
		if (tracked)
			gameMap.placeWalker(spawnX, spawnY, this);
	}

	/**
	 * Sets the movement rate from the time per tile, in ms.
	 */
	private void setDelay(int a_iDelay)
	{
		moveRate = 4096000 / a_iDelay;
	}

	/**
	 * Sets the time per tile from the game's speed table.
	 */
	public final void setSpeedLevel(int a_nMoveLevel)
	{
		setDelay(Game.speedTable[a_nMoveLevel]);
	}

	public final void setTimeLimit(int seconds)
	{
		// The limit is stored in ms, so 30 seconds becomes 30000.
		timeLeft = initialTime = (seconds * 1000);
		timed = true;
	}

	public void release()
	{
		if (tracked)
			map.removeWalker(this);
	}

	/**
	 * <p>Actor move reeval</p>
	 *
	 * @param elapsedTime Milliseconds since the last update
	 */
	public void update(int elapsedTime)
	{
		int value;
		super.update(elapsedTime);
		if (timed && (timeLeft <= 0))
			return;
		if (map.elapsed < frozenUntil)
		{
			// While frozen, an Enemy re-picks its facing once each time the clock crosses a 500 ms
			// boundary.
			if ((this instanceof Enemy) && ((map.elapsed / 500) != ((map.elapsed - elapsedTime) / 500)))
			{
				lastDir = pickDirection();
				updateFrame();
			}
			wasFrozen = true;
			return;
		}
		if (wasFrozen)
		{
			wasFrozen = false;
			// Sends key 22 once on the first update after a freeze ends.
			Main.playSound(22, false);
		}
		if ((dir == -1) && ((value = pickDirection()) != -1))
		{
			turnTo(value);
			moveProgress = 0;
		}
		int damageRate = 0;
		// Effects are checked on both the current tile and the tile being entered. A strong effect
		// (2) overrides a normal one (1).
		if ((map.getEffectAt(tileX, tileY) == 1) ||
				(map.getEffectAt(nextTileX(tileX, dir),
						nextTileY(tileY, dir)) == 1))
		{
			damageRate = Game.damageRate;
		}
		if ((map.getEffectAt(tileX, tileY) == 2) ||
				(map.getEffectAt(nextTileX(tileX, dir),
						nextTileY(tileY, dir)) == 2))
		{
			damageRate = Game.strongDamageRate;
		}
		if (damageRate > 0)
		{
			if (this instanceof Enemy)
				consumeTime((damageRate * elapsedTime) / 1000);
			else if ((this instanceof PlayerBomber) &&
					!((PlayerBomber) this).invulnerable)
				consumeTime((damageRate * elapsedTime) / 1000);
		}
		value = moveRate;
		if ((kind == 2) && map.slowdownActive)
			value /= 6;
		if (((map.getEffectAt(tileX, tileY) == 6) ||
				(map.getEffectAt(nextTileX(tileX, dir),
						nextTileY(tileY, dir)) == 6)) && (
				!(this instanceof Enemy) ||
						(((Enemy) this).type != 0)))
			value = (value * Game.slowPercent) / 100;
		if ((Game.isSlowGround(map.getGroundAt(tileX, tileY))) ||
				(Game.isSlowGround(map.getGroundAt(nextTileX(tileX, dir),
						nextTileY(tileY, dir)))))
		{
			if (map.player == this)
				PlayerStats.instance.onSlowGround = true;
			if (!(this instanceof Enemy) || (((Enemy) this).type != 0))
				value = (value << 1) / 3;
		}
		if (dir != -1)
		{
			moveProgress += ((elapsedTime * value) / 1000);
			// Can cross several tiles in one long frame. Each crossing moves the map's tracking
			// entry to the new tile.
			while (moveProgress > 4096)
			{
				moveProgress -= 4096;
				if (tracked)
					map.removeWalker(this);
				tileX = nextTileX(tileX, dir);
				tileY = nextTileY(tileY, dir);
				if (tracked)
					map.placeWalker(tileX, tileY, this);
				// Trap (4) and stun (5) tiles freeze the walker on its current direction's first
				// frame and stop further movement this update.
				if ((map.getEffectAt(tileX, tileY) == 4) && (!(this instanceof Enemy) ||
						(((Enemy) this).type != 0)))
				{
					frozenUntil = (map.elapsed + Game.trapFreezeTime);
					turnTo(-1);
					setFrame(SceneNode.createAnimation(new SceneNode[]{frames[lastDir + 1].children[0]},
							frames[lastDir + 1].getFrameDuration()));
					Main.playSound(21, false);
					return;
				}
				if (map.getEffectAt(tileX, tileY) == 5)
				{
					frozenUntil = (map.elapsed + Game.stunFreezeTime);
					turnTo(-1);
					setFrame(SceneNode.createAnimation(new SceneNode[]{frames[lastDir + 1].children[0]},
							frames[lastDir + 1].getFrameDuration()));
					Main.playSound(21, false);
					return;
				}
				// Effect 3 keeps the walker moving straight while it can. Otherwise it asks
				// pickDirection.
				if ((map.getEffectAt(tileX, tileY) == 3) &&
						canEnter(nextTileX(tileX, dir),
								nextTileY(tileY, dir)))
					turnTo(dir);
				else
					turnTo(pickDirection());
			}
			updatePosition();
		}
	}

	private void turnTo(int a_iDir)
	{
		// Entering a tile reserves it in the map at once, before the walker arrives.
		if ((a_iDir == -1) || !canEnter(nextTileX(tileX, a_iDir), nextTileY(tileY, a_iDir)))
			dir = -1;
		else
		{
			dir = a_iDir;
			if (tracked)
				map.placeWalker(nextTileX(tileX, dir), nextTileY(tileY, dir), this);
			setFrame(frames[dir + 1]);
		}
		if (dir != -1)
		{
			setFrame(frames[dir + 1]);
			lastDir = dir;
		} else
			updateFrame();
	}

	private void updateFrame()
	{
		if (dir == -1)
		{
			// Idles on the last direction's first frame, or on the idle frames if no direction was
			// ever taken.
			if (frames[java.lang.Math.max(lastDir,
					-1) + 1].children != null)
				currentFrame = frames[java.lang.Math.max(lastDir,
						-1) + 1].children[0];
			else
				currentFrame = frames[java.lang.Math.max(lastDir,
						-1) + 1];
		}
	}

	/**
	 * Update pixel position to match current grid position and progress towards the next tile
	 */
	public final void updatePosition()
	{
		int a_iOffsetTileX = nextTileX(tileX, dir) - tileX;
		int a_iOffsetTileY = nextTileY(tileY, dir) - tileY;
		// Each tile is 1024 position units; progress out of 4096 interpolates toward the next
		// tile. posY is the bottom pixel row of the tile.
		posX = (tileX << 10) + ((a_iOffsetTileX * 1024 * moveProgress) / 4096);
		posY = ((tileY + 1) << 10) - 1
				+ ((a_iOffsetTileY * 1024 * moveProgress) / 4096);
	}

	/**
	 * Returns the given X, or if the direction is left/right, adjusts it by 1.
	 *
	 * @param nCurrentTileX X coordinate of the center tile
	 */
	public static int nextTileX(int nCurrentTileX, int dir)
	{
		// Direction 1 moves right, 3 moves left, and other values keep x.
		return (dir == 0) || (dir == 2) || (dir == -1)
				? nCurrentTileX
				: (dir == 3
				? nCurrentTileX - 1
				: nCurrentTileX + 1);
	}

	/**
	 * Returns the given Y, or if the direction is up/down, adjusts it by 1.
	 *
	 * @param nCurrentTileY Y coordinate of the center tile
	 */
	public static int nextTileY(int nCurrentTileY, int direction)
	{
		// Direction 0 moves up, 2 moves down, and other values keep y.
		return (direction == 3) || (direction == 1) || (direction == -1)
				? nCurrentTileY
				: (direction == 0
				? nCurrentTileY - 1
				: nCurrentTileY + 1);
	}

	/**
	 * Direction to head in next, or -1 for none.
	 */
	public int pickDirection()
	{
		// The base walker never chooses a direction on its own.
		return -1;
	}

	/**
	 * Subtracts the given milliseconds from the remaining time and marks the walker removed once it runs out
	 */
	public void consumeTime(int timeSub)
	{
		(timeLeft) -= timeSub;
		if ((timeLeft) <= 0)
			removed = true;
	}

	public boolean canEnter(int a_iTileX, int a_iTileY)
	{
		// Rejects tiles outside the map or occupied ones. Empty blocks are always allowed, and
		// non-kind-6 blocks only with passesSpecial.
		if ((a_iTileX < 0) || (a_iTileY < 0) || (a_iTileX >= map.widthInTiles()) ||
				(a_iTileY >= map.heightInTiles()) || map.isOccupied(a_iTileX, a_iTileY, -1))
			return false;
		int tileValue;
		if (((tileValue = map.tileAt(a_iTileX, a_iTileY)) == 0) ||
				(passesSpecial && (tileValue < Game.tileTypes.length) && (Game.tileTypes[tileValue] != 6)))
			return true;
		return false;
	}

	public void onReset()
	{
	}

	/**
	 * Draws the status icon, clipped where the tile below is covered, then calls base actor draw
	 */
	public void draw(Graphics a_g)
	{
		SceneNode a_ActiveFrame = ICONS[0];
		if (currentFrame.getType() == 1)
			a_ActiveFrame = ICONS[currentFrame.getFrameIndex() % ICONS.length];
		GameCanvas.pushClip(a_g);
		// When the tile below is filled, the icon is clipped to the walker's one or two tiles so
		// it does not draw over it.
		if (((tileY + 1) < map.heightInTiles()) &&
				((map.tileAt(tileX, tileY + 1) != 0) ||
						(map.tileAt(nextTileX(tileX, dir),
								nextTileY(tileY, dir) + 1) != 0)
						|| (map.itemAt(tileX, tileY + 1) !=
						-1) ||
						(map.itemAt(nextTileX(tileX,
								dir), nextTileY(tileY, dir) + 1) !=
								-1)))
		{
			if (nextTileY(tileY, dir) == tileY)
				a_g.clipRect(SpriteLayer.toScreen(posX),
						tileY * SpriteLayer.scale, SpriteLayer.scale,
						SpriteLayer.scale);
			else
				a_g.clipRect(SpriteLayer.toScreen(posX),
						java.lang.Math.min(tileY,
								nextTileY(tileY,
										dir)) * SpriteLayer.scale,
						SpriteLayer.scale, 2 * SpriteLayer.scale);
		}
		if (hideCount == 0)
			a_ActiveFrame.draw(a_g, SpriteLayer.toScreen(posX + (getWidth() / 2)),
					SpriteLayer.toScreen(posY),
					Graphics.HCENTER | Graphics.VCENTER);
		GameCanvas.popClip(a_g);
		super.draw(a_g);
	}

	/**
	 * Whether the bounding boxes of the two walkers overlap
	 */
	public final boolean overlaps(TileWalker other)
	{
		if ((posX + getWidth() <= other.posX) || (other.posX + other.getWidth() <= posX) ||
				(posY - getHeight() >= other.posY) ||
				(other.posY - other.getHeight() >= posY))
			return false;
		return true;
	}

	/**
	 * Draws corner brackets around the walker's tile
	 */
	final void drawCorners(Graphics a_g, int a_offset, int a_cornerLength, int a_color)
	{
		// Corners are centred half a tile in from posX and half a tile up from posY, and a_offset
		// pushes them outward.
		int left = SpriteLayer.toScreen(posX) + (SpriteLayer.scale >> 1) - a_offset;
		int right = SpriteLayer.toScreen(posX) + (SpriteLayer.scale >> 1) + a_offset;
		int top = SpriteLayer.toScreen(posY) - (SpriteLayer.scale >> 1) - a_offset;
		int bottom = SpriteLayer.toScreen(posY) - (SpriteLayer.scale >> 1) + a_offset;
		int armLength = (a_offset >> 1) + a_cornerLength;
		a_g.setColor(a_color);
		a_g.drawLine(left, top, left + armLength, top);
		a_g.drawLine(left, top, left, top + armLength);
		a_g.drawLine(right - armLength, top, right, top);
		a_g.drawLine(right, top, right, top + armLength);
		a_g.drawLine(left, bottom, left + armLength, bottom);
		a_g.drawLine(left, bottom - armLength, left, bottom);
		a_g.drawLine(right - armLength, bottom, right, bottom);
		a_g.drawLine(right, bottom - armLength, right, bottom);
	}

}
