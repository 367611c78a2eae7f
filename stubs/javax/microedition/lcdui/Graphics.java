// Stand-in for the J2ME-on-Android bridge (not the maker's code): MIDP drawing over an
// android.graphics.Canvas. The game passes these anchors: 20 top-left, 36 bottom-left,
// 40 bottom-right, 6 left and vertically centred, 17 horizontally centred at the top,
// 3 centred on the point, 33 horizontally centred with its bottom at y.
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.lcdui.game.Sprite;

public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private Font font = Font.getDefaultFont();
    private int baseSave;
    private final Rect clip = new Rect();
    private final Rect source = new Rect();
    private final Rect target = new Rect();

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        baseSave = canvas.save();
    }

    public void setColor(int rgb) {
        paint.setColor(0xFF000000 | rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /** Outlines a box width + 1 by height + 1 pixels, as MIDP does. */
    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width + 1, y + 1, paint);
        canvas.drawRect(x, y + height, x + width + 1, y + height + 1, paint);
        canvas.drawRect(x, y, x + 1, y + height + 1, paint);
        canvas.drawRect(x + width, y, x + width + 1, y + height + 1, paint);
    }

    /** Replaces the clip. */
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(baseSave);
        baseSave = canvas.save();
        clip.set(x, y, x + width, y + height);
        canvas.clipRect(clip);
    }

    public int getClipWidth() {
        return clip.width();
    }

    public int getClipHeight() {
        return clip.height();
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
    }

    /**
     * Draws a region with no transform or turned a quarter clockwise (TRANS_ROT90). As in MIDP, an
     * anchor with BASELINE is not legal for images.
     */
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
                           int xDest, int yDest, int anchor) {
        if ((anchor & BASELINE) != 0) throw new IllegalArgumentException("anchor " + anchor);
        boolean rotated = transform == Sprite.TRANS_ROT90;
        int w = rotated ? height : width;
        int h = rotated ? width : height;
        int left = xDest - anchorDx(anchor, w);
        int top = yDest - anchorDy(anchor, h);
        canvas.save();
        canvas.translate(left, top);
        if (rotated) {
            canvas.translate(w, 0);
            canvas.rotate(90);
        }
        source.set(xSrc, ySrc, xSrc + width, ySrc + height);
        target.set(0, 0, width, height);
        canvas.drawBitmap(src.bitmap, source, target, null);
        canvas.restore();
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void drawString(String str, int x, int y, int anchor) {
        Paint p = font.paint;
        p.setColor(paint.getColor());
        int left = x - anchorDx(anchor, (int) p.measureText(str));
        int top = y - anchorDy(anchor, font.getHeight());
        canvas.drawText(str, left, top - p.getFontMetricsInt().ascent, p);
    }

    static int anchorDx(int anchor, int width) {
        if ((anchor & RIGHT) != 0) return width;
        if ((anchor & HCENTER) != 0) return width / 2;
        return 0;
    }

    static int anchorDy(int anchor, int height) {
        if ((anchor & BOTTOM) != 0) return height;
        if ((anchor & VCENTER) != 0) return height / 2;
        return 0;
    }
}
