/**
 * The global option kept in the profile record (PlayerStats writes and reads it).
 */
public final class Options {
	/**
	 * Off by default; PlayerStats writes it to and reads it from the profile record.
	 */
	static boolean enabled = false;
}
