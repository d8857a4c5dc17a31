import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void firstStartGoesThroughLanguageSoundAndNameToTheMainMenu() throws Exception
	{
		Emu.start();
		Emu.waitFor("the language menu", () -> Emu.type() == 50);
		Emu.go(226, 3);      // English -> sound prompt
		Emu.go(16, 34);      // Yes -> name entry
		Emu.tapAction(180);  // A
		Emu.tapAction(170);  // Q
		Emu.go(196, 4);      // OK -> main menu
		assertNotNull(PlayerStats.instance);
		assertEquals(1, Profiles.count());
		assertEquals("PLAYERAQ", Profiles.getNames()[0]);
	}
}
