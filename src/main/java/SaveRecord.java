import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * Base of the profile record (PlayerStats). A profile is one record store (Profiles names it) with
 * one record: the bytes of writeState, then this class's own part:
 * s32 n + ceil(n/8) bytes of award flags (LSB first), UTF online id ("" = none),
 * s32 m + m x {UTF board, s32 score the online server has accepted}.
 * Purchases go to the billing service (Billing), online calls to the game's server (Online).
 */
public abstract class SaveRecord {
	/** Award flags, Framework.awardCount of them. */
	boolean[] awards = new boolean[Framework.awardCount];
	/** Record store of this profile; null while no profile holds the record. */
	String storeName;
	/** Name of the profile (sent with online scores). */
	String profileName = "";
	/** Identity of this profile at the online server, made on the first online call. */
	String onlineId;
	/** Scores the online server has accepted, by board (Integer). */
	Hashtable sentScores = new Hashtable();
	/** Scores handed to submitScore and not sent yet, by board (Integer). */
	Hashtable pendingScores = new Hashtable();

	/** Makes this record the running one. */
	protected abstract void register();

	/**
	 * The layout must match readState, because readOwn reads straight after it.
	 */
	protected abstract void writeState(GameDataWriter out) throws IOException;

	protected abstract void readState(DataReader in) throws IOException;

	/** Wipes the progress. */
	public abstract void resetState();

	/** A notice the online server sent: title, message, SMS number, SMS text, link. */
	protected abstract void showNotice(String title, String message, String smsNumber, String smsText, String link);

	/** Delivers a paid product (type 0 = a purchase). */
	protected abstract void awardItem(int product, int type);

	/** The score this record holds for a board ("campaign", "survival"). */
	protected int boardScore(String board) {
		// 0 for every board unless a subclass overrides it.
		return 0;
	}

	// ---------------------------------------------------------------- persistence

	/** Writes the record into its profile's store. */
	public void save() {
		// A record that no profile holds is not written.
		if (storeName == null) {
			return;
		}
		try {
			StreamUtil.writeFile(storeName, stateBytes());
		} catch (Exception e) {
			// A failed write is only logged; the caller is not told.
			e.printStackTrace();
		}
	}

	/** Reads the record from a profile's store; a missing or short store keeps the defaults. */
	void load(String store) {
		// Set before reading, so even after a failed read later saves go to this store.
		storeName = store;
		try {
			DataReader in = StreamUtil.openReader(store);
			readState(in);
			// On a short store, everything read before the failure is kept.
			readOwn(in);
		} catch (Exception e) {
			// no record yet
		}
	}

	/** The record's bytes: writeState's, then this class's own part. */
	final byte[] stateBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GameDataWriter out = new GameDataWriter(bytes);
		writeState(out);
		// The count is stored so a record made with a different award count still loads.
		out.writeInt(awards.length);
		// Rounded up: 10 awards take 2 bytes, and award 9 is bit 1 of byte 1.
		byte[] packed = new byte[(awards.length + 7) / 8];
		for (int i = 0; i < awards.length; i++) {
			if (awards[i]) {
				packed[i >> 3] |= 1 << (i & 7);
			}
		}
		out.write(packed);
		// A missing id is written as "" and read back as null.
		out.writeUTF(onlineId == null ? "" : onlineId);
		writeScores(out, sentScores);
		out.close();
		return bytes.toByteArray();
	}

	/** s32 m + m x {UTF board, s32 score} of a table board -> Integer (also the profile index's tables). */
	static void writeScores(DataOutputStream out, Hashtable scores) throws IOException {
		// Hashtable order is unspecified, so readers must not depend on the order of the boards.
		out.writeInt(scores.size());
		for (Enumeration boards = scores.keys(); boards.hasMoreElements();) {
			String board = (String) boards.nextElement();
			out.writeUTF(board);
			// Every value must be an Integer.
			out.writeInt(((Integer) scores.get(board)).intValue());
		}
	}

	static Hashtable readScores(DataInputStream in) throws IOException {
		Hashtable scores = new Hashtable();
		// A count of zero or less reads no entries.
		for (int m = in.readInt(); m > 0; m--) {
			scores.put(in.readUTF(), new Integer(in.readInt()));
		}
		return scores;
	}

	private void readOwn(DataReader in) throws IOException {
		int n = in.readInt();
		byte[] packed = new byte[(n + 7) / 8];
		in.readFully(packed);
		// Stored flags past awards.length are dropped. Awards the store lacks stay false.
		for (int i = 0; i < n && i < awards.length; i++) {
			awards[i] = (packed[i >> 3] >> (i & 7) & 1) == 1;
		}
		String id = in.readUTF();
		onlineId = id.length() == 0 ? null : id;
		sentScores = readScores(in);
	}

	// ---------------------------------------------------------------- awards

	public boolean hasAchievement(int id) {
		// id must be below Framework.awardCount.
		return awards[id];
	}

	/** Marks award id as earned and saves. */
	public void awardItem(int id) {
		// Saved at once, so the award persists even if nothing else saves.
		awards[id] = true;
		save();
	}

	// ---------------------------------------------------------------- billing

	/** The billing service sells this product. */
	public static boolean canPurchase(int product) {
		return Billing.canPurchase(product);
	}

	/** Sends a purchase request; true when it was sent. A paid answer arrives through deliver. */
	public boolean purchase(int product, String label) {
		return Billing.request(product, label);
	}

	public static boolean hasFreeOffer() {
		return Billing.hasFreeOffer();
	}

	public void openOffer(int offer) {
		Billing.openOffer(offer);
	}

	/** A paid product from the billing service: delivered through awardItem(product, 0) and saved. */
	void deliver(int product) {
		// Saved at once, so a paid delivery persists.
		awardItem(product, 0);
		save();
	}

	// ---------------------------------------------------------------- online

	private String onlineId() {
		if (onlineId == null) {
			// Masking the sign bit keeps the id non-negative, so base 36 gives no '-' and at most
			// 13 characters. Saving keeps the same id for later calls.
			onlineId = Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36);
			save();
		}
		return onlineId;
	}

	private Hashtable call(String command, String[] names, String[] values, byte[] body) throws OnlineException {
		// Every call puts the player id and profile name before its own arguments.
		return Online.call(command, Online.prepend("player", "name", names), Online.prepend(onlineId(), profileName, values), body);
	}

	/** Keeps score as this profile's next score for board; fetchRank sends it. */
	public void submitScore(String board, int score) {
		pendingScores.put(board, new Integer(score));
	}

	/** The server holds this profile's current score for board. */
	public boolean isSubmitted(String board) {
		Integer sent = (Integer) sentScores.get(board);
		// True only when the server's copy equals the current score and no newer score is pending.
		return sent != null && sent.intValue() == boardScore(board) && pendingScores.get(board) == null;
	}

	/**
	 * Sends an unsent score for board, then asks the server for this profile's ranks:
	 * [0] its best score there, [1] all-time rank, [2] rank this week, [3] rank today (<= 0 none).
	 */
	public int[] fetchRank(String board) throws OnlineException {
		Integer pending = (Integer) pendingScores.get(board);
		if (!isSubmitted(board)) {
			// A pending score takes precedence over the record's own score.
			int score = pending != null ? pending.intValue() : boardScore(board);
			// If this throws, pending and sent stay unchanged, so the next fetchRank retries.
			call("submit", new String[] {"board", "score"}, new String[] {board, "" + score}, null);
			pendingScores.remove(board);
			sentScores.put(board, new Integer(score));
			save();
		}
		Hashtable answer = call("rank", new String[] {"board"}, new String[] {board}, null);
		return new int[] {Online.getInt(answer, "score"), Online.getInt(answer, "rank1"), Online.getInt(answer, "rank2"),
				Online.getInt(answer, "rank3")};
	}

	/**
	 * Rows of the server's table for board: the first top rows and the above/below rows around this
	 * profile, in the given period (0 all time, 1 this week, 2 today). Row: rank, name, score, "*" for
	 * this profile.
	 */
	public String[][] fetchScores(String board, int period, int top, int above, int below) throws OnlineException {
		Hashtable answer = call("scores", new String[] {"board", "period", "top", "above", "below"},
				new String[] {board, "" + period, "" + top, "" + above, "" + below}, null);
		return Online.getRows(answer);
	}

	/** Sends the earned awards to the server. */
	public void syncAwards() throws OnlineException {
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < awards.length; i++) {
			if (awards[i]) {
				// A comma-separated list of ids: awards 0 and 3 give "0,3".
				ids.append(ids.length() > 0 ? "," : "").append(i);
			}
		}
		try {
			// The ids go as a UTF-8 body; the command has no arguments of its own.
			call("awards", new String[0], new String[0], ids.toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new OnlineException(e.toString());
		}
	}

	/** Opens the server's leaderboards page, or shows the notice the server has for this game. */
	public void openLeaderboards() throws OnlineException {
		Hashtable info = Online.info(true);
		if (info == null) {
			throw new OnlineException("online service unavailable");
		}
		String notice = (String) info.get("notice");
		if (notice != null) {
			// The four extra separators pad a short notice so f[0] to f[4] can all be read.
			String[] f = Lang.split(notice + "||||", '|');
			showNotice(Online.orNull(f[0]), Online.orNull(f[1]), Online.orNull(f[2]), Online.orNull(f[3]),
					Online.orNull(f[4]));
			return;
		}
		Online.launch("leaderboards", new String[] {"player"}, new String[] {onlineId()});
	}

	/** Opens the server's scoreboard page for board (arguments as fetchScores). */
	public void openScoreboard(String board, int period, int top, int above, int below) {
		// onlineId() may create and save a new id before the page opens.
		Online.launch("scoreboard", new String[] {"board", "player", "period", "top", "above", "below"},
				new String[] {board, onlineId(), "" + period, "" + top, "" + above, "" + below});
	}

	public void openExtraContent() {
		Online.launch("extra", new String[0], new String[0]);
	}

	public void openMoreGames() {
		Online.launch("moregames", new String[0], new String[0]);
	}

	/** This profile is known to a reachable online server. */
	public boolean hasOnlineService() {
		// False until some online call has created the id.
		return onlineId != null && Online.isAvailable();
	}

	public boolean hasMoreGames() {
		return Online.link("moregames") != null;
	}
}
