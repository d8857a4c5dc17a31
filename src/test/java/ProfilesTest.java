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
	static void toMainMenu() throws Exception
	{
		if (PlayerStats.instance != null)
			return;
		Emu.start();
		Emu.waitFor("the language menu", () -> Emu.type() == 50);
		go(226, 3);
		go(16, 34);
		go(196, 4);
	}

	/** Waits out the ten frames in which a new menu screen ignores taps (MenuScreen.initFrames). */
	static void settle() throws Exception
	{
		java.lang.reflect.Field f = MenuScreen.class.getDeclaredField("initFrames");
		f.setAccessible(true);
		Emu.waitFor("a settled screen", () -> f.getInt(null) == 0);
	}

	static void tap(int action) throws Exception
	{
		settle();
		Emu.tapAction(action);
	}

	static void go(int action, int screenType) throws Exception
	{
		SpriteLayer before = Emu.screen();
		tap(action);
		Emu.waitFor("screen " + screenType + " after " + action, () -> Emu.screen() != before && Emu.type() == screenType);
	}

	/** Clears the name entry field and types the name on the on-screen keyboard, then OK. */
	static void enterName(String name) throws Exception
	{
		for (int i = 0; i < 6; i++)
			tap(198);
		for (int i = 0; i < name.length(); i++)
			tap(name.charAt(i) == ' ' ? 197 : 160 + "1234567890QWERTYUIOPASDFGHJKLZXCVBNM".indexOf(name.charAt(i)));
		tap(196);
	}

	static void toProfiles() throws Exception
	{
		if (Emu.type() != 33) {
			go(22, 32);
			go(63, 33);
		}
	}

	static String text(int action) throws Exception
	{
		return Emu.item(action).text;
	}

	@Test
	public void a_createSelectAndDeleteProfiles() throws Exception
	{
		toMainMenu();
		toProfiles();
		go(113, 34);
		enterName("BOB 2");
		Emu.waitFor("the new profile", () -> Profiles.count() == 2 && Emu.type() == 4);
		assertArrayEquals(new String[] {"PLAYER", "BOB 2"}, Profiles.getNames());
		assertEquals(1, Profiles.getCurrent());
		PlayerStats bob = PlayerStats.instance;
		toProfiles();
		go(114, 35);          // the first profile: "switch to this profile?"
		go(141, 4);
		assertEquals(0, Profiles.getCurrent());
		assertTrue(PlayerStats.instance != bob);
		toProfiles();
		go(120, 35);          // X of the second: "delete this profile?"
		go(137, 33);
		assertArrayEquals(new String[] {"PLAYER"}, Profiles.getNames());
		assertEquals(0, Profiles.getCurrent());
	}

	@Test
	public void b_duplicateNamesAndASixthProfileAreRefused() throws Exception
	{
		toMainMenu();
		toProfiles();
		go(113, 34);
		enterName("PLAYER");
		Emu.waitFor("the message", () -> Emu.type() == 36);
		assertEquals(Dictionary.get("siPrflExist"), Emu.item(0).text);
		go(135, 34);
		enterName("P1");
		Emu.waitFor("profile 2", () -> Profiles.count() == 2 && Emu.type() == 4);
		Profiles.create("P2");
		Profiles.create("P3");
		Profiles.create("P4");
		Profiles.create("P5");    // a sixth: refused
		assertEquals(5, Profiles.count());
		toProfiles();
		go(113, 36);
		assertEquals(Dictionary.get("siPrflOvrg"), Emu.item(0).text);
		assertEquals(5, Profiles.count());
		go(135, 33);
		go(112, 32);
		go(26, 4);
	}

	@Test
	public void c_aSavedProfileIsReadBackAfterARestart() throws Exception
	{
		toMainMenu();
		PlayerStats p = PlayerStats.instance;
		p.chapter = 1;
		p.level = 3;
		p.funds = 4321;
		p.slotValues[5] = 2500;
		p.slotCounts[5] = 7;
		p.counts[2] = 9;
		p.itemCounts[17] = 2;
		p.medals[1] = 777;
		p.totalKills = 55;
		p.awardItem(12);          // saves
		Options.enabled = true;
		p.save();
		int current = Profiles.getCurrent();
		Options.enabled = false;
		PlayerStats.instance = null;
		DataStore.load();         // as Main.run at start-up
		PlayerStats q = PlayerStats.instance;
		assertTrue(q != p);
		assertEquals(current, Profiles.getCurrent());
		assertEquals(1, q.chapter);
		assertEquals(3, q.level);
		assertEquals(4321, q.funds);
		assertEquals(2500, q.slotValues[5]);
		assertEquals(7, q.slotCounts[5]);
		assertEquals(9, q.counts[2]);
		assertEquals(2, q.itemCounts[17]);
		assertEquals(777, q.medals[1]);
		assertEquals(55, q.totalKills);
		assertTrue(q.hasAchievement(12));
		assertFalse(q.hasAchievement(13));
		assertTrue(Options.enabled);
	}

	@Test
	public void d_settingsSwitchesAndTheKeptVibration() throws Exception
	{
		toMainMenu();
		MenuScreen.vibraEnabled = true;       // the VIBRA property
		go(22, 32);
		tap(64);
		Emu.waitFor("sound off", () -> !Settings.soundOn && !Settings.musicOn);
		tap(65);
		Emu.waitFor("sound on", () -> Settings.soundOn && Settings.musicOn);
		tap(67);
		Emu.waitFor("vibration on", () -> Settings.vibraOn && MenuScreen.soundEnabled);
		Framework.save();
		Settings.vibraOn = false;
		Framework.load();         // as Main.run at start-up
		assertTrue(Settings.vibraOn);
		assertTrue(MenuScreen.soundEnabled);
		go(26, 4);
	}

	@Test
	public void e_resetEmptiesTheProfileAndSavesIt() throws Exception
	{
		toMainMenu();
		PlayerStats.instance.chapter = 2;
		PlayerStats.instance.funds = 9999;
		PlayerStats.instance.slotValues[0] = 3000;
		go(22, 32);
		go(68, 35);
		go(130, 4);
		assertEquals(0, PlayerStats.instance.chapter);
		assertEquals(1500, PlayerStats.instance.funds);
		PlayerStats.instance = null;
		DataStore.load();
		assertEquals(0, PlayerStats.instance.chapter);
		assertEquals(1500, PlayerStats.instance.funds);
		assertEquals(0, PlayerStats.instance.slotValues[0]);
	}
}
