package sk.minotra.sjt.util;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Keeps which key codes are held and maps codes to the game's actions: 1 up, 2 down, 3 left,
 * 4 right, 5 fire. Besides the canvas's game actions, the screens press 11 (left arrow tap),
 * 12 (button tap, fire) and 13 (right arrow tap).
 */
public class Keys {
	public static GameCanvas canvas;

	private static Vector pressedKeys = new Vector();

	public static synchronized void keyPressed(int keyCode) {
		Integer code = Integer.valueOf(keyCode);
		if (!pressedKeys.contains(code))
			pressedKeys.addElement(code);
	}

	public static synchronized void keyReleased(int keyCode) {
		pressedKeys.removeElement(Integer.valueOf(keyCode));
	}

	public static synchronized boolean isKeyPressed(int keyCode) {
		return pressedKeys.contains(Integer.valueOf(keyCode));
	}

	public static synchronized void resetAllPressedKeysAndActions() {
		pressedKeys.removeAllElements();
	}

	public static boolean isFKLeftCode(int keyCode) {
		return keyCode == -6;
	}

	public static boolean isFKRightCode(int keyCode) {
		return keyCode == -7;
	}

	public static boolean isActionGeneratedByKey(int action, int keyCode) {
		switch (keyCode) {
			case 11: return action == 3;
			case 12: return action == 5;
			case 13: return action == 4;
		}
		switch (canvas.getGameAction(keyCode)) {
			case GameCanvas.UP: return action == 1;
			case GameCanvas.DOWN: return action == 2;
			case GameCanvas.LEFT: return action == 3;
			case GameCanvas.RIGHT: return action == 4;
			case GameCanvas.FIRE: return action == 5;
		}
		return false;
	}

	/**
	 * True while any held key generates the action.
	 */
	public static synchronized boolean isActionPressed(int action) {
		for (int i = 0; i < pressedKeys.size(); ++i)
			if (isActionGeneratedByKey(action, ((Integer) pressedKeys.elementAt(i)).intValue()))
				return true;
		return false;
	}
}
