// Stand-in for the J2ME-on-Android bridge (not the maker's code): the MIDP exception, as the game declares it.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
    public MIDletStateChangeException() {
    }
}
