import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Up to 5 named profiles. The index is record 1 of store "profiles":
 * s32 current (-1 none), s32 next id, s32 n, n x {UTF name, s32 id, s32 k, k x {UTF board, s32 score}};
 * the scores feed the local score tables (the running profile's are kept there when another is
 * selected). Profile id i keeps its record in store "profile" + i (SaveRecord). A profile's record
 * is made by Framework.recordClass.newInstance(); the running one is PlayerStats.instance.
 */
public final class Profiles {
	static final int MAX = 5;
	private static final String INDEX = "profiles";
	private static final String PREFIX = "profile";

	private static Vector names = new Vector();
	private static Vector ids = new Vector();
	/** Per profile a Hashtable board -> Integer score. */
	private static Vector scores = new Vector();
	private static int current = -1;
	private static int nextId = 1;

	/** Reads the index; a missing or unreadable index means no profiles. */
	static void loadIndex() {
		names = new Vector();
		ids = new Vector();
		scores = new Vector();
		current = -1;
		nextId = 1;
		// A failure partway keeps the entries read so far and leaves no profile selected.
		try {
			DataReader in = StreamUtil.openReader(INDEX);
			int selected = in.readInt();
			nextId = in.readInt();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				String name = in.readUTF();
				int id = in.readInt();
				// All reads for an entry finish before any add, so the three vectors always stay
				// the same length.
				scores.addElement(SaveRecord.readScores(in));
				names.addElement(name);
				ids.addElement(new Integer(id));
			}
			// A selected index at or past the profile count falls back to no selection.
			current = selected < n ? selected : -1;
		} catch (Exception e) {
			// no index yet, or an unreadable one
		}
	}

	/**
	 * Writes the layout given in the class comment. A failed write is only logged.
	 */
	private static void saveIndex() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(current);
			out.writeInt(nextId);
			out.writeInt(names.size());
			for (int i = 0; i < names.size(); i++) {
				out.writeUTF((String) names.elementAt(i));
				out.writeInt(((Integer) ids.elementAt(i)).intValue());
				SaveRecord.writeScores(out, (Hashtable) scores.elementAt(i));
			}
			out.close();
			StreamUtil.writeFile(INDEX, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] getNames() {
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/** Index of the selected profile, -1 when there is none. */
	public static int getCurrent() {
		return current;
	}

	public static int count() {
		return names.size();
	}

	public static boolean exists(String name) {
		return names.indexOf(name) >= 0;
	}

	/** Makes a new profile with a fresh record and selects it; refused when 5 exist or the name does. */
	public static void create(String name) {
		// Names are compared with equals, so case matters.
		if (names.size() >= MAX || exists(name)) {
			return;
		}
		// The running profile is saved and its scores kept while current still points at it.
		saveRunning();
		SaveRecord record = newRecord();
		// Ids only ever grow, so a deleted profile's store name is never given out again.
		int id = nextId++;
		names.addElement(name);
		ids.addElement(new Integer(id));
		scores.addElement(new Hashtable());
		current = names.size() - 1;
		record.storeName = PREFIX + id;
		record.profileName = name;
		// Makes the new record the running one.
		record.register();
		record.save();
		saveIndex();
	}

	/** Saves the current profile, then loads profile index from its store and makes it the running one. */
	public static void select(int index) {
		// Must run before current changes, or the old scores would go into the new profile's
		// table.
		saveRunning();
		SaveRecord record = newRecord();
		// The store name is the prefix plus the id: id 3 gives "profile3".
		record.load(PREFIX + ids.elementAt(index));
		record.profileName = (String) names.elementAt(index);
		current = index;
		record.register();
		saveIndex();
	}

	/** Deletes a profile and its store; deleting the current one selects the first that remains. */
	public static void delete(int index) {
		// The id is needed for the store name, so this must happen before the entries are removed.
		StreamUtil.deleteFile(PREFIX + ids.elementAt(index));
		names.removeElementAt(index);
		ids.removeElementAt(index);
		scores.removeElementAt(index);
		// Entries after the removed one shift down by one, so current moves with its profile.
		if (index < current) {
			current--;
		} else if (index == current) {
			// Clearing the running record stops select from saving the deleted profile's record
			// again.
			PlayerStats.instance = null;
			current = -1;
			if (names.size() > 0) {
				// select writes the index itself.
				select(0);
				return;
			}
		}
		saveIndex();
	}

	/**
	 * Local score table of a board over all profiles, best first. Row: rank, name, score, and "*"
	 * for the current profile when markCurrent.
	 */
	public static String[][] loadScores(String board, boolean markCurrent) {
		int n = names.size();
		int[] values = new int[n];
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			Integer value = (Integer) ((Hashtable) scores.elementAt(i)).get(board);
			// The running profile uses its live score, because its table copy is only refreshed by
			// saveRunning.
			values[i] = i == current && PlayerStats.instance != null ? PlayerStats.instance.boardScore(board)
					: value == null ? 0 : value.intValue();
			order[i] = i;
		}
		// Insertion sort on order, best first. The strict > keeps equal scores in profile order.
		for (int i = 1; i < n; i++) {
			for (int j = i; j > 0 && values[order[j]] > values[order[j - 1]]; j--) {
				int t = order[j];
				order[j] = order[j - 1];
				order[j - 1] = t;
			}
		}
		String[][] rows = new String[n][];
		for (int i = 0; i < n; i++) {
			int p = order[i];
			rows[i] = new String[] {(i + 1) + ".", (String) names.elementAt(p), "" + values[p],
					markCurrent && p == current ? "*" : ""};
		}
		return rows;
	}

	/** Saves the running profile and keeps its board scores for the local tables (the caller writes the index). */
	private static void saveRunning() {
		SaveRecord record = PlayerStats.instance;
		if (record != null && current >= 0) {
			record.save();
			Hashtable table = (Hashtable) scores.elementAt(current);
			// Only the campaign and survival boards are copied into the local tables.
			table.put("campaign", new Integer(record.boardScore("campaign")));
			table.put("survival", new Integer(record.boardScore("survival")));
		}
	}

	private static SaveRecord newRecord() {
		try {
			// The class needs a public no-argument constructor. A failure becomes an unchecked
			// exception.
			return (SaveRecord) Framework.recordClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("profile record class: " + e);
		}
	}
}
