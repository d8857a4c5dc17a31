/**
 * Version, build and licence state from the MIDlet's own properties (JAD / manifest):
 * MIDlet-Version, BUILD, TRIAL ("true" = trial build). Nothing set at run time changes them.
 */
public final class AppInfo {

	private static String property(String key) {
		return AppContext.midlet == null ? null : AppContext.midlet.getAppProperty(key);
	}

	static String getVersion() {
		String version = property("MIDlet-Version");
		// A missing property gives an empty string, never null.
		return version == null ? "" : version;
	}

	static String getBuild() {
		String build = property("BUILD");
		return build == null ? "" : build;
	}

	/** A trial build: its descriptor says TRIAL: true. */
	static boolean isTrial() {
		String trial = property("TRIAL");
		// Surrounding spaces and letter case are ignored; a missing property means a full build.
		return trial != null && trial.trim().equalsIgnoreCase("true");
	}

	/** A repackaged copy: a running MIDlet whose descriptor lacks its version. */
	static boolean isPatched() {
		// With no MIDlet registered, the copy is never reported as patched.
		return AppContext.midlet != null && property("MIDlet-Version") == null;
	}

	/** Extra content belongs to the full version. */
	static boolean hasExtra() {
		return !isTrial();
	}

	/** Asks the app store for the full version (the billing service answers unpaid). */
	static void buyFull() {
		Billing.requestApp();
	}
}
