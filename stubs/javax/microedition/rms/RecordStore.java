// Stand-in for the phone's storage (not the maker's code): a record store kept as one file in the
// app's private files directory (rms/<name>), records numbered from 1.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import inlogic.android.app.InlogicMidletActivity;

/**
 * Keeps records in memory and rewrites the whole file, as a count then each length and its bytes,
 * after every add or set.
 */
public class RecordStore {
    private final File file;
    private final Vector<byte[]> records = new Vector<byte[]>();

    private RecordStore(File file) {
        this.file = file;
    }

    private static File dir() {
        File dir = new File(InlogicMidletActivity.instance.getFilesDir(), "rms");
        dir.mkdirs();
        return dir;
    }

    public static String[] listRecordStores() {
        String[] names = dir().list();
        return names == null || names.length == 0 ? null : names;
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
        RecordStore store = new RecordStore(new File(dir(), name));
        if (!store.file.exists()) {
            if (!createIfNecessary) throw new RecordStoreException("no record store " + name);
            store.write();
            return store;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(store.file))) {
            for (int n = in.readInt(); n > 0; n--) {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                store.records.addElement(record);
            }
        } catch (IOException e) {
            throw new RecordStoreException("unreadable record store " + name);
        }
        return store;
    }

    public static void deleteRecordStore(String name) throws RecordStoreException {
        if (!new File(dir(), name).delete()) throw new RecordStoreException("no record store " + name);
    }

    public int getNumRecords() {
        return records.size();
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        // An empty record gives an empty array here, where MIDP returns null.
        return record(recordId).clone();
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        records.addElement(copy(data, offset, numBytes));
        write();
        return records.size();
    }

    public void setRecord(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
        record(recordId);
        records.setElementAt(copy(data, offset, numBytes), recordId - 1);
        write();
    }

    /**
     * Does nothing here, so the store stays usable; in MIDP later calls would throw
     * RecordStoreNotOpenException.
     */
    public void closeRecordStore() {
    }

    private byte[] record(int recordId) throws RecordStoreException {
        if (recordId < 1 || recordId > records.size()) throw new RecordStoreException("no record " + recordId);
        return records.elementAt(recordId - 1);
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        byte[] record = new byte[numBytes];
        System.arraycopy(data, offset, record, 0, numBytes);
        return record;
    }

    private void write() throws RecordStoreException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(records.size());
            for (byte[] record : records) {
                out.writeInt(record.length);
                out.write(record);
            }
        } catch (IOException e) {
            throw new RecordStoreException("cannot write " + file);
        }
    }
}
