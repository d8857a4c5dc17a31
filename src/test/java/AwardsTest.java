import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Awards from play, the awards grid, the gallery band and the local scores (one profile, in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AwardsTest
{
	static int get(Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Main menu Play to the briefing, into the level, and wins it with the debug button of the pause menu. */
	static void winLevel(int score) throws Exception
	{
		ProfilesTest.go(19, 11);
		ProfilesTest.tap(71);
		for (int i = 0; Emu.type() != 14; i++) {
			assertTrue("the pause menu", i < 40);
			if (Emu.type() == 36)
				ProfilesTest.tap(132);
			else
				Emu.tap(315, 3);
			Thread.sleep(200);
		}
		Game.current.score = score;
		ProfilesTest.go(244, 13);
	}

	@Test
	public void a_anAwardFromPlayIsAnnouncedAndShownAsEarned() throws Exception
	{
		ProfilesTest.toMainMenu();
		PlayerStats.debugMode = true;         // the CHEAT property
		PlayerStats.instance.level = 5;       // stage 6 reached: award checks run from the fifth level on
		winLevel(0);
		assertTrue(PlayerStats.instance.hasAchievement(85));     // a level won without a bomb
		int earned = 0;
		for (int i = 0; i < 101; i++)
			earned += PlayerStats.instance.hasAchievement(i) ? 1 : 0;
		Emu.waitFor("the new awards dialog", () -> Emu.type() == 35);
		String text = Emu.item(0).text;
		assertTrue(text, earned == 1 ? text.equals(Lang.get("sqAch1Up")) : text.indexOf("" + earned) >= 0);
		ProfilesTest.go(140, 20);
		assertTrue(Emu.item(0).text.endsWith(" " + earned + "/101"));
		assertTrue(AchievementMenu.isUnlocked(AchievementMenu.selectedIndex));
		assertTrue(AchievementMenu.unlocked[AchievementMenu.selectedIndex]);
		// tap the top award of the first column: its title and icon go to the info item
		int first = AchievementMenu.selectedIndex / 3 * 3;
		ProfilesTest.settle();
		Emu.tap(get(AchievementMenu.class, "startX") + 2, get(AchievementMenu.class, "verticalGap") + MenuScreen.contentY + 2);
		Emu.waitFor("the tapped award", () -> AchievementMenu.selectedIndex == first);
		int offset = AchievementMenu.scrollOffset;
		GameCanvas2 canvas = GameCanvas2.getInstance();
		canvas.pointerPressed(250, 120);
		for (int x = 240; x >= 120; x -= 20) {
			canvas.pointerDragged(x, 120);
			Thread.sleep(40);
		}
		canvas.pointerReleased(120, 120);
		Emu.waitFor("the grid scrolled", () -> AchievementMenu.scrollOffset < offset);
		ProfilesTest.go(105, 13);
		ProfilesTest.go(26, 4);
	}

	@Test
	public void b_aLevelReachingANewBandShowsTheGalleryAndTheScoresMove() throws Exception
	{
		ProfilesTest.toMainMenu();
		PlayerStats.debugMode = true;
		PlayerStats.instance.level = 19;      // stage 20 reached (kept past a restart, which unlocks the levels)
		PlayerStats.instance.save();
		PlayerStats.instance = null;
		DataStore.load();
		int before = PlayerStats.instance.score;
		winLevel(2500);
		assertEquals(before + 2500, PlayerStats.instance.score);
		if (Emu.type() != 13 && Emu.type() == 35)
			ProfilesTest.go(135, 13);
		ProfilesTest.go(75, 18);                // Continue: the new band
		assertEquals(1, get(MenuScreen.class, "scoreBand"));
		assertFalse(PlayerStats.instance.flagBq);
		ProfilesTest.go(75, 11);
		ProfilesTest.go(26, 4);
		ProfilesTest.go(21, 17);
		ProfilesTest.go(103, 18);               // Extras -> Gallery
		assertEquals(1, get(MenuScreen.class, "scoreBand"));
		ProfilesTest.go(105, 17);
		ProfilesTest.go(102, 19);               // Extras -> Scores
		Field f = MenuItem.class.getDeclaredField("table");
		f.setAccessible(true);
		String[] row = ((String[][]) f.get(null))[0];
		assertEquals("PLAYER", row[1]);
		assertEquals("" + (before + 2500), row[2]);
	}

	@Test
	public void c_thresholdsUnlockAtTheirValueAndNotOneBelow() throws Exception
	{
		ProfilesTest.toMainMenu();
		PlayerStats p = PlayerStats.instance;
		p.totalScore = 19999999;
		p.hitLog[8] = 1;
		p.hitLog[9] = 8;
		p.totalKills = 2999;
		AchievementMenu.checkStatAchievements();
		assertFalse(p.hasAchievement(34) || p.hasAchievement(57) || p.hasAchievement(89));
		p.totalScore++;
		p.hitLog[9]++;
		p.totalKills++;
		AchievementMenu.checkStatAchievements();
		assertTrue(p.hasAchievement(34) && p.hasAchievement(57) && p.hasAchievement(89));
		p.slotValues = new int[80];
		p.slotValues[0] = 149999;
		AchievementMenu.checkTotalsAchievements();
		assertFalse(p.hasAchievement(28));
		p.slotValues[1] = 1;
		AchievementMenu.checkTotalsAchievements();
		assertTrue(p.hasAchievement(28));
	}
}
