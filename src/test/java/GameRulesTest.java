import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level rules on levels of their own, run frame by frame by the test (the app shows its menus). */
public class GameRulesTest
{
	/**
	 * Runs once for the class. The tests share the profile the app keeps, so they check its counts
	 * as differences from values read first.
	 */
	@BeforeClass
	public static void profile() throws Exception
	{
		Emu.toMainMenu();
	}

	/** Stage 7 of Egypt (no tutorial, a time limit) running, its monsters held still as by the freeze perk. */
	private static Game level()
	{
		Game game = new Game(6, 0);
		game.advance(20);
		game.closeOverlay();
		// At Integer.MAX_VALUE the freeze holds for any run length, so monsters never walk into a
		// test's tiles.
		game.freezeUntil = Integer.MAX_VALUE;
		return game;
	}

	private static void run(Game game, int ms)
	{
		// Steps in 20 ms frames and rounds up: 30 ms runs 2 frames (40 ms).
		for (int t = 0; t < ms; t += 20)
			game.advance(20);
	}

	@Test
	public void blastBreaksTheFirstBlockChainsBombsAndStopsAtSolidTiles()
	{
		Game game = level();
		// row 9 is open from x 1 to 11, with stone above every even x
		game.setTile(2, 9, 2);
		game.setTile(3, 9, 2);
		game.setTile(4, 7, 2);
		game.setTile(8, 9, 2);
		game.setItem(5, 9, (short) 100);
		// Its fuse is far longer than any run here, so only another blast can set this bomb off.
		SpreadingTile remote = new SpreadingTile(game, 6, 9, 30, 1073741823, 2, null, 4);
		// List 1 holds the actors that advance each frame.
		game.insertNode(1, new SpreadingTile(game, 4, 9, 20, Game.fuseTime, 2, null));
		game.insertNode(1, remote);
		// The extra 100 ms lets the fuse run out and the blast spread.
		run(game, Game.fuseTime + 100);
		assertEquals(0, game.tileAt(3, 9));   // the first block breaks
		assertEquals(2, game.tileAt(2, 9));   // and stops the blast
		assertEquals(2, game.tileAt(4, 7));   // the stone at (4, 8) stops it
		assertEquals(-1, game.itemAt(5, 9));  // an item in the way burns
		assertTrue(remote.spreadDone);        // the remote bomb goes off
		assertEquals(0, game.tileAt(8, 9));   // with its own blast
	}

	@Test
	public void aBombSetOffInsideAnotherBlastLeavesThatBlastItsOwnCounts()
	{
		Game game = level();
		game.setTile(9, 9, 2);                // the first bomb's blast breaks a brick on its right
		game.setTile(7, 8, 1);                // the second bomb's blast reaches nothing
		// Read first, because the counter lives in the shared profile.
		int missed = PlayerStats.instance.missedBlasts;
		game.insertNode(1, new SpreadingTile(game, 7, 9, 30, 1073741823, 1, null, 4));
		game.insertNode(1, new SpreadingTile(game, 8, 9, 20, Game.fuseTime, 1, null));
		run(game, Game.fuseTime + 100);
		assertEquals(0, game.tileAt(9, 9));
		assertEquals(missed + 1, PlayerStats.instance.missedBlasts);  // only the second one missed
	}

	@Test
	public void pickingUpAnItemAddsItToTheStock()
	{
		Game game = level();
		int x = game.player.tileX, y = game.player.tileY, bombs = game.weaponStock[1], perks = game.perkStock[2];
		game.setItem(x, y, (short) Game.bombItems[1].tileId());
		// The amount on the tile is what the stock gains: 5 bombs, then 1 perk.
		game.itemAmounts[x][y] = 5;
		// Two frames, so the player standing on the tile picks the item up.
		run(game, 40);
		assertEquals(bombs + 5, game.weaponStock[1]);
		assertEquals(-1, game.itemAt(x, y));
		game.setItem(x, y, (short) Game.powerupItems[2].tileId());
		game.itemAmounts[x][y] = 1;
		run(game, 40);
		assertEquals(perks + 1, game.perkStock[2]);
	}

	@Test
	public void finishLevelStoresTheWinOnce()
	{
		PlayerStats stats = PlayerStats.instance;
		// The furthest open stage, so the win moves the level on by exactly one.
		Game game = new Game(stats.level, 0);  // the furthest open stage
		int level = stats.level, total = stats.score;
		game.score = 500;
		game.finishLevel();
		// A second call must change nothing: the level, score and funds are counted once.
		game.finishLevel();
		assertEquals(level + 1, stats.level);
		assertEquals(total + 500, stats.score);
		assertEquals(500, stats.levelScores[level]);
		// 500 points pay 100 cash here.
		assertEquals(100, game.earnedCash);
		assertEquals(game.cash + 100, stats.funds);
	}

	@Test
	public void timeLimitRunningOutLosesTheLevel() throws Exception
	{
		Game game = level();
		game.timeLeft = 30;
		// Two 20 ms frames use up the 30 ms left, and timeLeft stops at 0.
		run(game, 40);
		Emu.waitFor("the fail screen", () -> Emu.type() == 12);
		assertEquals(0, game.timeLeft);
		game.finishLevel();                   // a later win pays nothing
		assertEquals(0, game.earnedCash);
	}

	@Test
	public void huntingEnemyTakesTheShortestWayAroundWallsAndWandersWhenThereIsNone()
	{
		Game game = level();
		// Takes the level's monsters off the grid so they neither block paths nor touch the
		// player.
		for (Actor a = game.nodes[1].next; a != game.nodes[1]; a = a.next)
			if (a.kind == 2)
				game.removeWalker((TileWalker) a);  // the level's monsters off the grid
		PlayerBomber p = game.player;
		game.removeWalker(p);
		p.tileX = 5;
		p.tileY = 9;
		game.placeWalker(5, 9, p);
		// rows 7 and 9 open, row 8 brick at x 3, 5, 7 (and stone between): the brick at (5, 8) parts them
		Enemy hunter = new Enemy(game, 9, 5, 7, 10, 10, 0, 0, 5, 0, false, 5, 100, true);
		game.setTile(3, 8, 0);
		assertEquals(3, hunter.pickDirection());  // left: 6 steps by x 3, not 10 by x 1 or 9
		game.setTile(3, 8, 2);
		game.setTile(7, 8, 0);
		assertEquals(1, hunter.pickDirection());  // right: 6 steps by x 7
		game.setTile(4, 9, 1);
		game.setTile(6, 9, 1);
		assertEquals(3, hunter.pickDirection());  // walled off: the wander turn (down is shut, so left)
	}

	@Test
	public void bossStandsWhileItsWaypointIsWalledOff()
	{
		Game game = level();
		Enemy boss = new Enemy(game, 13, 11, 9, 10, 10, 0, 0, 5, 0, false, 5, 100, false);
		// One waypoint, x 13 and y 1, the corner walled in below.
		boss.waypoints = new int[][] {{13}, {1}};
		game.setTile(12, 1, 1);               // the corner (13, 1) walled in
		game.setTile(13, 2, 1);
		// -1 means the boss stands still.
		assertEquals(-1, boss.pickDirection());
	}

	@Test
	public void hitsTakeTheShieldFirstThenHealthAndDeathFailsTheLevelUnlessASpareLifeRevives() throws Exception
	{
		Game game = level();
		PlayerBomber p = game.player;
		int x = p.tileX, y = p.tileY;
		Enemy touching = new Enemy(game, 9, x, y, 10, 10, 0, 0, 0, 0, false, 5, 100, false);
		run(game, 120);
		assertEquals(100000 - 1000, p.shieldPoints);  // damage 10 a second while touching, from time 20 on
		game.removeWalker(touching);
		p.shieldPoints = 10000;
		game.insertNode(1, new SpreadingTile(game, x, y, 30, Game.fuseTime, 2, null));
		run(game, Game.fuseTime + 100);
		assertEquals(0, p.shieldPoints);              // the blast's 30 empties the shield
		assertEquals(80000, p.timeLeft);              // and the rest comes off the health
		// Slot 21 holds the spare life that consumeTime uses up.
		game.perkStock[21] = 1;
		int deaths = PlayerStats.instance.deaths;
		// Exactly the health left, so this hit kills.
		p.consumeTime(80000);
		assertEquals(100000, p.timeLeft);             // the spare life revives
		assertEquals(0, game.perkStock[21]);
		p.consumeTime(100000);
		assertEquals(deaths + 2, PlayerStats.instance.deaths);
		// The fail screen only comes after a delay of game time.
		run(game, 4100);
		Emu.waitFor("the fail screen", () -> Emu.type() == 12);
		Emu.go(26, 4);                                // Menu: the fail screen is left for the other tests
	}

	@Test
	public void levelFileFaultsAreSkippedOrReadAsEmpty() throws Exception
	{
		// Written next to the test class, where the level loader finds it by name.
		File file = new File(new File(GameRulesTest.class.getResource("GameRulesTest.class").toURI()).getParentFile(), "sk0_bad.bom");
		FileOutputStream out = new FileOutputStream(file);
		// The first line has no '=' and "colour" is no known key, so both are skipped. "time = 20"
		// is read with its spaces, in seconds.
		out.write("a line without equals\ncolour=5\ntime = 20\nmap\n#P.x\n#...#\n#####\n".getBytes());
		out.close();
		Game game;
		try {
			game = new Game("sk0_bad.bom");
		} finally {
			file.delete();
		}
		assertEquals(20000, game.timeLeft);           // the lines before are passed over
		assertEquals(5, game.widthInTiles());         // the longest row
		assertEquals(1, game.tileAt(4, 0));           // a short row ends in stone
		assertEquals(0, game.tileAt(3, 0));           // an unknown sign is floor
		assertEquals(-1, game.itemAt(3, 0));
		Game missing = new Game(20, 0);               // no c0_20.bom: an empty level, all stone
		assertEquals(0, missing.widthInTiles());
		assertEquals(0, missing.heightInTiles());
		assertEquals(1, missing.tileAt(0, 0));
	}

	@Test
	public void levelFileIsReadIntoTheGrid()
	{
		Game game = new Game(0, 0);           // c0_00.bom
		assertEquals(13, game.widthInTiles());
		assertEquals(9, game.heightInTiles());
		assertEquals(1, game.tileAt(0, 0));   // '#'
		assertEquals(2, game.tileAt(5, 4));   // '+'
		assertEquals(0, game.tileAt(1, 2));   // '.'
		assertEquals(1, game.tileAt(13, 0));  // outside: stone
		assertEquals(16, game.itemAt(8, 5));  // '*'
		assertEquals(100, game.itemAt(2, 7)); // '$'
		assertEquals(60, game.itemAt(3, 6));  // item=3,6,60,10 (under a brick)
		assertEquals(10, game.itemAmounts[3][6]);
		assertEquals(1, game.player.tileX);   // 'P'
		assertEquals(1, game.player.tileY);
		int enemies = 0;
		for (Actor a = game.nodes[1].next; a != game.nodes[1]; a = a.next)
			enemies += a.kind == 2 ? 1 : 0;
		assertEquals(3, enemies);
		// -1: the level has no time limit.
		assertEquals(-1, game.timeLeft);
		assertEquals(180000, level().timeLeft);  // time=180
		Game survival = new Game("sk0.bom");
		// A survival level; waves[0] lists the monsters of its first wave.
		assertEquals(7, survival.mode);
		assertArrayEquals(new int[] {3, 4, 5, 6}, survival.waves[0]);
	}
}
