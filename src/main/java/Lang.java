import java.util.Vector;

/**
 * Game texts of the current language (from the translation file Dictionary loads) and the text
 * arrays of the shop, rebuilt by reload() after a language change.
 */
public final class Lang {
	/** Text keys of the level hints, by Game.hintIndex. */
	static final String[] levelHintKeys = { "lh0", "lh1", "lh2", "lh3", "lh4", "lh5", "lh6", "lh7" };

	static String[] weaponNames = new String[15];
	static String[] weaponDescriptions = new String[15];
	static String[] perkNames = new String[24];
	static String[] perkDescriptions = new String[24];

	/** The text of key; the key itself when it is missing. */
	static String get(String key) {
		return Dictionary.get(key);
	}

	/** Splits s at every separator; empty parts are kept, so n separators give n + 1 parts. */
	static String[] split(String s, char separator) {
		// A null s throws. An empty s gives one empty part. For example, "a,,b" with ',' gives
		// "a", "" and "b".
		Vector parts = new Vector();
		int start = 0;
		int index;
		while ((index = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, index));
			start = index + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Rebuilds the shop texts in the current language. */
	static void reload() {
		// The keys run from wln_0 to wln_14 and from pln_0 to pln_23. A missing key leaves the key
		// text itself in the array.
		for (int i = 0; i < weaponNames.length; i++) {
			weaponNames[i] = get("wln_" + i);
			weaponDescriptions[i] = get("wld_" + i);
		}
		for (int i = 0; i < perkNames.length; i++) {
			perkNames[i] = get("pln_" + i);
			perkDescriptions[i] = get("pld_" + i);
		}
	}

	/** Animation of the current language's flag: package 9, one animation per language. */
	static int languageIcon() {
		// Packages are 1024 ids apart, so the language index must stay below 1024. For example,
		// language 2 gives 9216 + 2 = 9218.
		return (9 << 10) + Dictionary.getLanguage();
	}
}
