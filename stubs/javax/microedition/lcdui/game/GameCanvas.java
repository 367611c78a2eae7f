// Stand-in for the J2ME-on-Android bridge (not the maker's code): a canvas with an off-screen image
// of the canvas size that InlogicMidletActivity picked; repaint paints it at once on the calling
// thread and asks the activity's view to show it.
package javax.microedition.lcdui.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.lcdui.Graphics;

import inlogic.android.app.InlogicMidletActivity;

public abstract class GameCanvas {
    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;

    private final Bitmap buffer;
    private final Graphics graphics;

    protected GameCanvas(boolean suppressKeyEvents) {
        buffer = Bitmap.createBitmap(InlogicMidletActivity.canvasWidth, InlogicMidletActivity.canvasHeight,
                Bitmap.Config.ARGB_8888);
        graphics = new Graphics(new Canvas(buffer));
    }

    public void setFullScreenMode(boolean mode) {
    }

    /** D-pad codes -1 to -5 and the digits 2, 8, 4, 6, 5; any other code has no action. */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case -1: case '2': return UP;
            case -2: case '8': return DOWN;
            case -3: case '4': return LEFT;
            case -4: case '6': return RIGHT;
            case -5: case '5': return FIRE;
            default: return 0;
        }
    }

    public void repaint() {
        synchronized (buffer) {
            graphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
            paint(graphics);
        }
        InlogicMidletActivity.invalidateView();
    }

    /** The off-screen image, for the activity's view. */
    public Bitmap getBuffer() {
        return buffer;
    }

    public void paint(Graphics g) {
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }
}
