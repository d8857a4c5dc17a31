import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the start rests on: properties and texts, the language, string helpers, saved settings. */
public class TextsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start();         // the MIDlet with bomber.jad's properties and its record stores
	}

	@Test
	public void dictionaryTakesSetPropertyThenAppPropertyThenFile()
	{
		try {
			// The precedence is setProperty first, then the application property, then the file.
			Dictionary.load("/texts-test");
			assertEquals("file", Dictionary.get("k"));
			assertEquals("Bomber", Dictionary.get("MIDlet-Name"));
			Dictionary.setProperty("MIDlet-Name", "set");
			Dictionary.setProperty("k", "set");
			assertEquals("set", Dictionary.get("MIDlet-Name"));
			assertEquals("set", Dictionary.get("k"));
			// Setting null removes the override, and the file's value shows again.
			Dictionary.setProperty("k", null);
			assertEquals("file", Dictionary.get("k"));
			assertEquals("dflt", Dictionary.getString("nokey", "dflt"));

			// Language 1 is Russian.
			Dictionary.setLanguage(1);    // a text missing in Russian falls back to English
			assertEquals("файл", Lang.get("k"));
			assertEquals("english", Lang.get("onlyEnglish"));
		} finally {
			Dictionary.setProperty("MIDlet-Name", null);
			// Reloads the game's texts and clears the override, so that the other tests see the
			// normal dictionary.
			Dictionary.load("/trans/translate");
		}
	}

	@Test
	public void dictionaryNumbersAndFlagsFallBackToTheirDefaults()
	{
		assertEquals(7, Dictionary.getInt("nokey", 7));
		Dictionary.setProperty("n", " 12 ");
		// Surrounding spaces are ignored, and a non-number gives the default.
		assertEquals(12, Dictionary.getInt("n", 7));
		Dictionary.setProperty("n", "twelve");
		assertEquals(7, Dictionary.getInt("n", 7));
		assertTrue(Dictionary.getBoolean("nokey", true));
		assertFalse(Dictionary.getBoolean("nokey", false));
		Dictionary.setProperty("n", "TRUE");
		// The check is case-insensitive, and 1 also counts as true.
		assertTrue(Dictionary.getBoolean("n", false));
		Dictionary.setProperty("n", "1");
		assertTrue(Dictionary.getBoolean("n", false));
		Dictionary.setProperty("n", "no");
		assertFalse(Dictionary.getBoolean("n", true));
		Dictionary.setProperty("n", null);
	}

	@Test
	public void langGivesTheKeyForAnUnknownTextAndSplitsKeepingEmptyParts()
	{
		assertEquals("noSuchText", Lang.get("noSuchText"));
		// Empty parts are kept, the trailing one included: "a##b#" gives a, "", b, "".
		assertArrayEquals(new String[] { "a", "", "b", "" }, Lang.split("a##b#", '#'));
		assertArrayEquals(new String[] { "ab" }, Lang.split("ab", '#'));
	}

	@Test
	public void theChosenLanguageIsSavedAndComesBackAfterAReload()
	{
		assertEquals("Back", Lang.get("skBack"));
		Dictionary.setLanguage(1);
		assertEquals("Назад", Lang.get("skBack"));
		Framework.putBoolean("flag", true);
		Framework.save();
		// Clears the settings and switches to English, so that only the saved settings can bring
		// Russian back.
		Framework.settings.clear();
		Dictionary.apply(0);
		assertEquals("Back", Lang.get("skBack"));
		Framework.load();
		assertTrue(Framework.getBoolean("flag", false));
		assertFalse(Framework.getBoolean("otherFlag", false));
		assertEquals("Назад", Lang.get("skBack"));
		// Restores English for the other tests.
		Dictionary.setLanguage(0);
	}

	@Test
	public void heroIncludeLoadsItsFileWithColonKeys()
	{
		ConfigFile file = new ConfigFile();
		file.load("/hero-test/main.txt", 2, true, false);   // #INCLUDE_HERO hero.bin, next to main.txt
		assertEquals("Bob", file.getValues().get("name"));
	}

	@Test
	public void streamUtilReplacesAndRoundTrips()
	{
		// An empty search string leaves the text unchanged.
		assertEquals("a%1%b", StreamUtil.replace("a%1%b", "", "x"));
		assertEquals("axbx", StreamUtil.replace("a%1%b%1%", "%1%", "x"));
		String s = "Name \\u00e9 \u00e9\u20ac\n\\";
		assertEquals(s, StreamUtil.decode(StreamUtil.escape(s, false), false));
		assertEquals(s, StreamUtil.decode(StreamUtil.encode(s, "key"), "key", false));
		// The encoded form must differ from the plain text.
		assertFalse(s.equals(StreamUtil.encode(s, "key")));
	}
}
