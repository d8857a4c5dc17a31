import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Up to 5 named profiles. The index is record 1 of store "profiles":
 * s32 current (-1 none), s32 next id, s32 n, n x {UTF name, s32 id, s32 k, k x {UTF board, s32 score}};
 * the scores feed the local score tables. Profile id i keeps its record in store "profile" + i
 * (SaveRecord). A profile's record is made by Framework.recordClass.newInstance().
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
	/** The record of the current profile. */
	private static SaveRecord active;

	/** Reads the index; a missing or unreadable index means no profiles. */
	static void loadIndex() {
		names = new Vector();
		ids = new Vector();
		scores = new Vector();
		current = -1;
		nextId = 1;
		active = null;
		byte[][] records = DataStore.read(INDEX);
		if (records == null || records.length == 0) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(records[0]));
			int selected = in.readInt();
			nextId = in.readInt();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				String name = in.readUTF();
				int id = in.readInt();
				Hashtable table = new Hashtable();
				int k = in.readInt();
				for (int j = 0; j < k; j++) {
					String board = in.readUTF();
					table.put(board, new Integer(in.readInt()));
				}
				names.addElement(name);
				ids.addElement(new Integer(id));
				scores.addElement(table);
			}
			current = selected < n ? selected : -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
				Hashtable table = (Hashtable) scores.elementAt(i);
				out.writeInt(table.size());
				for (Enumeration boards = table.keys(); boards.hasMoreElements();) {
					String board = (String) boards.nextElement();
					out.writeUTF(board);
					out.writeInt(((Integer) table.get(board)).intValue());
				}
			}
			out.close();
			DataStore.write(INDEX, new byte[][] {bytes.toByteArray()});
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
		if (names.size() >= MAX || exists(name)) {
			return;
		}
		if (active != null) {
			active.save();
		}
		SaveRecord record = newRecord();
		int id = nextId++;
		names.addElement(name);
		ids.addElement(new Integer(id));
		scores.addElement(new Hashtable());
		current = names.size() - 1;
		record.storeName = PREFIX + id;
		record.profileName = name;
		record.register();
		active = record;
		record.save();
	}

	/** Saves the current profile, then loads profile index from its store and makes it the running one. */
	public static void select(int index) {
		if (active != null) {
			active.save();
		}
		SaveRecord record = newRecord();
		record.load(PREFIX + ids.elementAt(index));
		record.profileName = (String) names.elementAt(index);
		current = index;
		record.register();
		active = record;
		saveIndex();
	}

	/** Deletes a profile and its store; deleting the current one selects the first that remains. */
	public static void delete(int index) {
		DataStore.delete(PREFIX + ids.elementAt(index));
		names.removeElementAt(index);
		ids.removeElementAt(index);
		scores.removeElementAt(index);
		if (index < current) {
			current--;
		} else if (index == current) {
			active = null;
			current = -1;
			if (names.size() > 0) {
				select(0);
				return;
			}
			PlayerStats.instance = null;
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
			values[i] = i == current && active != null ? active.boardScore(board) : value == null ? 0 : value.intValue();
			order[i] = i;
		}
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

	/** A record was saved: keep its board scores in the index (and the index itself) for the local tables. */
	static void saved(SaveRecord record) {
		if (record != active || current < 0) {
			return;
		}
		Hashtable table = (Hashtable) scores.elementAt(current);
		table.put("campaign", new Integer(record.boardScore("campaign")));
		table.put("survival", new Integer(record.boardScore("survival")));
		saveIndex();
	}

	private static SaveRecord newRecord() {
		try {
			return (SaveRecord) Framework.recordClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("profile record class: " + e);
		}
	}
}
