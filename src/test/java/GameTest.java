import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing levels through the menus (one profile, in order): a campaign win, a loss, survival and
 * the pause menu. The player is placed and his health set as a scripted input would; bombs are laid
 * with the 5 key and the screens are left with taps.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	@Test
	public void t1CampaignLevelWonShowsResultsAndUnlocksTheNextStage() throws Exception
	{
		Emu.toMainMenu();
		// The methods run in name order on one profile. Each test starts where the one before left
		// the menus.
		Emu.go(18, 5);       // Game
		Emu.go(27, 6);       // Campaign
		Emu.go(32, 10);      // Egypt
		Emu.go(43, 11);      // stage 1: story pages, then the briefing
		Emu.pagesToBriefing();
		Game game = play(71);
		int total = PlayerStats.instance.score;
		Vector enemies = new Vector();
		for (Actor a = game.nodes[1].next; a != game.nodes[1]; a = a.next)
			if (a.kind == 2)
				enemies.addElement(a);
		// Holds the enemies still, so the tile chosen beside each one stays beside it.
		game.freezeUntil = Integer.MAX_VALUE;  // as the freeze perk does
		for (int i = 0; i < enemies.size(); i++) {
			TileWalker enemy = (TileWalker) enemies.elementAt(i);
			// Takes the first side of the enemy that is floor (0). The loop expects at least one
			// open side.
			int d = 0;
			while (game.tileAt(TileWalker.nextTileX(enemy.tileX, d), TileWalker.nextTileY(enemy.tileY, d)) != 0)
				d++;
			put(game, TileWalker.nextTileX(enemy.tileX, d), TileWalker.nextTileY(enemy.tileY, d));
			fire(game);
			waitFor("the enemy's death", () -> enemy.removed, -1);
		}
		waitFor("the results", () -> Emu.type() == 13, 13);
		assertEquals(1, PlayerStats.instance.level);
		assertTrue(game.score >= 300);
		assertEquals(total + game.score, PlayerStats.instance.score);
		Emu.tapAction(75);   // Continue: the briefing of stage 2
		Emu.waitFor("the next briefing", () -> Emu.item(71) != null);
		// Checked once the results are left for the next briefing.
		assertEquals(1, PlayerStats.instance.timer);
	}

	@Test
	public void t2LostLevelShowsLevelFailedAndRetryStartsItAgain() throws Exception
	{
		Game game = play(71);
		die(game, game.player.tileX, game.player.tileY);
		waitFor("the fail screen", () -> Emu.type() == 12, 12);
		assertEquals(1, PlayerStats.instance.level);
		// Retry builds a new Game for the same stage.
		assertNotSame(game, play(74));
		assertEquals(1, Game.current.stage);
	}

	@Test
	public void t3PauseMenuOpensFromTheSoftKeyAndMenuQuitsTheLevel() throws Exception
	{
		// Uses the level left running by t2.
		Game game = Game.current;
		waitFor("the level", () -> Emu.screen() == game, -1);
		Emu.key(-6);
		Emu.waitFor("the pause menu", () -> Emu.type() == 14);
		Emu.go(79, -1);      // Continue
		assertSame(game, Emu.screen());
		// Losing focus opens the same pause menu as the soft key.
		GameCanvas.getInstance().hideNotify();
		Emu.waitFor("the pause menu", () -> Emu.type() == 14);
		Emu.go(81, 35);      // Menu asks first: No goes back, Yes quits
		Emu.go(133, 14);
		Emu.go(81, 35);
		Emu.go(134, 4);
		assertNull(Game.current);
	}

	@Test
	public void t4SurvivalEndsInItsResultsAndKeepsTheBestScore() throws Exception
	{
		Emu.go(18, 5);
		Emu.go(28, 7);       // Survival
		Game game = play(36);  // Egypt
		die(game, 6, 5);     // next to a brick: the blast scores
		waitFor("the survival results", () -> Emu.type() == 21, 21);
		int first = game.score;
		assertTrue(first > 0);
		assertEquals(first, PlayerStats.instance.survivalBests[0]);
		Emu.go(28, 7);       // Replay: the survival worlds
		Game again = play(36);
		die(again, again.player.tileX, again.player.tileY);
		waitFor("the survival results", () -> Emu.type() == 21, 21);
		assertEquals(Math.max(first, again.score), PlayerStats.instance.survivalBests[0]);
	}

	/** Taps the item and waits for a Game with its start panel closed by the 5 key. */
	private static Game play(int action) throws Exception
	{
		SpriteLayer before = Emu.screen();
		Emu.tapAction(action);
		Emu.waitFor("a level", () -> Emu.screen() != before && Emu.screen() instanceof Game);
		Game game = (Game) Emu.screen();
		Emu.waitFor("the start panel", () -> game.overlayReady);
		Emu.key(53);
		Emu.waitFor("the level to run", () -> game.overlayState == -1);
		return game;
	}

	/** Puts the player on a tile, as the teleport perk does. */
	private static void put(Game game, int x, int y) throws Exception
	{
		waitFor("the level", () -> Emu.screen() == game, -1);
		PlayerBomber p = game.player;
		game.removeWalker(p);
		p.tileX = x;
		p.tileY = y;
		// Clears any step under way, so the player does not finish a move off the new tile.
		p.dir = -1;
		p.moveProgress = 0;
		p.updatePosition();
		game.placeWalker(x, y, p);
	}

	/** Presses 5 until a bomb lies. */
	private static void fire(Game game) throws Exception
	{
		int bombs = game.weaponStock[0];
		// The bomb stock drops once a bomb is laid. The loop gives up after 20 presses of 200 ms.
		for (int i = 0; game.weaponStock[0] == bombs; i++) {
			assertTrue("a bomb", i < 20);
			waitFor("the level", () -> Emu.screen() == game, -1);
			GameCanvas.getInstance().keyPressed(53);
			Thread.sleep(200);
			GameCanvas.getInstance().keyReleased(53);
		}
	}

	/** The player lays a bomb on the tile and, badly hurt, dies in its blast. */
	private static void die(Game game, int x, int y) throws Exception
	{
		put(game, x, y);
		fire(game);
		// With no shield and 1 ms of health, the player's own blast kills him.
		game.player.shieldPoints = 0;
		game.player.timeLeft = 1;
	}

	/** Waits, closing the tutorial notes of the level on the way (unless the awaited screen is one). */
	private static void waitFor(String what, Emu.Check check, int type) throws Exception
	{
		Emu.waitFor(what, () -> {
			// Screen type 36 is also the tutorial notes. They are tapped shut unless a test is
			// waiting for that type.
			if (Emu.type() == 36 && type != 36 && Emu.item(132) != null)
				Emu.tapAction(132);
			return check.ok();
		});
	}
}
