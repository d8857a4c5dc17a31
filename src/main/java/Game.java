import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level engine: loads a level file (.bom), keeps the tile grids and the walkers (layer 1) and
 * the pickup effects (layer 2), runs the game clock (SpriteLayer.elapsed, ms of play in this
 * level), the camera, the HUD, input, and ends the level with the results or the fail screen.
 * Grids are indexed [x][y]; a tile is SpriteLayer.scale pixels and 1024 logical units.
 *
 * Level file: text lines. Header lines "key=values" (numbers separated by ',' or ' '), lines
 * starting with "//" are comments; the line "map" starts the map, one line per row:
 * '.' floor, '#' stone, '+' brick, '%' crate, '=' grate (bombs and blasts pass), 'X' special wall,
 * 'B' 'C' 'D' 'F' bonus blocks 1024..1027, ',' slow ground, '~' damage floor, '^' strong damage,
 * '/' slide, 't' trap, 's' stun, 'g' glue, '$' coin (+10), '*' coin (+25), '?' random bonus,
 * 'P' player, 'G' goal, 'E' exit, 'A' alternative target.
 * Header keys: mode (1 no kill-all finish, 2 boss, 5 waves, 7 endless waves), time (s), hint, style,
 * wall (range px, time ms), waves (enemy count per wave), wavekinds (Enemy.create kind per wave),
 * item (x, y, id, amount[, locked]), enemy (sprite, x, y, maxTime, damage, speed class, aggression,
 * sight, fire range, clears tile, spawn kind, hunt range, follows player), path (x, y, ... waypoints
 * of the enemy above).
 */
public class Game extends SpriteLayer {

	public static Game current;

	/** HUD and menu layout, written by GridSheet.configureForScreen */
	static int unitSize, smallUnitSize, largeUnitSize, panelX, panelY, listX, listY, iconsX, iconsY, labelX,
			labelY, titleX, titleY, footerX, footerY, barY, buttonWidth, buttonMargin, boxWidth, boxHeight,
			sidePanelWidth, verticalShift, gridColumns, gridRows, gridGap, gridPadding;

	/** Tutorial pointer positions (step 0: the player, step 14: the bomb slot) */
	static int hintX, hintY, hintX2, hintY2;

	static int selectedIndex = -1, baseCount = 1, extraCount = 1;

	/** Shop tables: weapons 0..13 are sold (14 is the VIP bomb), perks 0..16 */
	static final int[] weaponPrices = PlayerStats.weaponPrices, weaponAmounts = PlayerStats.weaponAmounts;
	static final int[] perkPrices = PlayerStats.perkPrices, perkAmounts = PlayerStats.perkAmounts;
	/** Level id (world * 20 + stage) from which a weapon or perk is sold and may lie on the board */
	static final int[] weaponUnlockLevels = {0, 3, 9, 16, 6, 24, 37, 12, 19, 27, 31, 43, 56, 49, 1000};
	static final int[] perkUnlockLevels = {0, 13, 2, 17, 7, 21, 39, 25, 4, 29, 10, 34, 15, 20, 46, 41, 51};

	/** ms per tile; entry 0 stops a walker (over 4096000 ms gives rate 0) */
	static final int[] speedTable = {5000000, 600, 450, 350, 280, 220, 180};
	static final int speedNormal = 3, speedBoost = 4, speedSprint = 5;
	/** ms per tile of the enemy speed classes */
	static final int[] enemyStepTimes = {700, 550, 450, 380, 320};
	static final int altSpeedClass = 2;
	static final int[] cellSizes = {100};
	/** ms per tile of a kicked bomb, by difficulty */
	static final int[] kickStepTimes = {150, 120, 100};
	static int difficulty = 0;
	static final int fuseTime = 2500, shotFuseTime = 2000;
	static final int[] chainDelays = {100, 200, 300, 400};
	static final int damageRate = 10000, strongDamageRate = 30000, slowPercent = 50, trapFreezeTime = 3000,
			stunFreezeTime = 1500, freezeDuration = 3000;
	/** Kind per block id: 1 solid, 2 destructible, 6 passable for bombs and blasts */
	static final int[] tileTypes = {0, 1, 2, 2, 6, 1};
	static final int blockScore = 10, bonusBlockScore = 50, itemBurnScore = 2;
	static final int[] backgroundIds = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};

	static SceneNode[] bombSprites;
	static SceneNode explosionSprite, impactEffect, statusPanel, bonusSheet;
	static GridSheet deathSheet, hurtSheet, effectImage;
	static GridSheet[] deathSheets;
	static SceneNode[][] messages;
	static PickupType[] powerupItems, bombItems;

	/** Every N.pak image a level draws */
	private static final int[] imageIds = {3, 8, 9, 10, 11, 12, 15, 31, 32, 33, 34, 35, 52, 53, 54, 55, 56, 77, 78,
			80, 94, 95, 96, 97, 98, 105, 106, 132, 133, 134, 135, 138, 139, 140, 142, 143, 144, 200, 201, 202, 203,
			204, 205, 210, 211, 212, 213, 214, 220, 221, 222, 223, 224, 225, 226, 270, 271, 272, 280, 281, 282, 283,
			290, 291, 292, 293, 294, 295, 296, 297, 298, 299, 300, 301, 302, 303, 310, 311, 312, 313};

	/** Tutorial steps shown on the first stages of world 0 until the stage is won once */
	private static final int[][] tutorialSteps = {{0, 3}, {4, 14}, {5, 7}, {8, 11}, {12, 17}};

	int world, stage, levelNumber;
	boolean campaignMode, statsEnabled = true;
	int hintIndex, mode, levelStyle, transition = -1;

	int cash, earnedCash, score, streak, distance;
	/** Time limit left in ms; below 0 there is none */
	int timeLeft = -1;
	int[] weaponStock = new int[15];
	int[] perkStock = new int[24];

	PlayerBomber player;
	int enemyCount, stationaryCount, alertLevel;
	boolean massKill, slowdownActive;
	int freezeUntil, wave, waveStart;
	int[][] waves = new int[2][0];

	int viewX, viewY, viewOffsetX;
	int goalIndex = -1, goalX = -1, goalY = -1, exitX = -1, exitY = -1, spawnX, spawnY, altTargetX, altTargetY;
	int effectsRequired, effectsCompleted;
	int inputMode, overlayState = -1, touchKey, lastTouchTime = -1000, lastMessageTime;
	boolean overlayReady;
	int scrollRange, scrollTime;
	Image[] images;

	private int columns, rows;
	private int[][] tiles, ground;
	private byte[][] effects;
	private short[][] items;
	int[][] itemAmounts;
	boolean[][] itemLocked;
	TileWalker[][][] entities;
	boolean[][] danger;
	short[][] pathCost;
	byte[][] pathDir;
	LongHeap openList;

	private boolean started, finished;
	private int overlayTime, spawnedWave = -1, perkSelected, targetX, targetY, heldTouch;
	private int countedMonsters, countedBombers, countedBosses, fieldUntil, sprintUntil, slowUntil, godUntil, nextTutorial, tutorialIndex;
	private int camX, camY, lastTileX, lastTileY;
	private int[] floatX = new int[8], floatY = new int[8], floatTime = new int[8];
	private String[] floatText = new String[8];

	/**
	 * A survival level, "sk" + world + ".bom".
	 */
	public Game( String bomFile ) {
		super(3);
		current = this;
		// The world is the third character of "sk<digit>.bom", clamped to 0..3. "sk2.bom" gives 2.
		world = Math.max(0, Math.min(3, bomFile.charAt(2) - '0'));
		// Survival uses stage slot 19, so its level id is world * 20 + 19.
		stage = 19;
		load(bomFile);
	}

	/**
	 * A campaign level, "c" + world + "_" + two-digit stage + ".bom".
	 */
	public Game( int stage, int world ) {
		super(3);
		current = this;
		this.world = world;
		this.stage = stage;
		campaignMode = true;
		load("c" + world + "_" + (stage < 10 ? "0" : "") + stage + ".bom");
	}

	static void setup() {
		Enemy.loadSprites();
		deathSheet = hurtSheet = new GridSheet(SceneNode.forIndex(15), 3, 3);
		deathSheets = Enemy.animations;
		effectImage = new GridSheet(SceneNode.forIndex(299), 3, 1);
		bombSprites = new SceneNode[7];
		for( int i = 0 ; i < bombSprites.length ; ++i )
			bombSprites[i] = SceneNode.createAnimation(new SceneNode[] {SceneNode.forIndex(290 + i)}, 1000);
		explosionSprite = SceneNode.createAnimation(new SceneNode[] {SceneNode.forIndex(297)}, 400);
		impactEffect = SceneNode.createAnimation(new SceneNode[] {SceneNode.forIndex(298)}, 300);
		statusPanel = SceneNode.forIndex(300);
		bonusSheet = SceneNode.forIndex(301);
		messages = new SceneNode[4][5];
		for( int w = 0 ; w < 4 ; ++w )
			for( int i = 0 ; i < 5 ; ++i )
				messages[w][i] = SceneNode.forIndex(280 + w);
		powerupItems = new PickupType[17];
		for( int i = 0 ; i < powerupItems.length ; ++i )
			powerupItems[i] = new PickupType(40 + i, SceneNode.forIndex(230 + i));
		bombItems = new PickupType[15];
		for( int i = 0 ; i < bombItems.length ; ++i )
			bombItems[i] = new PickupType(60 + i, SceneNode.forIndex(250 + i));
	}

	/**
	 * Drops the level images; the next level marks and loads them again.
	 */
	static void releaseResources() {
		SceneNode.releaseImages();
		if( current != null )
			current.images = null;
		if( PlayerStats.instance != null )
			PlayerStats.instance.tutorialStep = -1;
	}

	static int sum( int[] values ) {
		int total = 0;
		for( int i = 0 ; i < values.length ; ++i )
			total += values[i];
		return total;
	}

	static boolean isSlowGround( int id ) {
		return id == 1;
	}

	static boolean isDestructible( int id ) {
		return id >= 1024 && id <= 1027 || id > 0 && id < tileTypes.length && tileTypes[id] == 2;
	}

	static boolean isSpecialTile( int id ) {
		return id == 5;
	}

	// ---------------------------------------------------------------- loading

	private void load( String file ) {
		// Level id: world 1, stage 4 gives 24.
		levelNumber = world * 20 + stage;
		PlayerStats stats = PlayerStats.instance;
		stats.resetFlags();
		stats.tutorialStep = -1;
		// The level plays on copies of the saved stock. Only finishLevel copies them back.
		System.arraycopy(stats.counts, 0, weaponStock, 0, weaponStock.length);
		System.arraycopy(stats.itemCounts, 0, perkStock, 0, perkStock.length);
		Enemy.hitStreak = 0;
		Enemy.lastHitTime = -10000;
		Enemy.noiseTime = -10000;

		Vector head = new Vector();
		Vector map = new Vector();
		String[] lines = Lang.split(readText(file), '\n');
		boolean inMap = false;
		for( int i = 0 ; i < lines.length ; ++i ) {
			String line = lines[i].trim();
			if( inMap ) {
				if( line.length() > 0 )
					map.addElement(line);
			} else if( line.equals("map") ) {
				inMap = true;
			} else if( line.length() > 0 && !line.startsWith("//") ) {
				head.addElement(line);
			}
		}
		// columns is the longest row. Shorter rows are padded with '#' below.
		rows = map.size();
		for( int y = 0 ; y < rows ; ++y )
			columns = Math.max(columns, ((String) map.elementAt(y)).length());
		tiles = new int[columns][rows];
		ground = new int[columns][rows];
		effects = new byte[columns][rows];
		items = new short[columns][rows];
		itemAmounts = new int[columns][rows];
		itemLocked = new boolean[columns][rows];
		entities = new TileWalker[columns][rows][4];
		danger = new boolean[columns][rows];
		pathCost = new short[columns][rows];
		pathDir = new byte[columns][rows];
		openList = new LongHeap(columns * rows * 4 + 4);
		for( int y = 0 ; y < rows ; ++y ) {
			String line = (String) map.elementAt(y);
			for( int x = 0 ; x < columns ; ++x )
				readCell(x, y, x < line.length() ? line.charAt(x) : '#');
		}

		Enemy last = null;
		// Two passes over the header. Pass 0 reads the settings and items, then creates the
		// player. Pass 1 creates the enemies, so each one is built after Enemy.player is set and
		// after the player is in layer 1. A "path" line belongs to the enemy line above it.
		for( int pass = 0 ; pass < 2 ; ++pass ) {
			for( int i = 0 ; i < head.size() ; ++i ) {
				String line = (String) head.elementAt(i);
				int eq = line.indexOf('=');
				if( eq < 0 )
					continue;
				String key = line.substring(0, eq).trim();
				int[] v = parseInts(line.substring(eq + 1));
				if( pass == 0 ) {
					if( key.equals("mode") )
						mode = v[0];
					else if( key.equals("time") )
						timeLeft = v[0] > 0 ? v[0] * 1000 : -1;
					else if( key.equals("hint") )
						hintIndex = v[0];
					else if( key.equals("style") )
						levelStyle = v[0];
					else if( key.equals("wall") ) {
						scrollRange = v[0];
						scrollTime = v[1];
					} else if( key.equals("waves") ) {
						waves = new int[][] {v, new int[v.length]};
					} else if( key.equals("wavekinds") ) {
						// Header lines are read in file order, so "wavekinds" must come after
						// "waves". Before it, waves[1] still has length 0 and nothing is copied.
						System.arraycopy(v, 0, waves[1], 0, Math.min(v.length, waves[1].length));
					} else if( key.equals("item") ) {
						setItem(v[0], v[1], (short) v[2]);
						itemAmounts[v[0]][v[1]] = v[3];
						itemLocked[v[0]][v[1]] = v.length > 4 && v[4] != 0;
						// Items with ids from 1000 are the ones the level counts as required.
						if( v[2] >= 1000 )
							++effectsRequired;
					}
				} else if( key.equals("enemy") ) {
					last = new Enemy(this, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9] != 0, v[10],
							v[11], v[12] != 0);
					insertNode(1, last);
				} else if( key.equals("path") && last != null ) {
					last.waypoints = new int[2][v.length / 2];
					for( int k = 0 ; k < v.length / 2 ; ++k ) {
						last.waypoints[0][k] = v[2 * k];
						last.waypoints[1][k] = v[2 * k + 1];
					}
				}
			}
			if( pass == 0 ) {
				loadImages();
				player = new PlayerBomber(this, spawnX, spawnY);
				Enemy.player = player;
				insertNode(1, player);
				lastTileX = spawnX;
				lastTileY = spawnY;
			}
		}
		if( scrollTime > 0 )
			insertNode(1, new TiledBackground(0));
	}

	private void readCell( int x, int y, char c ) {
		// Every cell starts without an item. Each character sets one feature; '.' and unknown
		// characters leave plain floor. When 'P', 'G', 'E' or 'A' appears twice, the last one
		// wins.
		items[x][y] = -1;
		switch( c ) {
			case '#': tiles[x][y] = 1; break;
			case '+': tiles[x][y] = 2; break;
			case '%': tiles[x][y] = 3; break;
			case '=': tiles[x][y] = 4; break;
			case 'X': tiles[x][y] = 5; break;
			case 'B': tiles[x][y] = 1024; break;
			case 'C': tiles[x][y] = 1025; break;
			case 'D': tiles[x][y] = 1026; break;
			case 'F': tiles[x][y] = 1027; break;
			case ',': ground[x][y] = 1; break;
			case '~': effects[x][y] = 1; break;
			case '^': effects[x][y] = 2; break;
			case '/': effects[x][y] = 3; break;
			case 't': effects[x][y] = 4; break;
			case 's': effects[x][y] = 5; break;
			case 'g': effects[x][y] = 6; break;
			case '$': items[x][y] = 100; itemAmounts[x][y] = 1; break;
			case '*': items[x][y] = 16; itemAmounts[x][y] = 1; break;
			case '?': items[x][y] = 37; itemAmounts[x][y] = 1; break;
			case 'P': spawnX = x; spawnY = y; break;
			case 'G': goalIndex = 0; goalX = x; goalY = y; break;
			case 'E': exitX = x; exitY = y; break;
			case 'A': altTargetX = x; altTargetY = y; break;
		}
	}

	private static String readText( String file ) {
		DataReader in = null;
		try {
			return new String((in = new DataReader(Main.openResource(file))).readToEnd());
		} catch( Exception e ) {
			e.printStackTrace();
			// A missing or unreadable file gives an empty text, so the map has no rows.
			return "";
		} finally {
			StreamUtil.closeReader(in);
		}
	}

	private static int[] parseInts( String s ) {
		// Each number needs a digit and a separator, so there are at most length / 2 + 1 of them.
		// "1,2,3" has room for 3.
		int[] values = new int[s.length() / 2 + 1];
		int count = 0, value = 0, sign = 1;
		boolean digits = false;
		for( int i = 0 ; i <= s.length() ; ++i ) {
			// The extra ' ' after the end stores the last number. "3,-4 12" gives {3, -4, 12}.
			char c = i < s.length() ? s.charAt(i) : ' ';
			if( c >= '0' && c <= '9' ) {
				value = value * 10 + c - '0';
				digits = true;
			} else if( c == '-' ) {
				sign = -1;
			} else if( digits ) {
				values[count++] = sign * value;
				value = 0;
				sign = 1;
				digits = false;
			}
		}
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	private void loadImages() {
		for( int i = 0 ; i < imageIds.length ; ++i )
			SceneNode.getAndMark(imageIds[i]);
		for( int i = 0 ; i < 17 ; ++i )
			SceneNode.getAndMark(230 + i);
		for( int i = 0 ; i < 15 ; ++i )
			SceneNode.getAndMark(250 + i);
		SceneNode.loadPending(false);
		images = new Image[4];
		for( int i = 0 ; i < images.length ; ++i )
			images[i] = SceneNode.forIndex(310 + i).image;
	}

	// ---------------------------------------------------------------- grid

	int widthInTiles() {
		return columns;
	}

	int heightInTiles() {
		return rows;
	}

	private boolean inside( int x, int y ) {
		return x >= 0 && y >= 0 && x < columns && y < rows;
	}

	/** Block id; outside the map counts as solid stone */
	int tileAt( int x, int y ) {
		// Walkers and blasts stop at the map edge.
		return inside(x, y) ? tiles[x][y] : 1;
	}

	void setTile( int x, int y, int id ) {
		// Only a block turned into floor counts as destroyed.
		if( tiles[x][y] != 0 && id == 0 )
			PlayerStats.instance.objectsDestroyed++;
		tiles[x][y] = id;
	}

	int getGroundAt( int x, int y ) {
		return inside(x, y) ? ground[x][y] : 0;
	}

	int getEffectAt( int x, int y ) {
		return inside(x, y) ? effects[x][y] : 0;
	}

	void setTileEffect( int x, int y, byte effect ) {
		if( inside(x, y) )
			effects[x][y] = effect;
	}

	int itemAt( int x, int y ) {
		return inside(x, y) ? items[x][y] : -1;
	}

	void setItem( int x, int y, short id ) {
		if( inside(x, y) )
			items[x][y] = id;
	}

	/**
	 * Adds the walker to the cell once; a walker in mid-step is held by two cells.
	 */
	void placeWalker( int x, int y, TileWalker walker ) {
		if( !inside(x, y) )
			return;
		TileWalker[] cell = entities[x][y];
		int free = -1;
		for( int i = 0 ; i < cell.length ; ++i ) {
			if( cell[i] == walker )
				return;
			if( cell[i] == null && free < 0 )
				free = i;
		}
		// A full cell grows by four slots. The walker takes the first new slot.
		if( free < 0 ) {
			TileWalker[] grown = new TileWalker[cell.length + 4];
			System.arraycopy(cell, 0, grown, 0, cell.length);
			entities[x][y] = cell = grown;
			free = cell.length - 4;
		}
		cell[free] = walker;
	}

	/**
	 * Removes the walker from its tile and the tiles around it.
	 */
	void removeWalker( TileWalker walker ) {
		// Scans the 3x3 block around the tile, because a walker in mid-step is also held by a
		// neighbouring cell.
		for( int x = walker.tileX - 1 ; x <= walker.tileX + 1 ; ++x )
			for( int y = walker.tileY - 1 ; y <= walker.tileY + 1 ; ++y )
				if( inside(x, y) ) {
					TileWalker[] cell = entities[x][y];
					for( int i = 0 ; i < cell.length ; ++i )
						if( cell[i] == walker )
							cell[i] = null;
				}
	}

	/** Whether an actor of the given kind (-1 a bomb) holds the tile */
	boolean isOccupied( int x, int y, int kind ) {
		if( !inside(x, y) )
			return false;
		TileWalker[] cell = entities[x][y];
		for( int i = 0 ; i < cell.length ; ++i )
			if( cell[i] != null && cell[i].kind == kind )
				return true;
		return false;
	}

	/**
	 * Marks every tile a live bomb's blast reaches and the tiles of running explosions.
	 */
	void updateDanger() {
		for( int x = 0 ; x < columns ; ++x )
			for( int y = 0 ; y < rows ; ++y )
				danger[x][y] = false;
		for( Actor a = nodes[1].next ; a != nodes[1] ; a = a.next ) {
			if( a instanceof SpreadingTile ) {
				SpreadingTile bomb = (SpreadingTile) a;
				if( bomb.spreadDone || !inside(bomb.tileX, bomb.tileY) )
					continue;
				danger[bomb.tileX][bomb.tileY] = true;
				for( int d = 0 ; d < 4 ; ++d ) {
					int x = bomb.tileX, y = bomb.tileY;
					for( int r = 0 ; r < bomb.range ; ++r ) {
						x = TileWalker.nextTileX(x, d);
						y = TileWalker.nextTileY(y, d);
						if( !inside(x, y) )
							break;
						int t = tiles[x][y];
						// A ray stops at the first tile that is not empty and not type 6. A
						// destructible block is marked as hit, a solid one is not. Ids from 1024
						// are beyond tileTypes, so they stop the ray, and isDestructible marks
						// them.
						if( t != 0 && !(t < tileTypes.length && tileTypes[t] == 6) ) {
							if( isDestructible(t) )
								danger[x][y] = true;
							break;
						}
						danger[x][y] = true;
					}
				}
			} else if( a.kind == -2 && inside(a.posX >> 10, a.posY >> 10) ) {
				danger[a.posX >> 10][a.posY >> 10] = true;
			}
		}
	}

	// ---------------------------------------------------------------- pickups

	void collectPowerup( int x, int y, int index, int amount ) {
		perkStock[index] += amount;
		PlayerStats.instance.addPerksGained(index, amount);
		// A new perk becomes selected when the current one has run out or is the spare life (21).
		if( perkStock[perkSelected] == 0 || perkSelected == 21 )
			perkSelected = index;
		addFloat(x, y, "+" + amount);
	}

	void collectBomb( int x, int y, int index, int amount ) {
		weaponStock[index] += amount;
		PlayerStats.instance.addWeaponsGained(index, amount);
		addFloat(x, y, "+" + amount);
	}

	/** Coins and random bonuses: score and money, shown as a floating number */
	void addBonus( int x, int y, int amount ) {
		score += amount;
		earnedCash += amount;
		addFloat(x, y, (amount > 0 ? "+" : "") + amount);
	}

	/**
	 * What a killed enemy leaves: a coin, from 20 on a bigger coin or a bomb pack, from 50 (elite) a
	 * random bonus.
	 */
	void dropItem( int x, int y, int spawnKind ) {
		int tx = x >> 10, ty = y >> 10;
		// Drops land only on free floor with no item on it.
		if( tileAt(tx, ty) != 0 || itemAt(tx, ty) != -1 )
			return;
		int id = 100, amount = 1;
		if( spawnKind >= 50 ) {
			id = 37;
		} else if( spawnKind >= 20 ) {
			id = 16;
			// Bomb 1..13 pack, half its shop amount and at least 1, but only if already unlocked
			// at this level. Otherwise the coin stays.
			int bomb = 1 + GameCanvas.randomInt(13);
			if( GameCanvas.randomInt(2) == 0 && weaponUnlockLevels[bomb] <= levelNumber ) {
				id = bombItems[bomb].tileId();
				amount = Math.max(1, weaponAmounts[bomb] / 2);
			}
		}
		items[tx][ty] = (short) id;
		itemAmounts[tx][ty] = amount;
		itemLocked[tx][ty] = false;
	}

	private void addFloat( int x, int y, String text ) {
		int slot = 0;
		// Reuses the slot that expires first, so at most eight numbers float at once.
		for( int i = 1 ; i < floatTime.length ; ++i )
			if( floatTime[i] < floatTime[slot] )
				slot = i;
		floatX[slot] = x;
		floatY[slot] = y;
		floatTime[slot] = elapsed + 1000;
		floatText[slot] = text;
	}

	// ---------------------------------------------------------------- end of the level

	void reachGoal() {
		finishLevel();
	}

	void onEffectsCompleted() {
		finishLevel();
	}

	void forceWin() {
		finishLevel();
	}

	void closeOverlay() {
		overlayState = -1;
		overlayReady = false;
	}

	/**
	 * The level is won: stores the result, checks the awards and shows the results. Runs once; a
	 * dead player wins nothing (his release shows the fail screen).
	 */
	void finishLevel() {
		// Runs once. A player with no time left is dead and gets the fail screen instead.
		if( finished || player.timeLeft <= 0 )
			return;
		finished = true;
		countKills();
		PlayerStats stats = PlayerStats.instance;
		earnedCash += 100 + 50 * world;
		if( campaignMode ) {
			// The total only grows by the gain over the best score. With a best of 300 and 450
			// now, it gains 150 and the best becomes 450.
			stats.score += Math.max(0, score - stats.levelScores[levelNumber]);
			stats.levelScores[levelNumber] = Math.max(score, stats.levelScores[levelNumber]);
			// Progress moves only when this is the furthest level reached, and never past chapter
			// 4. Stage 19 rolls over to stage 0 of the next chapter.
			if( levelNumber == stats.chapter * 20 + stats.level && stats.chapter < 4 ) {
				if( ++stats.level >= 20 ) {
					stats.level = 0;
					stats.chapter++;
				}
				// a new gallery band every tenth level from 20 on (the gallery background's rule)
				stats.newGalleryBand = (stats.chapter * 20 + stats.level) % 10 == 0 && stats.chapter * 20 + stats.level > 10;
			}
			// Money and stock are written back only after a campaign win. A lost, quit or survival
			// level leaves the saved values as they were.
			stats.funds = cash + earnedCash;
			System.arraycopy(weaponStock, 0, stats.counts, 0, weaponStock.length);
			System.arraycopy(perkStock, 0, stats.itemCounts, 0, perkStock.length);
		}
		stats.commitLevel();
		AchievementMenu.checkAllAchievements();
		MenuScreen.track("/level" + MenuScreen.analyticsLevel() + "_end/win");
		MenuScreen.onlineEnabled = campaignMode && Online.isAvailable();
		MenuScreen.resultsScreen(!campaignMode).show();
		Main.stopSounds();
		Main.playSound(38, false);
	}

	/**
	 * Scores the kills PlayerStats counted (by kind, from 0 at the level start) since the last count;
	 * a kill that ends the level is counted before the result is stored.
	 */
	private void countKills() {
		PlayerStats stats = PlayerStats.instance;
		// Only kills since the last call are scored. This runs every frame and once more at the
		// finish, so no kill is counted twice.
		int monsters = stats.monsterKillCount - countedMonsters, bombers = stats.bomberKillCount - countedBombers, bosses = stats.bossKillCount - countedBosses;
		countedMonsters = stats.monsterKillCount;
		countedBombers = stats.bomberKillCount;
		countedBosses = stats.bossKillCount;
		if( monsters + bombers + bosses > 0 ) {
			stats.monstersKilled += monsters + bosses;
			stats.bombersKilled += bombers;
			score += 100 * (monsters + bombers) + 1000 * bosses;
			streak = Math.max(streak, Enemy.hitStreak);
		}
	}

	private void timeUp() {
		finished = true;
		(campaignMode ? MenuScreen.levelFailed() : MenuScreen.resultsScreen(true)).show();
		Main.stopSounds();
		Main.playSound(39, false);
		MenuScreen.track("/level" + MenuScreen.analyticsLevel() + "_end/time");
	}

	// ---------------------------------------------------------------- clock

	public void onTick() {
		heldTouch = 0;
	}

	public void advance( int deltaTime ) {
		if( finished )
			return;
		if( !started ) {
			started = true;
			overlayState = campaignMode ? 3 : 2;
			nextTutorial = 300;
		}
		PlayerStats stats = PlayerStats.instance;
		boolean paused = overlayState != -1;
		// While the overlay is up, super.advance is skipped and elapsed stands still. Keys are
		// taken only after 500 ms of overlay.
		if( paused ) {
			overlayTime += deltaTime;
			overlayReady = overlayTime > 500;
		}
		if( heldTouch != 0 ) {
			touchKey = heldTouch;
			lastTouchTime = elapsed;
		}
		int oldInputMode = inputMode;
		if( !paused )
			super.advance(deltaTime);
		// On entering an aiming mode, the cursor starts on the player's tile.
		if( oldInputMode == 0 && inputMode != 0 ) {
			targetX = player.tileX;
			targetY = player.tileY;
		}
		countKills();
		if( finished || paused )
			return;
		if( player.tileX != lastTileX || player.tileY != lastTileY ) {
			distance++;
			lastTileX = player.tileX;
			lastTileY = player.tileY;
		}
		// A value of 0 means the effect is off. With perk 17, sprintUntil stays 0, so that sprint
		// does not end here.
		if( fieldUntil != 0 && elapsed > fieldUntil ) {
			fieldUntil = 0;
			player.slowEnemies = false;
		}
		if( sprintUntil != 0 && elapsed > sprintUntil ) {
			sprintUntil = 0;
			player.sprinting = false;
		}
		if( slowUntil != 0 && elapsed > slowUntil ) {
			slowUntil = 0;
			slowdownActive = false;
		}
		if( godUntil != 0 && elapsed > godUntil ) {
			godUntil = 0;
			player.invulnerable = false;
		}
		// The timer stops once the player is dead, so time-up cannot follow a death.
		if( timeLeft >= 0 && player.timeLeft > 0 ) {
			timeLeft = Math.max(0, timeLeft - deltaTime);
			if( timeLeft == 0 ) {
				timeUp();
				return;
			}
		}
		// A wave spawns 1500 ms after waveStart. spawnedWave keeps it from spawning twice.
		if( (mode == 5 || mode == 7) && waves[0].length > 0 && wave != spawnedWave
				&& elapsed - waveStart >= 1500 )
			spawnWave();
		// Tutorial runs only on world 0, stages 0..4, while the stage has no saved score. One step
		// shows every 4000 ms, from 300 ms in.
		if( campaignMode && world == 0 && stage < tutorialSteps.length && stats.levelScores[levelNumber] == 0
				&& tutorialIndex < tutorialSteps[stage].length && elapsed >= nextTutorial && player.timeLeft > 0 ) {
			stats.tutorialStep = tutorialSteps[stage][tutorialIndex++];
			nextTutorial = elapsed + 4000;
			heldTouch = 0;
			GameCanvas.lastKeyCode = 0;
			MenuScreen.message(this, Lang.get("tt" + stats.tutorialStep), 132).show();
		}
	}

	/**
	 * Waves after the last repeat it with one more enemy per round (mode 7).
	 */
	private void spawnWave() {
		spawnedWave = wave;
		int n = waves[0].length;
		// Later rounds add one enemy per full cycle. With waves {3, 5}, waves 0..3 spawn 3, 5, 4
		// and 6 enemies. The kinds cycle the same way.
		int count = waves[0][wave % n] + wave / n;
		for( int i = 0 ; i < count ; ++i ) {
			int[] spot = Enemy.findRandomSpot(columns / 2, rows / 2, Math.max(columns, rows), true);
			// When no free spot is found, the rest of the wave is dropped and never retried.
			if( spot == null )
				break;
			// The last argument can be true only in the first round (wave < n), and then for about
			// half the enemies.
			insertNode(1, Enemy.create(waves[1][wave % n], spot[0], spot[1], wave < n && GameCanvas.randomInt(2) == 0));
		}
		addFloat(player.posX, player.posY - 1024, "" + (wave + 1));
	}

	// ---------------------------------------------------------------- perks and aimed bombs

	private void nextBomb() {
		player.selectedBomb = (player.selectedBomb + 1) % weaponStock.length;
		player.selectNextBomb();
	}

	private void nextPerk() {
		for( int i = 1 ; i <= perkStock.length ; ++i ) {
			int p = (perkSelected + i) % perkStock.length;
			if( perkStock[p] > 0 && p != 21 ) {
				perkSelected = p;
				return;
			}
		}
	}

	/**
	 * Uses one of the selected perk (21, the spare life, works by itself when the player dies).
	 */
	private void usePerk() {
		int p = perkSelected;
		PlayerBomber b = player;
		// The spare life is never used by hand, and a dead player uses no perks.
		if( perkStock[p] <= 0 || p == 21 || b.timeLeft <= 0 )
			return;
		switch( p ) {
			case 0:
				// Adds a third of the full time, capped at the full time. With 90000 full and
				// 50000 left, it becomes 80000.
				b.timeLeft = Math.min(b.initialTime, b.timeLeft + b.initialTime / 3);
				break;
			case 1:
				b.timeLeft = b.initialTime;
				break;
			case 2:
				b.shieldPoints += 50000;
				break;
			case 3:
				b.shieldPoints += 100000;
				break;
			case 4:
				b.kickEnabled = true;
				b.kickUntil = elapsed + 30000;
				break;
			case 5:
			case 6:
				// every enemy within 2 (3) tiles
				for( Actor a = nodes[1].next ; a != nodes[1] ; a = a.next )
					if( a.kind == 2 && Math.abs(((Enemy) a).tileX - b.tileX) <= p - 3
							&& Math.abs(((Enemy) a).tileY - b.tileY) <= p - 3 )
						((Enemy) a).consumeTime(10000000);
				break;
			case 7:
				b.slowEnemies = true;
				fieldUntil = elapsed + 20000;
				break;
			case 8:
				b.fireTimeout = elapsed + 20000;
				break;
			case 9:
				b.sprinting = true;
				sprintUntil = elapsed + 20000;
				break;
			case 10:
				b.maxBombs = Math.max(b.maxBombs, 2);
				break;
			case 11:
				b.maxBombs = Math.max(b.maxBombs, 3);
				break;
			case 12:
				setTileEffect(b.tileX, b.tileY, (byte) 4);
				break;
			case 13:
				for( int d = -1 ; d < 4 ; ++d )
					if( tileAt(TileWalker.nextTileX(b.tileX, d), TileWalker.nextTileY(b.tileY, d)) == 0 )
						setTileEffect(TileWalker.nextTileX(b.tileX, d), TileWalker.nextTileY(b.tileY, d), (byte) 6);
				break;
			case 14:
				b.infiniteBombs = true;
				break;
			case 15:
				b.passesSpecial = true;
				b.wallPassUntil = elapsed + 20000;
				break;
			case 16: {
				int[] spot = Enemy.findRandomSpot(b.tileX, b.tileY, 6, false);
				// This return skips the stock decrement below. A teleport refused in mid-step, or
				// with no spot found, costs nothing.
				if( spot == null || b.tweenLeft != 0 )
					return;
				// Remove the walker first, because removeWalker looks around the current
				// tileX/tileY. After the move it is placed on the new tile.
				removeWalker(b);
				b.tileX = spot[0];
				b.tileY = spot[1];
				b.dir = -1;
				b.moveProgress = 0;
				b.updatePosition();
				placeWalker(b.tileX, b.tileY, b);
				break;
			}
			case 17:
				b.sprinting = true;
				sprintUntil = 0;
				break;
			case 18:
				b.kickEnabled = true;
				// Integer.MAX_VALUE makes the kick last the whole level.
				b.kickUntil = Integer.MAX_VALUE;
				break;
			case 19:
				freezeUntil = elapsed + 15000;
				break;
			case 20:
				slowdownActive = true;
				slowUntil = elapsed + 20000;
				break;
			case 22:
				for( int i = 1 ; i <= 3 ; ++i )
					weaponStock[i] += 10;
				break;
			case 23:
				b.invulnerable = true;
				godUntil = elapsed + 30000;
				break;
		}
		perkStock[p]--;
		PlayerStats.instance.countPerkUse(p);
		MenuScreen.trackBonusUse(false, p);
		Main.playSound(27, false);
		if( perkStock[p] == 0 )
			nextPerk();
	}

	/**
	 * Bombs 11 (guided) and 12 (nuke) go off on the tile picked in input modes 3 and 4.
	 */
	private void fireTargeted() {
		int b = player.selectedBomb;
		// With no stock left, leave aiming mode.
		if( weaponStock[b] <= 0 ) {
			inputMode = 0;
			return;
		}
		// The target must be free floor without a bomb. Otherwise aiming mode stays on.
		if( tileAt(targetX, targetY) != 0 || isOccupied(targetX, targetY, -1) )
			return;
		insertNode(1, inputMode == 3 ? new SpreadingTile(this, targetX, targetY, 40, 300, 2, null)
				: new SpreadingTile(this, targetX, targetY, 90, 300, 5, null, 5));
		weaponStock[b]--;
		inputMode = 0;
		GameCanvas.lastKeyCode = 0;
		MenuScreen.trackBonusUse(true, b);
		PlayerStats.instance.countWeaponUse(b);
		Main.playSound(8, false);
		player.selectNextBomb();
	}

	// ---------------------------------------------------------------- input

	public void onAdvance( int keyCode ) {
		int c = GameCanvas.mapKeyCode(keyCode);
		if( finished || c == 0 )
			return;
		// Pause works even while the overlay is shown.
		if( c == 15 ) {
			MenuScreen.pauseMenu().show();
			return;
		}
		if( overlayState != -1 ) {
			if( overlayReady ) {
				closeOverlay();
				GameCanvas.lastKeyCode = 0;
			}
			return;
		}
		if( inputMode == 3 || inputMode == 4 ) {
			if( c == 2 || c == 7 )
				targetY = Math.max(0, targetY - 1);
			else if( c == 4 || c == 13 )
				targetY = Math.min(rows - 1, targetY + 1);
			else if( c == 1 || c == 9 )
				targetX = Math.max(0, targetX - 1);
			else if( c == 3 || c == 11 )
				targetX = Math.min(columns - 1, targetX + 1);
			else if( c == 19 || c == 10 )
				fireTargeted();
			else if( c == 16 )
				inputMode = 0;
			return;
		}
		if( c == 16 || c == 5 )
			usePerk();
		else if( c == 17 )
			nextBomb();
		else if( c == 18 )
			nextPerk();
	}

	/**
	 * A tap on the HUD picks a bomb, uses or picks a perk, or pauses; a tap on the board walks
	 * toward it (held until the release) or, on the player, drops a bomb.
	 */
	public void onPointer( int x, int y ) {
		int s = SpriteLayer.scale;
		if( finished )
			return;
		if( overlayState != -1 ) {
			if( overlayReady )
				closeOverlay();
			return;
		}
		// The top strip of s pixels is the HUD. These ranges must match the slot positions drawn
		// in paintHud.
		if( y < s ) {
			int bx = bombSlotX();
			if( x >= width - 2 * s )
				MenuScreen.pauseMenu().show();
			else if( x >= bx && x < bx + s + 2 )
				nextBomb();
			else if( x >= bx + s + 2 && x < bx + 2 * s + 5 )
				usePerk();
			else if( x >= bx + 2 * s + 5 && x < bx + 3 * s + 5 )
				nextPerk();
			else if( x >= bx + 3 * s + 5 )
				MenuScreen.openShop(79, 0, true).show();
			return;
		}
		// Subtract the HUD strip, matching oy = s - camY in paint.
		int wx = x + camX, wy = y - s + camY;
		if( inputMode == 3 || inputMode == 4 ) {
			targetX = Math.max(0, Math.min(columns - 1, wx / s));
			targetY = Math.max(0, Math.min(rows - 1, wy / s));
			fireTargeted();
			return;
		}
		// Offsets from the centre of the player's tile as drawn, the same point as hintX/hintY.
		int dx = wx - SpriteLayer.toScreen(player.posX) - s / 2, dy = wy - SpriteLayer.toScreen(player.posY) + s / 2;
		int code;
		// A tap within half a tile of the player is not held. Any other tap keeps repeating until
		// release.
		if( Math.abs(dx) <= s / 2 && Math.abs(dy) <= s / 2 )
			code = 123456;
		else if( Math.abs(dx) > Math.abs(dy) )
			code = dx > 0 ? 567890 : 456789;
		else
			code = dy > 0 ? 678901 : 901234;
		touchKey = code;
		lastTouchTime = elapsed;
		heldTouch = code == 123456 ? 0 : code;
	}

	/** GameCanvas forwards the pointer release here */
	public void onDrag( int x, int y ) {
		heldTouch = 0;
	}

	// ---------------------------------------------------------------- painting

	private int bombSlotX() {
		return statusPanel.getWidth() + SpriteLayer.scale + 10;
	}

	private static int camera( int centre, int size, int view ) {
		// A map smaller than the view gets a negative offset that centres it. A 160 px map in a
		// 240 px view gives -40. Otherwise the camera stays between 0 and size - view.
		return size <= view ? -(view - size) / 2 : Math.max(0, Math.min(size - view, centre - view / 2));
	}

	private SceneNode itemIcon( int id ) {
		if( id >= 1000 )
			return messages[world][Math.min(id - 1000, messages[world].length - 1)];
		if( id >= 40 && id < 40 + powerupItems.length )
			return powerupItems[id - 40].icon;
		if( id >= 60 && id < 60 + bombItems.length )
			return bombItems[id - 60].icon;
		return id == 16 ? SceneNode.forIndex(270) : id == 37 ? SceneNode.forIndex(271) : id == 100 ? SceneNode.forIndex(272) : null;
	}

	public void paint( Graphics g ) {
		int s = SpriteLayer.scale;
		int playH = height - s;
		camX = camera(SpriteLayer.toScreen(player.posX) + s / 2, columns * s, width);
		camY = camera(SpriteLayer.toScreen(player.posY) - s / 2, rows * s, playH);
		// camX can be negative when the map is centred.
		viewX = Math.max(0, camX) / s;
		viewY = Math.max(0, camY) / s;
		int ox = -camX, oy = s - camY;
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.translate(ox, oy);
		// Only visible tiles are drawn. The +1 covers a partly shown tile.
		int x1 = Math.min(columns, (camX + width) / s + 1), y1 = Math.min(rows, (camY + playH) / s + 1);
		for( int x = Math.max(0, camX / s) ; x < x1 ; ++x )
			for( int y = Math.max(0, camY / s) ; y < y1 ; ++y ) {
				int px = x * s, py = y * s;
				SceneNode.forIndex(ground[x][y] == 1 ? 214 : 210 + world).draw(g, px, py, Graphics.TOP | Graphics.LEFT);
				if( effects[x][y] != 0 )
					SceneNode.forIndex(219 + effects[x][y]).draw(g, px, py, Graphics.TOP | Graphics.LEFT);
				if( x == goalX && y == goalY )
					SceneNode.forIndex(302).draw(g, px, py, Graphics.TOP | Graphics.LEFT);
				if( x == exitX && y == exitY )
					SceneNode.forIndex(303).draw(g, px, py, Graphics.TOP | Graphics.LEFT);
				int t = tiles[x][y];
				if( t != 0 ) {
					// All bonus blocks share image 205. Other blocks use 199 + id, so stone (1) is
					// 200.
					SceneNode.forIndex(t >= 1024 ? 205 : 199 + t).draw(g, px, py, Graphics.TOP | Graphics.LEFT);
				} else if( items[x][y] != -1 ) {
					SceneNode icon = itemIcon(items[x][y]);
					if( icon != null )
						icon.draw(g, px + s / 2, py + s / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		super.paint(g);
		player.drawWarningTimer(g);
		if( inputMode == 3 || inputMode == 4 ) {
			g.setColor(elapsed / 200 % 2 == 0 ? 0xFFFFFF : 0xFF0000);
			g.drawRect(targetX * s, targetY * s, s - 1, s - 1);
		}
		for( int i = 0 ; i < floatTime.length ; ++i )
			if( floatTime[i] > elapsed )
				Main.fontA.drawString(g, floatText[i], SpriteLayer.toScreen(floatX[i]) + s / 2,
						SpriteLayer.toScreen(floatY[i]) - (1000 - floatTime[i] + elapsed) * s / 1000, Graphics.HCENTER | Graphics.BOTTOM);
		hintX = SpriteLayer.toScreen(player.posX) + s / 2 + ox;
		hintY = SpriteLayer.toScreen(player.posY) - s / 2 + oy;
		g.translate(-ox, -oy);
		paintHud(g);
		if( overlayState != -1 )
			paintOverlay(g);
	}

	private void paintHud( Graphics g ) {
		int s = SpriteLayer.scale;
		BitmapFont font = Main.fontA;
		g.setColor(0x202020);
		g.fillRect(0, 0, width, s);
		statusPanel.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		int barW = statusPanel.getWidth() - 6;
		g.setColor(0x000000);
		g.fillRect(3, 4, barW, 6);
		g.fillRect(3, 14, barW, 6);
		g.setColor(0x30D030);
		// Bars are proportional. Shield is capped at 100000 for a full bar, so 50000 fills half.
		g.fillRect(3, 4, barW * Math.max(0, player.timeLeft) / player.initialTime, 6);
		g.setColor(0x3080F0);
		g.fillRect(3, 14, barW * Math.min(100000, Math.max(0, player.shieldPoints)) / 100000, 6);
		int slotX = statusPanel.getWidth() + 5;
		SceneNode.forIndex(3).draw(g, slotX, 0, Graphics.TOP | Graphics.LEFT);
		if( effectsRequired > 0 )
			font.drawString(g, effectsCompleted + "/" + effectsRequired, slotX + s / 2, s / 2, Graphics.HCENTER | Graphics.VCENTER);
		int bx = bombSlotX();
		int b = player.selectedBomb;
		bombItems[b].icon.draw(g, bx, 0, Graphics.TOP | Graphics.LEFT);
		// The basic bomb shows "x" while bombs are infinite.
		font.drawString(g, player.infiniteBombs && b == 0 ? "x" : "" + weaponStock[b], bx + s, s, Graphics.RIGHT | Graphics.BOTTOM);
		hintX2 = bx + s / 2;
		hintY2 = s / 2;
		int px = bx + s + 5;
		int p = perkSelected;
		if( perkStock[p] > 0 ) {
			(p < powerupItems.length ? powerupItems[p].icon : SceneNode.forIndex(271)).draw(g, px, 0, Graphics.TOP | Graphics.LEFT);
			font.drawString(g, "" + perkStock[p], px + s, s, Graphics.RIGHT | Graphics.BOTTOM);
		}
		font.drawString(g, ">", px + s + 4, s / 2, Graphics.LEFT | Graphics.VCENTER);
		font.drawString(g, cash + earnedCash + "$", px + 2 * s + 4, s / 2, Graphics.LEFT | Graphics.VCENTER);
		// Counts down with a limit, otherwise shows time played. 65000 ms shows "1:05".
		int time = timeLeft >= 0 ? timeLeft : elapsed;
		String seconds = "" + time % 60000 / 1000;
		font.drawString(g, "" + score, width - 2 * s, 0, Graphics.RIGHT | Graphics.TOP);
		font.drawString(g, time / 60000 + (seconds.length() < 2 ? ":0" : ":") + seconds, width - 2 * s, s, Graphics.RIGHT | Graphics.BOTTOM);
		g.setColor(0xFFFFFF);
		// Pause icon, inside the tap area width - 2 * s handled in onPointer.
		g.fillRect(width - s, s / 4, s / 6, s / 2);
		g.fillRect(width - s + s / 3, s / 4, s / 6, s / 2);
	}

	/**
	 * The start panel: level title and goal; once shown for 500 ms a key or a tap closes it.
	 */
	private void paintOverlay( Graphics g ) {
		BitmapFont font = Main.fontA;
		int w = width * 3 / 4, h = height / 2, x = (width - w) / 2, y = (height - h) / 2;
		g.setColor(0x101830);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w - 1, h - 1);
		String title = campaignMode ? Lang.get("skStage") + " " + (stage + 1) : Lang.get("shmSurvival");
		font.drawString(g, title, width / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
		if( campaignMode )
			font.drawWrapped(g, Lang.get(Lang.levelHintKeys[hintIndex]), 0, x + 4, y + 6 + font.getHeight(), w - 8,
					h - 10 - 2 * font.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
		// Blinks every 400 ms until the overlay can be closed.
		if( overlayReady || overlayTime / 400 % 2 == 0 )
			font.drawString(g, Lang.get("skPlay"), width / 2, y + h - 4, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
