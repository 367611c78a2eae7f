// Stand-in for the phone's audio (not the maker's code): creates players that keep their state and
// send no sound out.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Manager {
    /** Reads the whole stream; a missing stream gives IllegalArgumentException, as in MIDP. */
    public static Player createPlayer(InputStream stream, String type) throws IOException {
        if (stream == null) throw new IllegalArgumentException("no stream");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = stream.read(chunk)) > 0; ) data.write(chunk, 0, n);
        stream.close();
        return new Player(data.toByteArray(), type);
    }
}
