import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Plays the game's sounds with MMAPI, one Player per sound id, made on first use (and again once
 * closed) from the WAV file the resource table names. Ids 0 and 7 are music and need
 * Settings.musicOn, every other id Settings.soundOn. A missing or unplayable file is skipped:
 * nothing here throws.
 */
public final class SoundManager {
	/**
	 * These tables are static, so a new SoundManager replaces them for every caller.
	 */
	private static Player[] players = new Player[0];
	private static String[] files = new String[0];
	private static boolean[] failed = new boolean[0];

	/** type is the SMTYPE property; MMAPI players are the only variant here. */
	public SoundManager(MIDlet midlet, Object unused, String[] resources, int type, boolean unused2) {
		files = resources;
		players = new Player[resources.length];
		failed = new boolean[resources.length];
	}

	public SoundManager(MIDlet midlet, Object unused, String[] resources) {
		this(midlet, unused, resources, 0, false);
	}

	/** SOUND_PRIORITY property: one Player per sound leaves nothing to rank, so it is not used. */
	void setPriority(String priority) {
	}

	private static boolean isMusic(int id) {
		return id == 0 || id == 7;
	}

	private static synchronized Player player(int id) {
		// A failed id stays failed, with no retry until a new SoundManager is made.
		if (id < 0 || id >= players.length || failed[id]) {
			return null;
		}
		// A closed Player is rebuilt from its file.
		if (players[id] == null || players[id].getState() == Player.CLOSED) {
			InputStream in = StreamUtil.openStream(files[id]);
			if (in == null) {
				failed[id] = true;
				return null;
			}
			try {
				// Every file is treated as WAV.
				Player p = Manager.createPlayer(in, "audio/x-wav");
				// Realizing here means a bad file marks the id failed now rather than failing
				// during play.
				p.realize();
				players[id] = p;
			} catch (Throwable t) {
				failed[id] = true;
				// The stream is closed only on failure; on success it stays open for the Player.
				StreamUtil.close(in);
				return null;
			}
		}
		return players[id];
	}

	/** Plays id loopCount times (-1 loops until stopped). */
	void play(int id, int loopCount) {
		// The switches are checked only when a sound starts. Turning one off does not stop a sound
		// already playing.
		if (isMusic(id) ? !Settings.musicOn : !Settings.soundOn) {
			return;
		}
		Player p = player(id);
		if (p == null) {
			return;
		}
		try {
			// A sound already playing restarts from the beginning.
			if (p.getState() == Player.STARTED) {
				p.stop();
			}
			p.setMediaTime(0);
			// MMAPI rejects a loop count of 0, so 0 plays once.
			p.setLoopCount(loopCount == 0 ? 1 : loopCount);
			p.start();
		} catch (Throwable t) {
		}
	}

	void handleEvent(int id, int loopCount) {
		play(id, loopCount);
	}

	boolean isPlaying(int id) {
		// Only checks existing players; never creates one.
		if (id < 0 || id >= players.length) {
			return false;
		}
		Player p = players[id];
		try {
			return p != null && p.getState() == Player.STARTED;
		} catch (Throwable t) {
			return false;
		}
	}

	void stopAll(boolean unused) {
		for (int id = 0; id < players.length; id++) {
			stopSound(id);
		}
	}

	static void stopSound(int id) {
		if (id < 0 || id >= players.length) {
			return;
		}
		Player p = players[id];
		if (p != null) {
			try {
				// Stopping keeps the Player for the next play.
				p.stop();
			} catch (Throwable t) {
			}
		}
	}
}
