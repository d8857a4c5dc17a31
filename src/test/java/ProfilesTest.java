import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings -> Profile, the name entry keyboard, saving, the settings switches and Reset (one run, in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfilesTest
{
	/** Clears the name entry field and types the name on the on-screen keyboard, then OK. */
	static void enterName(String name) throws Exception
	{
		// Each tap of action 198 takes one character out of the field, so six taps clear a name of
		// up to six characters, such as the prefilled PLAYER.
		for (int i = 0; i < 6; i++)
			Emu.tapAction(198);
		// Digits map to actions 160-169 and letters to 170-195 in keyboard order, e.g. 'Q' is 160
		// + 10 = 170 and 'A' is 160 + 20 = 180. Only digits, capitals and space are typeable; any
		// other character gives indexOf -1 and so action 159.
		for (int i = 0; i < name.length(); i++)
			Emu.tapAction(name.charAt(i) == ' ' ? 197 : 160 + "1234567890QWERTYUIOPASDFGHJKLZXCVBNM".indexOf(name.charAt(i)));
		Emu.tapAction(196);
	}

	static void toProfiles() throws Exception
	{
		// Screen type 33 is the profile list. It is reached through Settings (type 32), and the
		// detour is skipped when the list is already showing.
		if (Emu.type() != 33) {
			Emu.go(22, 32);
			Emu.go(63, 33);
		}
	}

	static String text(int action) throws Exception
	{
		return Emu.item(action).text;
	}

	@Test
	public void a_createSelectAndDeleteProfiles() throws Exception
	{
		Emu.toMainMenu();
		toProfiles();
		Emu.go(113, 34);
		enterName("BOB 2");
		// PLAYER from the first start plus the new one. The new profile becomes current, at index
		// 1.
		Emu.waitFor("the new profile", () -> Profiles.count() == 2 && Emu.type() == 4);
		assertArrayEquals(new String[] {"PLAYER", "BOB 2"}, Profiles.getNames());
		assertEquals(1, Profiles.getCurrent());
		// Kept so that switching can be shown to load a different PlayerStats object, not to reuse
		// this one.
		PlayerStats bob = PlayerStats.instance;
		toProfiles();
		Emu.go(114, 35);      // the first profile: "switch to this profile?"
		Emu.go(141, 4);
		assertEquals(0, Profiles.getCurrent());
		assertTrue(PlayerStats.instance != bob);
		toProfiles();
		Emu.go(120, 35);      // X of the second: "delete this profile?"
		Emu.go(137, 33);
		// Deleting a profile that is not current leaves the current index at 0.
		assertArrayEquals(new String[] {"PLAYER"}, Profiles.getNames());
		assertEquals(0, Profiles.getCurrent());
	}

	@Test
	public void b_duplicateNamesAndASixthProfileAreRefused() throws Exception
	{
		Emu.toMainMenu();
		toProfiles();
		Emu.go(113, 34);
		enterName("PLAYER");
		// Type 36 is the message screen. A name that already exists is refused with siPrflExist.
		Emu.waitFor("the message", () -> Emu.type() == 36);
		assertEquals(Dictionary.get("siPrflExist"), Emu.item(0).text);
		Emu.go(135, 34);
		enterName("P1");
		Emu.waitFor("profile 2", () -> Profiles.count() == 2 && Emu.type() == 4);
		// With P1 there are two profiles, and P2 to P4 bring the count to the limit of five.
		Profiles.create("P2");
		Profiles.create("P3");
		Profiles.create("P4");
		Profiles.create("P5");    // a sixth: refused
		assertEquals(5, Profiles.count());
		toProfiles();
		// Adding to a full list shows siPrflOvrg instead of the name entry.
		Emu.go(113, 36);
		assertEquals(Dictionary.get("siPrflOvrg"), Emu.item(0).text);
		assertEquals(5, Profiles.count());
		Emu.go(135, 33);
		Emu.go(112, 32);
		Emu.go(26, 4);
	}

	@Test
	public void c_aSavedProfileIsReadBackAfterARestart() throws Exception
	{
		Emu.toMainMenu();
		PlayerStats p = PlayerStats.instance;
		p.chapter = 1;
		p.level = 3;
		p.funds = 4321;
		p.levelScores[5] = 2500;
		p.levelPlayCounts[5] = 7;
		p.counts[2] = 9;
		p.itemCounts[17] = 2;
		p.survivalBests[1] = 777;
		p.totalKills = 55;
		// awardItem saves the profile itself; the explicit save below also stores Options.enabled.
		p.awardItem(12);          // saves
		Options.enabled = true;
		p.save();
		int current = Profiles.getCurrent();
		// Cleared so that the last assertion can only pass if the load restored it.
		Options.enabled = false;
		// Nulled so that the load has to build a fresh PlayerStats.
		PlayerStats.instance = null;
		DataStore.load();         // as Main.run at start-up
		PlayerStats q = PlayerStats.instance;
		assertTrue(q != p);
		assertEquals(current, Profiles.getCurrent());
		assertEquals(1, q.chapter);
		assertEquals(3, q.level);
		assertEquals(4321, q.funds);
		assertEquals(2500, q.levelScores[5]);
		assertEquals(7, q.levelPlayCounts[5]);
		assertEquals(9, q.counts[2]);
		assertEquals(2, q.itemCounts[17]);
		assertEquals(777, q.survivalBests[1]);
		assertEquals(55, q.totalKills);
		assertTrue(q.hasAchievement(12));
		assertFalse(q.hasAchievement(13));
		assertTrue(Options.enabled);
	}

	@Test
	public void d_settingsSwitchesAndTheKeptVibration() throws Exception
	{
		Emu.toMainMenu();
		// The vibration switch takes effect only when this is set.
		MenuScreen.vibraEnabled = true;       // the VIBRA property
		Emu.go(22, 32);
		Emu.tapAction(64);
		Emu.waitFor("sound off", () -> !Settings.soundOn && !Settings.musicOn);
		Emu.tapAction(65);
		Emu.waitFor("sound on", () -> Settings.soundOn && Settings.musicOn);
		Emu.tapAction(67);
		Emu.waitFor("vibration on", () -> Settings.vibraOn && MenuScreen.vibraActive);
		Framework.save();
		// Cleared so that the assertion below proves Framework.load restored it.
		Settings.vibraOn = false;
		Framework.load();         // as Main.run at start-up
		assertTrue(Settings.vibraOn);
		assertTrue(MenuScreen.vibraActive);
		Emu.go(26, 4);
	}

	@Test
	public void e_resetEmptiesTheProfileAndSavesIt() throws Exception
	{
		Emu.toMainMenu();
		PlayerStats.instance.chapter = 2;
		PlayerStats.instance.funds = 9999;
		PlayerStats.instance.levelScores[0] = 3000;
		Emu.go(22, 32);
		Emu.go(68, 35);
		Emu.go(130, 4);
		assertEquals(0, PlayerStats.instance.chapter);
		// 1500 is the starting money of an empty profile, the same amount the shop opens with.
		assertEquals(1500, PlayerStats.instance.funds);
		PlayerStats.instance = null;
		// Reading back proves that Reset saved the emptied profile.
		DataStore.load();
		assertEquals(0, PlayerStats.instance.chapter);
		assertEquals(1500, PlayerStats.instance.funds);
		assertEquals(0, PlayerStats.instance.levelScores[0]);
	}
}
