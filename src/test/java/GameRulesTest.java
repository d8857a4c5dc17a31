import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level rules on levels of their own, run frame by frame by the test (the app shows its menus). */
public class GameRulesTest
{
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
		game.freezeUntil = Integer.MAX_VALUE;
		return game;
	}

	private static void run(Game game, int ms)
	{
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
		SpreadingTile remote = new SpreadingTile(game, 6, 9, 30, 1073741823, 2, null, 4);
		game.insertNode(1, new SpreadingTile(game, 4, 9, 20, Game.fuseTime, 2, null));
		game.insertNode(1, remote);
		run(game, Game.fuseTime + 100);
		assertEquals(0, game.tileAt(3, 9));   // the first block breaks
		assertEquals(2, game.tileAt(2, 9));   // and stops the blast
		assertEquals(2, game.tileAt(4, 7));   // the stone at (4, 8) stops it
		assertEquals(-1, game.itemAt(5, 9));  // an item in the way burns
		assertTrue(remote.spreadDone);        // the remote bomb goes off
		assertEquals(0, game.tileAt(8, 9));   // with its own blast
	}

	@Test
	public void pickingUpAnItemAddsItToTheStock()
	{
		Game game = level();
		int x = game.player.tileX, y = game.player.tileY, bombs = game.weaponStock[1], perks = game.perkStock[2];
		game.setItem(x, y, (short) Game.bombItems[1].tileId());
		game.itemAmounts[x][y] = 5;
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
		Game game = new Game(stats.level, 0);  // the furthest open stage
		int level = stats.level, total = stats.score;
		game.score = 500;
		game.finishLevel();
		game.finishLevel();
		assertEquals(level + 1, stats.level);
		assertEquals(total + 500, stats.score);
		assertEquals(500, stats.slotValues[level]);
		assertEquals(100, game.earnedCash);
		assertEquals(game.cash + 100, stats.funds);
	}

	@Test
	public void timeLimitRunningOutLosesTheLevel() throws Exception
	{
		Game game = level();
		game.timeLeft = 30;
		run(game, 40);
		Emu.waitFor("the fail screen", () -> Emu.type() == 12);
		assertEquals(0, game.timeLeft);
		game.finishLevel();                   // a later win pays nothing
		assertEquals(0, game.earnedCash);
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
		assertEquals(-1, game.timeLeft);
		assertEquals(180000, level().timeLeft);  // time=180
		Game survival = new Game("sk0.bom");
		assertEquals(7, survival.mode);
		assertArrayEquals(new int[] {3, 4, 5, 6}, survival.waves[0]);
	}
}
