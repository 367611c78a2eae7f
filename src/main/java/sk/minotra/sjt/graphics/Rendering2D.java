package sk.minotra.sjt.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.sjt.MainCanvas;
import sk.minotra.sjt.util.Rectangle;

/**
 * Boxes drawn from skin sprites, clipped to their rectangle; the clip is the whole screen again
 * afterwards.
 */
public class Rendering2D {

	/**
	 * Nine-part box from a 3x3 sprite: corners 0, 2, 6, 8, edges 1, 3, 5, 7 and the centre 4
	 * repeated.
	 */
	public static void paintImageFromSkin3HV(Graphics g, Sprite skin, Rectangle rect) {
		int w = skin.getWidth();
		int h = skin.getHeight();
		g.setClip(rect.x, rect.y, rect.width, rect.height);

		for (int y = rect.y; y < rect.getBottom(); y += h) {
			int row = y == rect.y ? 0 : (y + h >= rect.getBottom() ? 2 : 1);
			for (int x = rect.x; x < rect.getRight(); x += w) {
				int column = x == rect.x ? 0 : (x + w >= rect.getRight() ? 2 : 1);
				paintFrame(g, skin, row * 3 + column, column == 2 ? rect.getRight() - w : x, row == 2 ? rect.getBottom() - h : y);
			}
		}
		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
	}

	/**
	 * Bar from a 3x1 sprite: left cap 0, the middle 1 repeated, right cap 2.
	 */
	public static void _paintImageFromSkin3H(Graphics g, Sprite skin, Rectangle rect) {
		int w = skin.getWidth();
		g.setClip(rect.x, rect.y, rect.width, rect.height);

		for (int x = rect.x + w; x < rect.getRight() - w; x += w)
			paintFrame(g, skin, 1, x, rect.y);
		paintFrame(g, skin, 0, rect.x, rect.y);
		paintFrame(g, skin, 2, rect.getRight() - w, rect.y);
		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
	}

	private static void paintFrame(Graphics g, Sprite skin, int frame, int x, int y) {
		skin.setFrame(frame);
		skin.setPosition(x, y);
		skin.paint(g);
	}
}
