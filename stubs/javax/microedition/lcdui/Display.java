// Stand-in for the J2ME-on-Android bridge (not the maker's code): the MIDlet's display, holding the
// canvas that the activity shows.
package javax.microedition.lcdui;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import inlogic.android.app.InlogicMidletActivity;

public class Display {
    private static final Display display = new Display();
    private GameCanvas current;

    public static Display getDisplay(MIDlet midlet) {
        return display;
    }

    public void setCurrent(GameCanvas canvas) {
        current = canvas;
        InlogicMidletActivity.invalidateView();
    }

    public GameCanvas getCurrent() {
        return current;
    }
}
