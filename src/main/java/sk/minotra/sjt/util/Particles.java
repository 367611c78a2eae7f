package sk.minotra.sjt.util;

import javax.microedition.lcdui.Graphics;

/**
 * Pool of up to MAX_COUNT small coloured particles kept in parallel arrays indexed by slot, in the
 * pattern of BonusTime; a life of -9999999 marks a free slot. Positions are 8.8 fixed point.
 */
public class Particles {

	static final int MAX_COUNT = 40;
	private static int[] posX = new int[MAX_COUNT];
	private static int[] posY = new int[MAX_COUNT];
	private static int[] velX = new int[MAX_COUNT];
	private static int[] velY = new int[MAX_COUNT];
	private static int[] life = new int[MAX_COUNT];
	private static int[] color = new int[MAX_COUNT];

	public static void reset() {
		ArrayInt.resetArray(life);
	}

	/**
	 * Moves every live particle and frees those whose life has run out.
	 */
	public static void update() {
		for (int i = 0; i < MAX_COUNT; ++i) {
			if (life[i] == ArrayInt.FREE) continue;

			if (life[i] <= 0) {
				life[i] = ArrayInt.FREE;
				continue;
			}
			posX[i] += velX[i];
			posY[i] += velY[i];
			--life[i];
		}
	}

	public static void paint(Graphics g) {
		for (int i = 0; i < MAX_COUNT; ++i) {
			if (life[i] == ArrayInt.FREE) continue;

			g.setColor(color[i]);
			g.fillRect((posX[i] >> 8) - 1, (posY[i] >> 8) - 1, 2, 2);
		}
	}
}
