import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Awards from play, the awards grid, the gallery band and the local scores (one profile, in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AwardsTest
{
	/** Main menu Play to the briefing, into the level, and wins it with the debug button of the pause menu. */
	static void winLevel(int score) throws Exception
	{
		Emu.toBriefing();
		// Play (71) on the briefing starts the level.
		Emu.tapAction(71);
		Emu.tapHud(315, 14);                  // the pause menu
		Game.current.score = score;
		Emu.go(244, 13);
	}

	@Test
	public void a_anAwardFromPlayIsAnnouncedAndShownAsEarned() throws Exception
	{
		Emu.toMainMenu();
		// debugMode gives the pause menu the win button that winLevel uses.
		PlayerStats.debugMode = true;         // the CHEAT property
		PlayerStats.instance.level = 5;       // stage 6 reached: award checks run from the fifth level on
		winLevel(0);
		assertTrue(PlayerStats.instance.hasAchievement(85));     // a level won without a bomb
		// Counts every award held after the win, so the dialog text can be checked whether this
		// award was the first or a later one.
		int earned = 0;
		for (int i = 0; i < 101; i++)
			earned += PlayerStats.instance.hasAchievement(i) ? 1 : 0;
		Emu.waitFor("the new awards dialog", () -> Emu.type() == 35);
		String text = Emu.item(0).text;
		// A single award shows the one-award text; more than one shows a text containing the
		// count.
		assertTrue(text, earned == 1 ? text.equals(Lang.get("sqAch1Up")) : text.indexOf("" + earned) >= 0);
		Emu.go(140, 20);
		// The awards grid title ends with the count out of 101.
		assertTrue(Emu.item(0).text.endsWith(" " + earned + "/101"));
		assertTrue(AchievementMenu.isUnlocked(AchievementMenu.selectedIndex));
		assertTrue(AchievementMenu.unlocked[AchievementMenu.selectedIndex]);
		// tap the top award of the first column: its title and icon go to the info item
		int first = AchievementMenu.selectedIndex / 3 * 3;
		Emu.settle();
		// Two pixels inside the first cell of the grid.
		Emu.tap(Emu.intField(AchievementMenu.class, "startX") + 2, Emu.intField(AchievementMenu.class, "verticalGap") + MenuScreen.contentY + 2);
		Emu.waitFor("the tapped award", () -> AchievementMenu.selectedIndex == first);
		int offset = AchievementMenu.scrollOffset;
		GameCanvas canvas = GameCanvas.getInstance();
		// A drag from x 250 to 120 in 20-pixel steps 40 ms apart, so it counts as a drag, not a
		// tap.
		canvas.pointerPressed(250, 120);
		for (int x = 240; x >= 120; x -= 20) {
			canvas.pointerDragged(x, 120);
			Thread.sleep(40);
		}
		canvas.pointerReleased(120, 120);
		// Dragging left moves the grid on and lowers scrollOffset.
		Emu.waitFor("the grid scrolled", () -> AchievementMenu.scrollOffset < offset);
		Emu.go(105, 13);
		Emu.go(26, 4);
	}

	@Test
	public void b_aLevelReachingANewBandShowsTheGalleryAndTheScoresMove() throws Exception
	{
		Emu.toMainMenu();
		PlayerStats.debugMode = true;
		// purchase only asks; Billing.pay completes that request.
		PlayerStats.instance.purchase(13, "");  // the full campaign, paid through the billing stand-in
		assertTrue(Billing.pay(13));
		PlayerStats.instance.level = 19;      // stage 20 reached
		int before = PlayerStats.instance.score;
		winLevel(2500);
		assertEquals(before + 2500, PlayerStats.instance.score);
		// An awards dialog (35) may come first; closing it leads to screen 13.
		if (Emu.type() != 13 && Emu.type() == 35)
			Emu.go(135, 13);
		Emu.go(75, 18);                         // Continue: the new band
		assertEquals(1, Emu.intField(MenuScreen.class, "scoreBand"));
		assertFalse(PlayerStats.instance.newGalleryBand);
		Emu.go(75, 11);
		Emu.go(26, 4);
		Emu.go(21, 17);
		Emu.go(103, 18);                        // Extras -> Gallery
		assertEquals(1, Emu.intField(MenuScreen.class, "scoreBand"));
		Emu.go(105, 17);
		Emu.go(102, 19);                        // Extras -> Scores
		String[] row = ((String[][]) Emu.field(MenuItem.class, "table"))[0];
		assertEquals("PLAYER", row[1]);
		// The first row of the local scores holds the profile's new total.
		assertEquals("" + (before + 2500), row[2]);
	}

	@Test
	public void c_thresholdsUnlockAtTheirValueAndNotOneBelow() throws Exception
	{
		Emu.toMainMenu();
		PlayerStats p = PlayerStats.instance;
		// Each value is one below its threshold, so none of these awards may be given yet.
		p.totalScore = 19999999;
		p.totalPerksUsed[8] = 1;
		p.totalPerksUsed[9] = 8;
		p.totalKills = 2999;
		AchievementMenu.checkStatAchievements();
		assertFalse(p.hasAchievement(34) || p.hasAchievement(57) || p.hasAchievement(89));
		// One more reaches each threshold exactly.
		p.totalScore++;
		p.totalPerksUsed[9]++;
		p.totalKills++;
		AchievementMenu.checkStatAchievements();
		assertTrue(p.hasAchievement(34) && p.hasAchievement(57) && p.hasAchievement(89));
		// 149999 in one level plus 1 in another: the award counts the sum over levels, 150000, not
		// any single level.
		p.levelScores = new int[80];
		p.levelScores[0] = 149999;
		AchievementMenu.checkTotalsAchievements();
		assertFalse(p.hasAchievement(28));
		p.levelScores[1] = 1;
		AchievementMenu.checkTotalsAchievements();
		assertTrue(p.hasAchievement(28));
	}
}
