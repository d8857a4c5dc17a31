import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Record stores of the profiles: loading the last profile at start, and whole-store reads and
 * writes (records 1..n of one store).
 */
public final class DataStore {

	/** Loads the profile index and the last selected profile; with none, PlayerStats.instance stays null. */
	static void load() {
		Profiles.loadIndex();
		int current = Profiles.getCurrent();
		if (current >= 0 && current < Profiles.count()) {
			Profiles.select(current);
		}
	}

	/** Records 1..n of a store, or null when the store does not exist or cannot be read. */
	static byte[][] read(String name) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			byte[][] records = new byte[store.getNumRecords()][];
			for (int i = 0; i < records.length; i++) {
				records[i] = store.getRecord(i + 1);
			}
			return records;
		} catch (RecordStoreNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(store);
		}
	}

	/** Writes records 1..n of a store, creating it when needed. */
	static void write(String name, byte[][] records) throws Exception {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			int existing = store.getNumRecords();
			for (int i = 0; i < records.length; i++) {
				byte[] data = records[i] == null ? new byte[0] : records[i];
				if (i < existing) {
					store.setRecord(i + 1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			}
		} finally {
			close(store);
		}
	}

	static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			// already gone
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
