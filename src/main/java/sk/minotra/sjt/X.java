/*
 * Acts as the MIDlet entry point: the constructor stores the instance in singleton and registers
 * supported screen resolutions, plus replacements mapping larger screens onto smaller layouts.
 * startApp creates and starts the canvas only on the first start, then notifies it on every start;
 * pauseApp hides it, and quitApp stops sound and ends the MIDlet through singleton.
 */
package sk.minotra.sjt;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet of the application. Registers the supported screen resolutions
 * and drives the main canvas.
 *
 * */
public class X extends MIDlet{
    public static X singleton = null;
    public static MainCanvas mainCanvas = null;

    public X(){ // register supported and replacement resolutions
        singleton = this;

        InlogicMidletActivity.addSupportedResolution(240,320);
        InlogicMidletActivity.addSupportedResolution(240,400);
        InlogicMidletActivity.addSupportedResolution(320,480);
        InlogicMidletActivity.addSupportedResolution(360,640);
        InlogicMidletActivity.addSupportedResolution(480,800);
        InlogicMidletActivity.addSupportedResolution(540,960);
        InlogicMidletActivity.addSupportedResolution(600,1024);
        InlogicMidletActivity.addSupportedResolution(640,1024);

        InlogicMidletActivity.addReplacementResolution(720,1280,540,960);
        InlogicMidletActivity.addReplacementResolution(800,1280,640,1024);
    }

    @Override
    protected void startApp() throws MIDletStateChangeException {
        // The null check makes a resume after pause reuse the existing canvas instead of starting
        // a new game.
        if(mainCanvas==null) {
            mainCanvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(mainCanvas);
 	        mainCanvas.startGame();
        }
        mainCanvas.showNotify();
	}

    @Override
    protected void pauseApp() {
        // Relies on startApp having already created mainCanvas.
        mainCanvas.hideNotify();
    }

    @Override
    public void destroyApp(boolean b) {
    }

    public void requestLink(String str) {
        try {
            // Any failure here is swallowed, so callers get no sign that the request did not open.
            platformRequest(str);
        } catch (Exception e) {
        }
    }

    /**
     * Uses singleton, so the constructor must have run first.
     */
    public static void quitApp() {
        MainCanvas.soundManager.Stop();

        X.singleton.destroyApp(true);
        X.singleton.notifyDestroyed();
    }
}
