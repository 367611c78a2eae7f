/*
 * Runs a shared static pool of drifting images in 8.8 fixed point. create claims a slot whose life
 * is FREE, update moves each live slot by its velocity and counts its life down to zero, and paint
 * draws every non-free slot that has an image. reset and getFinishedCount hand the life array to
 * ArrayInt.
 */
package sk.minotra.sjt;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.sjt.util.ArrayInt;

/**
 * Pool of up to MAX_COUNT moving images kept in parallel arrays indexed by slot; a life of
 * ArrayInt.FREE marks a free slot.
 */
public class BonusTime {

	static final int MAX_COUNT = 40;
	private static int[] posX = new int[MAX_COUNT];
	private static int[] posY = new int[MAX_COUNT];
	private static int[] velX = new int[MAX_COUNT];
	private static int[] velY = new int[MAX_COUNT];
	private static int[] life = new int[MAX_COUNT];
	private static Image[] img = new Image[MAX_COUNT];

	public static void reset() {
		ArrayInt.resetArray(life);
	}
	
	public static int create(Image Img, int X, int Y, int VelX, int VelY, int Life) {
		for (int i=0; i<MAX_COUNT; ++i) {
			if (life[i] != ArrayInt.FREE) continue;
			
			// Positions are stored shifted left 8 bits, so X=10 stores 2560, and a VelX of 128
			// moves half a pixel per update.
			posX[i] = X << 8;
			posY[i] = Y << 8;
			velX[i] = VelX;
			velY[i] = VelY;
			life[i] = Life;
			img[i] = Img;
			
			return i;
		}
		
		// Returned when all MAX_COUNT slots are taken.
		return -1;
	}
	
	public static void update() {
		for (int i=0; i<MAX_COUNT; ++i) {
			// A slot whose life reached 0 stops moving but is not FREE, so paint keeps drawing it
			// where it stopped.
			if (life[i] == ArrayInt.FREE || life[i] <= 0) continue;
			
			posX[i] += velX[i];
			posY[i] += velY[i];
			
			--life[i];
		}
	}
	
	public static void paint(Graphics g) {
		for (int i=0; i<MAX_COUNT; ++i) {
			if (life[i] == ArrayInt.FREE || img[i] == null) continue;
			
			g.drawImage(img[i], posX[i] >> 8, posY[i] >> 8, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	public static int getFinishedCount() {
		return ArrayInt.removeValue(life, 0);
	}
}
