// Stand-in for the phone's audio (not the maker's code): a player that keeps its state and loop
// count and sends no sound out.
package javax.microedition.media;

public class Player {
    public static final int CLOSED = 0;
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private int state = UNREALIZED;
    private int loopCount = 1;

    Player() {
    }

    public void realize() {
        if (state == CLOSED) throw new IllegalStateException("closed");
        if (state < REALIZED) state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state < PREFETCHED) state = PREFETCHED;
    }

    /** -1 loops without end; 0 is not allowed, as in MIDP. */
    public void setLoopCount(int count) {
        if (count == 0) throw new IllegalArgumentException("loop count 0");
        loopCount = count;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) state = PREFETCHED;
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }
}
