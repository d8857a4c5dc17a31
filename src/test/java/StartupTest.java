import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One emulator run: the first start, then the main menu's items, and Exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest
{
	@Test
	public void t1FirstStartGoesThroughLanguageSoundAndNameToTheMainMenu() throws Exception
	{
		// Must be set before MicroEmulator looks for a sound device; otherwise no mixer is
		// offered.
		TestMixer.on = true;
		Emu.toNameEntry();   // English -> sound prompt, Yes -> name entry
		// The menu music is the single looping clip.
		Emu.waitFor("the menu music", () -> TestMixer.playing() == 1);
		Emu.tapAction(180);  // A
		Emu.tapAction(170);  // Q
		Emu.go(196, 4);      // OK -> main menu
		assertNotNull(PlayerStats.instance);
		assertEquals(1, Profiles.count());
		// The field starts as PLAYER, and the typed A and Q are appended to it.
		assertEquals("PLAYERAQ", Profiles.getNames()[0]);
	}

	@Test
	public void t2EachMainMenuItemOpensItsScreenAndBackReturns() throws Exception
	{
		// Online shows when the online server answers: the main menu built after Game's Back has it
		Dictionary.setProperty(Online.URL_PROPERTY, "http://localhost:" + OnlineServer.start(0).getPort() + "/bomber");
		// Pairs of the menu action and the screen type it opens.
		int[][] items = { { 18, 5 }, { 19, 11 }, { 29, 8 }, { 21, 17 }, { 22, 32 }, { 23, 15 }, { 225, 50 }, { 25, 35 } };
		for (int[] item : items) {
			Emu.go(item[0], item[1]);
			// Screen 50 closes with 135 and the Exit question (35) with 129 (No); all others close
			// with 26.
			Emu.go(item[1] == 50 ? 135 : item[1] == 35 ? 129 : 26, 4);
		}
	}

	@Test
	public void t3HelpShowsItsTopicsAndAbout() throws Exception
	{
		Emu.go(29, 8);
		for (int topic = 0; topic < 3; topic++) {
			Emu.go(82 + topic, 8);
			// Each topic shows its title, its text and Back. Its title must not repeat the word
			// Help.
			assertEquals(Lang.get("shmHelp" + topic) + "|" + Lang.get("stHelp" + topic) + "|Back|", shown());
			assertFalse(shown(), shown().contains("Help"));
			Emu.go(85, 8);
		}
		Emu.go(30, 9);       // About: the version and build from the descriptor, not marked as a patched copy
		assertTrue(shown(), shown().startsWith("About|Bomber. Version 1.0 (1)"));
		Emu.go(85, 8);
		Emu.go(26, 4);
	}

	@Test
	public void t4SoundToggleInSettingsSwitchesSoundAndMusic() throws Exception
	{
		assertEquals(1, TestMixer.playing());
		Emu.go(22, 32);
		Emu.tapAction(64);   // Sound on -> off: the music stops and stays off in the main menu
		Emu.waitFor("sound off", () -> !Settings.soundOn && !Settings.musicOn && TestMixer.playing() == 0);
		Emu.go(26, 4);
		Emu.go(22, 32);
		assertEquals(0, TestMixer.playing());
		Emu.tapAction(65);   // Sound off -> on: the music plays again
		Emu.waitFor("sound on", () -> Settings.soundOn && Settings.musicOn && TestMixer.playing() == 1);
		Emu.go(26, 4);
	}

	@Test
	public void t5ExitAsksAndThenQuits() throws Exception
	{
		Emu.go(25, 35);
		// Exit only asks first: the MIDlet is still running here.
		assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() == Main.instance);
		Emu.tapAction(128);  // Yes: notifyDestroyed, MicroEmulator starts its launcher
		Emu.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != Main.instance);
	}

	/** The texts of the current menu's items, each followed by '|'. */
	private static String shown() throws Exception
	{
		StringBuffer texts = new StringBuffer();
		for (Object item : Emu.items())
			texts.append(((MenuItem) item).text).append('|');
		return texts.toString();
	}
}
