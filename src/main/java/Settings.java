/**
 * Sound, music and vibration switches of the settings menu; SoundManager honours them.
 */
public final class Settings {
	/**
	 * These are the defaults until the settings menu changes them.
	 */
	static boolean soundOn = true;
	static boolean musicOn = true;
	static boolean vibraOn = false;
}
