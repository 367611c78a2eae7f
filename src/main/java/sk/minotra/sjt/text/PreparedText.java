package sk.minotra.sjt.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.sjt.graphics.GFont;
import sk.minotra.sjt.util.Rectangle;

/**
 * Text broken into lines for one width: at each '\n', and between words where a line would grow
 * wider than the width. A single word wider than the width keeps a line of its own.
 */
public class PreparedText {
	private GFont font;
	private Vector lines = new Vector();
	private int textOffsetY;

	public PreparedText(GFont font) {
		this.font = font;
	}

	public void prepareText(String text, int width) {
		lines.removeAllElements();
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			wrapParagraph(end < 0 ? text.substring(start) : text.substring(start, end), width);
			if (end < 0) break;
			start = end + 1;
		}
	}

	private void wrapParagraph(String paragraph, int width) {
		String line = "";
		int start = 0;
		while (start <= paragraph.length()) {
			int end = paragraph.indexOf(' ', start);
			if (end < 0) end = paragraph.length();
			String word = paragraph.substring(start, end);
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(longer) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = longer;
			}
			start = end + 1;
		}
		lines.addElement(line);
	}

	public int getTextHeight() {
		return lines.size() * font.getHeight();
	}

	public int getFontHeight() {
		return font.getHeight();
	}

	public int getTextOffsetY() {
		return textOffsetY;
	}

	/** Keeps the offset at 0 or more: a negative value gives 0, the first line at the top. */
	public void setTextOffsetY(int offsetY) {
		textOffsetY = offsetY < 0 ? 0 : offsetY;
	}

	/**
	 * Draws the lines from rect.y less the offset: left-aligned for anchor 20, centred in rect for
	 * anchor 80.
	 */
	public void drawText(Graphics g, Rectangle rect, int anchor) {
		int y = rect.y - textOffsetY;
		for (int i = 0; i < lines.size(); ++i, y += font.getHeight()) {
			if (y + font.getHeight() < rect.y || y > rect.getBottom()) continue;
			if (anchor == 80)
				font.drawString(g, (String) lines.elementAt(i), rect.getCenterX(), y, 80);
			else
				font.drawString(g, (String) lines.elementAt(i), rect.x, y, 20);
		}
	}
}
