// Stand-in for the phone's storage (not the maker's code): the MIDP record store exception.
package javax.microedition.rms;

public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }
}
