/**
 * The session with the game's online server (its id), null while offline. Its key is the key of
 * the encoded strings the library stores write (GameDataWriter) and read back (Keys.stringKey).
 */
public final class Session {
	static Session current;

	private final int id;

	Session(int id) {
		this.id = id;
	}

	String getKey() {
		// The key comes from Keys.stringKey, not from this session's id.
		return Keys.stringKey.get();
	}

	int getId() {
		return id;
	}
}
