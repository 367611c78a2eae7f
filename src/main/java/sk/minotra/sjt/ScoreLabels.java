/*
 * Keeps a fixed pool of up to 40 floating text labels in parallel static arrays indexed by slot, a
 * slot being free when its posX equals ArrayInt.FREE. reset must run first to free the slots and
 * set the font; create fills a free slot, update moves each live label and frees it once its life
 * reaches zero, and paint draws the live ones. Positions are stored shifted left by 8 and shifted
 * back when drawn.
 */
package sk.minotra.sjt;

import javax.microedition.lcdui.Graphics;

import sk.minotra.sjt.graphics.GFont;
import sk.minotra.sjt.util.ArrayInt;

/**
 * Floating score labels drawn over tile positions. Each label moves by its velocity
 * every update until its life runs out.
 */
public class ScoreLabels {
    private final static int MAX_COUNT = 40;

    // marks a free slot in posX
    private final static int UNUSED_VALUE = ArrayInt.FREE;

    // positions are fixed point with 8 fractional bits
    private static int[] posX = new int[MAX_COUNT];
    private static int[] posY = new int[MAX_COUNT];

    private static int[] velX = new int[MAX_COUNT];
    private static int[] velY = new int[MAX_COUNT];
    private static int[] life = new int[MAX_COUNT];
	private static String[] str = new String[MAX_COUNT];

    public static GFont gFont = null;

    public static void reset(GFont f) {
        ArrayInt.resetArray(posX);

        gFont = f;
    }

    /**
     * Searches from the last slot downward and returns the filled index, or -1 when all 40 slots
     * are in use; X=10 is stored as 2560, so a VelX of 128 moves half a pixel per update.
     */
    public static int create(String text,int X, int Y, int VelX, int VelY, int Life) {
        for(int i = posX.length - 1; i >= 0; i--) {
            if(posX[i] == UNUSED_VALUE) {
                posX[i] = X << 8;
                posY[i] = Y << 8;
                velX[i] = VelX;
                velY[i] = VelY;
                life[i] = Life;
                str[i] = text;
                return i;
            }
        }

        return -1;
    }

    public static void update() {
        for(int i = posX.length - 1; i >= 0; i--) {
            if(posX[i] == UNUSED_VALUE) {
                continue;
            }

            // A label created with Life 3 moves on three updates and is freed on the fourth.
            if(life[i] > 0) {
                posX[i] += velX[i];
                posY[i] += velY[i];
                life[i] --;
            } else {
                posX[i] = UNUSED_VALUE;
            }
        }
    }

    public static void paint(Graphics gr) {
        for(int i = posX.length - 1; i >= 0; i--) {
            if(posX[i] == UNUSED_VALUE) {
                continue;
            }

            // Without a font, paint stops at the first live label and draws nothing.
            if(gFont == null) {
                System.out.println("ScoreLabels.paint() gFont is not set!");
                return;
            } else {
                gFont.drawString(gr,str[i],  posX[i] >> 8,  posY[i] >> 8, Graphics.BOTTOM | Graphics.BASELINE);
            }
        }
    }

    public static int getCount() {
        return ArrayInt.getNonNullValuesCount(posX);
    }
    
    public static int getFinishedCount() {
        return ArrayInt.removeValue(life,0);
    }
}
