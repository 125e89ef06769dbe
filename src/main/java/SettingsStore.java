/*
 * Turns a string array into one RMS record and back. save writes the count and then each string
 * with writeUTF, and load reads the count to size the array and then reads the strings. Both work
 * on record 1 of the named store and close it before returning.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps a string array as the first record of the record store that the constructor names. The
 * strings are written in order, so the array comes back as it was saved.
 */
public final class SettingsStore {
	private String storeName;

	public SettingsStore(String name) {
		storeName = name;
	}

	/**
	 * Replaces the array saved before. A failure is swallowed, so quitting is never stopped.
	 */
	public final void save(String[] values) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The count goes first, so load can size its array before it reads any string.
			out.writeInt(values.length);
			for (int n=0; n<values.length; n++) out.writeUTF(values[n]);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			try {
				// A new store gives its first record the id 1, which later saves overwrite and
				// load reads.
				if (rs.getNumRecords()==0) rs.addRecord(data, 0, data.length);
				else rs.setRecord(1, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Gives back the array saved last, or null when nothing was saved yet.
	 */
	public final String[] load() throws RecordStoreException, IOException {
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
		} catch (RecordStoreNotFoundException ex) {
			return null;
		}
		try {
			// A store that exists but holds no record gets here and throws from getRecord(1); only
			// a missing store gives null.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			String[] values = new String[in.readInt()];
			for (int n=0; n<values.length; n++) values[n] = in.readUTF();
			return values;
		} finally {
			rs.closeRecordStore();
		}
	}
}
