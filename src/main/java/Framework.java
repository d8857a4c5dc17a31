import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Start-up and shut-down of the application framework: texts and properties, the UI layer, the
 * award count and profile record class, and the settings table kept in one record store record
 * (s32 n, n x {UTF key, UTF value}).
 */
public final class Framework {
	private static final String SETTINGS_STORE = "settings";

	static final Hashtable settings = new Hashtable();

	/** Number of awards (AchievementMenu's table). */
	public static int awardCount;

	/** Class of the profile record; a profile is made by recordClass.newInstance(). */
	public static Class recordClass;

	/** The two ids of this game at the online service. */
	public static int gameId;
	public static int partnerId;

	static void init(int width, int height, String propsFile, boolean unused, int awards, int unused2, int unused3,
			Class record, DialogListener callback) {
		// Texts are loaded first, so the callback and the UI layer can look them up.
		Dictionary.load(propsFile);
		awardCount = awards;
		recordClass = record;
		// ScreenManager takes AppContext.midlet, so AppContext.register must run before init.
		Keys.layer = new ScreenManager(AppContext.midlet);
		Keys.layer.setSize(width, height);
		Keys.screenWidth = width;
		Keys.screenHeight = height;
		if (callback != null) {
			callback.onResult(null);
		}
	}

	static void configure(int game, int partner) {
		gameId = game;
		partnerId = partner;
	}

	/** Reads the settings table and applies the language saved in it. */
	static void load() {
		try {
			DataReader in = StreamUtil.openReader(SETTINGS_STORE);
			// The table holds n pairs, written by save in the same form.
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				String key = in.readUTF();
				settings.put(key, in.readUTF());
			}
		} catch (Exception e) {
			// no settings saved yet
		}
		if (settings.get("lang") != null) {
			// The saved language is applied only when one was stored; otherwise the language stays
			// as it is.
			Dictionary.apply(-1);
		}
		Settings.vibraOn = getBoolean("vibra", Settings.vibraOn);
		MenuScreen.apply();
	}

	static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The vibra flag goes into the table before it is written, so it is saved with the
			// rest.
			putBoolean("vibra", Settings.vibraOn);
			DataOutputStream out = new DataOutputStream(bytes);
			// The table is locked so that the written count matches the pairs enumerated.
			synchronized (settings) {
				out.writeInt(settings.size());
				for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					out.writeUTF(key);
					out.writeUTF((String) settings.get(key));
				}
			}
			out.close();
			StreamUtil.writeFile(SETTINGS_STORE, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static boolean getBoolean(String key, boolean defaultValue) {
		String value = (String) settings.get(key);
		// Only exactly "true" counts as true.
		return value == null ? defaultValue : value.equals("true");
	}

	static void putBoolean(String key, boolean value) {
		settings.put(key, value ? "true" : "false");
	}

	/** True when the game ships a launch screen (/game_launch). */
	static boolean isLaunchEnabled() {
		InputStream in = StreamUtil.openStream("/game_launch");
		StreamUtil.close(in);
		// Closing does not change the local variable, so it still records whether the resource
		// exists.
		return in != null;
	}

	/** The licence check failed: features that need a genuine copy stay off. */
	static boolean isRestricted() {
		return AppInfo.isPatched();
	}

	/** Saves settings and profile, releases the slideshows and ends the MIDlet. */
	static void shutdown() {
		// Settings and profile are saved before notifyDestroyed, which comes last and ends the
		// MIDlet.
		save();
		if (PlayerStats.instance != null) {
			PlayerStats.instance.save();
		}
		SlideshowLoader.releaseAll();
		AppContext.midlet.notifyDestroyed();
	}
}
