import javax.microedition.midlet.MIDlet;

/**
 * Keeps the running MIDlet for application properties, platform requests, the UI layer and exit.
 */
public final class AppContext {
	/**
	 * This is null until register runs; AppInfo and Dictionary check for that.
	 */
	static MIDlet midlet;

	static void register(MIDlet m) {
		midlet = m;
	}
}
