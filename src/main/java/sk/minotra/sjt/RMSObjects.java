/*
 * Keeps one lazily created RMSConnect per store index, bound to a shared static container:
 * settings for RMS_SETTINGS and gameCascade for RMS_GAME.
 */
package sk.minotra.sjt;

import sk.minotra.sjt.rms.RMSConnect;

public class RMSObjects {
	// RMS numbers
	public static final int RMS_SETTINGS = 0;
	public static final int RMS_GAME = 1;
	
	public static final int TOTAL_RMSS = 2;
	
	// RMS
	public static RMSConnect[] rmsConnects = new RMSConnect[TOTAL_RMSS];

	// containers for RMS savings
	public static GameCascade gameCascade = new GameCascade();
	public static Settings settings = new Settings();
	
	public static void createRMSConnect(int rmsIdx) {
		// Repeat calls keep the existing connection. An index outside 0 to 1 throws
		// ArrayIndexOutOfBoundsException at this array read.
		if (rmsConnects[rmsIdx] != null)
			return;
		
		switch (rmsIdx) {
		case RMS_SETTINGS:
			rmsConnects[rmsIdx] = new RMSConnect("settings.conf", settings);
			break;
		case RMS_GAME:
			rmsConnects[rmsIdx] = new RMSConnect("game.conf", gameCascade);
			break;
		}
	}
	
	public static void freeRMSConnect(int rmsIdx) {
		// Only the reference is dropped; a later createRMSConnect builds a new connection bound to
		// the same container object.
		rmsConnects[rmsIdx] = null;
	}

}
