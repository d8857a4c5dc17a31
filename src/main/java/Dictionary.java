import java.util.Hashtable;

/**
 * Properties and framework texts. A key is looked up in the values set with setProperty, then in
 * the application properties (JAD/manifest), then in the properties/translation file loaded by
 * Framework.init. The file names its languages in two lines, LANGS (codes) and LANGNAMES (menu
 * names), in menu order; the first language's texts have plain keys, every other language's texts
 * the key plus "@" plus its code (for example skBack@ru). A text missing in a language falls back
 * to the first language.
 */
public final class Dictionary {
	/** Keys of the framework texts. */
	static final String invalidInput = "fwInvalidInput";
	static final String okLabel = "skOK";
	static final String digitsError = "fwDigitsError";
	static final String phoneError = "fwPhoneError";
	static final String emailError = "fwEmailError";
	static final String tooShortError = "fwTooShortError";
	static final String tooLongError = "fwTooLongError";
	static final String dotEdgeError = "fwDotEdgeError";
	static final String charsError = "fwCharsError";
	static final String requiredError = "fwRequiredError";

	private static final Hashtable overrides = new Hashtable();
	private static Hashtable table = new Hashtable();
	/**
	 * This stays -1 until load has run.
	 */
	private static int state = -1;
	private static String[] codes = { "" };
	private static String[] names = { "" };
	private static int language = 0;

	/** Loads the properties/translation file (ConfigFile format 2). */
	static void load(String path) {
		ConfigFile file = new ConfigFile();
		file.load(path, 2, true, false);
		table = file.getValues();
		String langs = (String) table.get("LANGS");
		if (langs != null) {
			codes = Lang.split(langs, ',');
			String langNames = (String) table.get("LANGNAMES");
			// Without LANGNAMES, the menu shows the language codes themselves.
			names = langNames == null ? codes : Lang.split(langNames, ',');
		}
		// Loading always returns to the first language; apply picks the saved one later.
		language = 0;
		state = 1;
	}

	/** Below 0 until the file has been loaded. */
	static int getState() {
		return state;
	}

	/** The value of key, or null when no source has it. */
	static String lookup(String key) {
		if (key == null) {
			return null;
		}
		// Values from setProperty win over the descriptor, and the descriptor wins over the file.
		String value = (String) overrides.get(key);
		if (value == null && AppContext.midlet != null) {
			value = AppContext.midlet.getAppProperty(key);
		}
		if (value == null) {
			// Language 0 has no suffixed keys, so only the plain key is looked up.
			if (language > 0 && language < codes.length) {
				value = (String) table.get(key + "@" + codes[language]);
			}
			if (value == null) {
				value = (String) table.get(key);
			}
		}
		return value;
	}

	/** The text of key; the key itself when it is missing. */
	static String get(String key) {
		return getString(key, key);
	}

	static String getString(String key, String defaultValue) {
		String value = lookup(key);
		return value == null ? defaultValue : value;
	}

	static int getInt(String key, int defaultValue) {
		return StreamUtil.parseInt(lookup(key), defaultValue);
	}

	static boolean getBoolean(String key, boolean defaultValue) {
		String value = lookup(key);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		// Only "true" in any case or "1" counts as true; any other text is false.
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	static void setProperty(String key, String value) {
		if (value == null) {
			overrides.remove(key);
		} else {
			overrides.put(key, value);
		}
	}

	static String getProperty(String key) {
		return lookup(key);
	}

	/** Replaces %1% in the text of key with arg. */
	static String format(String key, String arg) {
		// A null arg puts an empty string in place of the marker.
		return StreamUtil.replace(get(key), "%1%", arg == null ? "" : arg);
	}

	static boolean isMultiLanguage() {
		return codes.length > 1;
	}

	static String[] getLanguageNames() {
		return names;
	}

	/** Switches to language index (menu order) and keeps the choice in the framework settings. */
	static void setLanguage(int index) {
		if (index >= 0 && index < codes.length) {
			language = index;
			// The choice is written to the record store at once.
			Framework.settings.put("lang", codes[index]);
			Framework.save();
		}
	}

	static int getLanguage() {
		return language;
	}

	/**
	 * Applies language index; -1 picks the default: the language saved in the framework settings,
	 * else the one of the device locale, else the first.
	 */
	static void apply(int index) {
		if (index < 0) {
			index = 0;
			String code = (String) Framework.settings.get("lang");
			if (code == null) {
				code = System.getProperty("microedition.locale");
			}
			for (int i = 0; code != null && i < codes.length; i++) {
				// The match is on a prefix of the locale in lower case, so "ru-RU" selects the
				// code "ru". Codes in the file must therefore be lower case, and empty codes never
				// match.
				if (codes[i].length() > 0 && code.toLowerCase().startsWith(codes[i])) {
					index = i;
					break;
				}
			}
		}
		// An index out of range keeps the current language, but the texts are still reloaded.
		if (index < codes.length) {
			language = index;
		}
		Lang.reload();
	}
}
