package sk.minotra.sjt.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font cut from one strip image: glyph i is the widths[i] wide cell that starts at the sum
 * of the widths before it. A character outside the table advances by defaultWidth, and spacing goes
 * between characters.
 */
public class GFont {
	private Image strip;
	private char[] chars;
	private short[] widths;
	private int[] offsets;
	private int spacing;
	private int defaultWidth;

	public GFont(Image strip, char[] chars, short[] widths, int spacing, int defaultWidth) {
		this.strip = strip;
		this.chars = chars;
		this.widths = widths;
		this.spacing = spacing;
		this.defaultWidth = defaultWidth;

		offsets = new int[widths.length];
		for (int i = 1; i < widths.length; ++i)
			offsets[i] = offsets[i - 1] + widths[i - 1];
	}

	public int getHeight() {
		return strip.getHeight();
	}

	private int indexOf(char c) {
		for (int i = 0; i < chars.length && i < widths.length; ++i)
			if (chars[i] == c) return i;
		return -1;
	}

	private int charWidth(char c) {
		int i = indexOf(c);
		return i < 0 ? defaultWidth : widths[i];
	}

	public int stringWidth(String s) {
		if (s.length() == 0) return 0;
		int width = spacing * (s.length() - 1);
		for (int i = 0; i < s.length(); ++i)
			width += charWidth(s.charAt(i));
		return width;
	}

	/**
	 * Anchors: 20 top-left, 36 bottom-left, 40 bottom-right, 6 left and vertically centred, 80
	 * horizontally centred at the top, 96 centred on the point, 66 horizontally centred with the
	 * bottom at y.
	 */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		int width = stringWidth(s);
		int height = getHeight();

		if ((anchor & Graphics.RIGHT) != 0) x -= width;
		else if ((anchor & Graphics.LEFT) == 0 && (anchor & (Graphics.HCENTER | Graphics.BASELINE)) != 0) x -= width >> 1;

		if ((anchor & Graphics.TOP) != 0) {
		} else if ((anchor & Graphics.BASELINE) != 0 && (anchor & Graphics.BOTTOM) != 0) y -= height >> 1;
		else if ((anchor & Graphics.VCENTER) != 0 && (anchor & Graphics.BASELINE) == 0) y -= height >> 1;
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) y -= height;

		for (int i = 0; i < s.length(); ++i) {
			int c = indexOf(s.charAt(i));
			if (c < 0) {
				x += defaultWidth + spacing;
				continue;
			}
			if (widths[c] > 0)
				g.drawRegion(strip, offsets[c], 0, widths[c], height, 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += widths[c] + spacing;
		}
	}
}
