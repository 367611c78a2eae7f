/*
 * Keeps the first record of one record store in step with a handler. Writing first serializes
 * through the handler's save or setDefault into a byte array, then stores it, adding the record to
 * an empty store and replacing record 1 otherwise; loading hands record 1's bytes back to the
 * handler. Stores opened here are closed in finally, and load, save, create and delete report
 * failures as false.
 */
package sk.minotra.sjt.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One record store holding one record, read and written by its handler.
 */
public class RMSConnect {
	private String name;
	private RMSHandler handler;

	public RMSConnect(String name, RMSHandler handler) {
		this.name = name;
		this.handler = handler;
	}

	public boolean isExist() {
		String[] stores = RecordStore.listRecordStores();
		if (stores != null)
			for (int i = 0; i < stores.length; ++i)
				if (stores[i].equals(name)) return true;
		return false;
	}

	/**
	 * Creates the store with the handler's default record.
	 */
	public boolean create() {
		return write(true);
	}

	public boolean save() {
		return write(false);
	}

	/**
	 * Reads the record through the handler; false when the store or the record can't be read.
	 */
	public boolean load() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			handler.load(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))), name);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(rs);
		}
	}

	public boolean delete() {
		try {
			RecordStore.deleteRecordStore(name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean write(boolean setDefault) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			// Serializing before the open means a handler exception jumps to the catch first, so
			// no store is created or changed.
			if (setDefault) handler.setDefault(dos, name);
			else handler.save(dos, name);
			dos.flush();
			byte[] data = bytes.toByteArray();

			rs = RecordStore.openRecordStore(name, true);
			// The first record added to a store gets id 1, the id that load reads and later writes
			// replace.
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) rs.closeRecordStore();
	}
}
