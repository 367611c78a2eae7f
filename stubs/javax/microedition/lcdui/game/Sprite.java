// Stand-in for the J2ME-on-Android bridge (not the maker's code): a sprite of equal frames cut from
// one image, row by row.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT90 = 5;

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private int frame;
    private int x;
    private int y;
    private int transform;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    /** The frame's width, or its height when turned a quarter. */
    public int getWidth() {
        return transform >= 4 ? frameHeight : frameWidth;
    }

    public int getHeight() {
        return transform >= 4 ? frameWidth : frameHeight;
    }

    public void paint(Graphics g) {
        int columns = image.getWidth() / frameWidth;
        g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight,
                frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
