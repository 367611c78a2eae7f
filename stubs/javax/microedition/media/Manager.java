// Stand-in for the phone's audio (not the maker's code): creates players that keep their state and
// send no sound out.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public class Manager {
    /** Closes the stream, as nothing plays it; a missing stream gives IllegalArgumentException, as in MIDP. */
    public static Player createPlayer(InputStream stream, String type) throws IOException {
        if (stream == null) throw new IllegalArgumentException("no stream");
        stream.close();
        return new Player();
    }
}
