/**
 * The profiles' record stores at start: loads the profile index and the last selected profile.
 */
public final class DataStore {

	/** Loads the profile index and the last selected profile; with none, PlayerStats.instance stays null. */
	static void load() {
		Profiles.loadIndex();
		// A negative current index means no profile has been chosen.
		if (Profiles.getCurrent() >= 0) {
			Profiles.select(Profiles.getCurrent());
		}
	}
}
