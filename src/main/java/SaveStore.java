/*
 * Persists byte records per save slot in the MIDP record store, one store per slot, named deer4
 * plus an underscore and the slot number. Each operation opens its store, acts, then closes it
 * through closeStore, which ignores null. A missing store is treated as empty and is not logged.
 * Other failures go to logStoreError, whose body is empty, so callers see them only as false or
 * null results.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStore {
	private static int[] recordIds = new int[5];

	private static String storeName(int slot) {
		return new StringBuffer().append(String.valueOf("deer4")).append("_").append(String.valueOf(slot)).toString();
	}

	public static void deleteData(int slot) {
		try {
			RecordStore.deleteRecordStore(storeName(slot));
		} catch (Exception e) {
			if (!(e instanceof RecordStoreNotFoundException)) {
				logStoreError(e, "deleteRecordStore", slot, -1);
			}
		}
	}

	public static boolean hasData(int slot) {
		int numRecords = 0;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName(slot), false);
			numRecords = store.getNumRecords();
		} catch (Exception e) {
			if (!(e instanceof RecordStoreNotFoundException)) {
				logStoreError(e, "hasSavedData", slot, -1);
			}
		}
		closeStore(store);
		return numRecords != 0;
	}

	public static byte[] loadRecord(int slot, int recordIndex) {
		RecordStore store = null;
		byte[] result = null;
		try {
			store = RecordStore.openRecordStore(storeName(slot), false);
			result = store.getRecord(recordIndex);
		} catch (Exception e) {
			if (!(e instanceof RecordStoreNotFoundException)) {
				logStoreError(e, "getData", slot, recordIndex);
			}
		}
		closeStore(store);
		return result;
	}

	/**
	 * Opens the store, creating it if opening fails, then overwrites record recordIndex. When that
	 * ID doesn't exist, the data is appended instead and takes the store's next ID, which the
	 * record store numbers from 1, so it may differ from recordIndex.
	 */
	public static boolean saveRecord(int slot, int recordIndex, byte[] data) {
		boolean success = false;
		RecordStore store = null;
		String storeName = storeName(slot);
		try {
			try {
				try {
					store = RecordStore.openRecordStore(storeName, false);
				} catch (Exception openError) {
					closeStore(store);
					store = RecordStore.openRecordStore(storeName, true);
				}
				store.setRecord(recordIndex, data, 0, data.length);
				success = true;
			} catch (InvalidRecordIDException missingRecord) {
				store.addRecord(data, 0, data.length);
				success = true;
			}
		} catch (Exception e) {
			logStoreError(e, "putData", slot, recordIndex);
		}
		closeStore(store);
		return success;
	}

	public static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				logStoreError(e, "closeRMS", 0, 0);
			}
		}
	}

	private static void logStoreError(Exception error, String operation, int slot, int recordIndex) {
	}
}
