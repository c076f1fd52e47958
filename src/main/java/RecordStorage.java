/*
 * Keeps the game's persistent data in one RMS record store, turning Persistable objects into byte
 * records and back through Data streams. open must run first, since every other method except
 * close uses the store it opens. Callers then read, write or clear records by id, and close
 * releases the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
	private RecordStore store;

	/**
	 * Adds lastId - firstId + 1 zero-length records; for a new store with 0 records and lastId 3,
	 * that is four records.
	 */
	private void fillEmptyRecords(int firstId, int lastId) throws RecordStoreException {
		byte[] emptyRecord = new byte[0];
		for (int id = firstId; id <= lastId; id++)
			store.addRecord(emptyRecord, 0, emptyRecord.length);
	}

	public void open() throws RecordStoreException {
		store = RecordStore.openRecordStore("game", true);
		int nRecords = store.getNumRecords();
		// Pads the store so that the low record ids the callers address exist before getRecord or
		// setRecord is used on them.
		if (nRecords < 3) {
			fillEmptyRecords(nRecords, 3);
		}
	}

	public boolean readRecord(int id, Persistable object) throws RecordStoreException, IOException {
		if (object == null)
			return false;
		byte[] record = store.getRecord(id);
		// A zero-length record means nothing was saved, so the object is left untouched and false
		// is returned.
		if (record == null || record.length == 0)
			return false;
		// A record that fails to parse returns false, but load may already have changed some
		// fields of the object before the failure.
		try {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
			object.load(stream);
			stream.close();
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public void clearRecord(int id) throws RecordStoreException {
		byte[] emptyRecord = new byte[0];
		store.setRecord(id, emptyRecord, 0, emptyRecord.length);
	}

	/**
	 * The whole object is serialized into memory first, then replaces the record's contents in one
	 * setRecord call.
	 */
	public boolean writeRecord(int id, Persistable object) throws RecordStoreException, IOException {
		if (object == null) return false;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(byteStream);
		object.save(stream);
		byte[] record = byteStream.toByteArray();
		store.setRecord(id, record, 0, record.length);
		stream.close();
		return true;
	}

	public void close() {
		// Close errors are ignored and store is cleared, so calling close again, or before open,
		// does nothing.
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException ex) {}
			store = null;
		}
	}
}
