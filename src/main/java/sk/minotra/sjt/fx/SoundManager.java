package sk.minotra.sjt.fx;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music from a play list of class-path paths, one piece at a time, and sound effects named as the
 * class loader names resources. Music and sound are switched on and off apart; both start on.
 */
public class SoundManager {
	private static boolean soundOn = true;
	private static boolean musicOn = true;

	private static String[] sfxNames = new String[0];
	private static Player[] sfxPlayers = new Player[0];

	private String[] playList;
	private Player music;
	private int musicIndex = -1;

	public void LoadPlayList(String[] paths) {
		playList = paths;
	}

	/**
	 * Prepares one player per effect; an effect that can't be read stays silent.
	 */
	public static void LoadSfxList(String[] names) {
		sfxNames = names;
		sfxPlayers = new Player[names.length];
		for (int i = 0; i < names.length; ++i) {
			try {
				sfxPlayers[i] = Manager.createPlayer(SoundManager.class.getClassLoader().getResourceAsStream(names[i]), "audio/x-wav");
				sfxPlayers[i].realize();
				sfxPlayers[i].prefetch();
			} catch (Exception e) {
				sfxPlayers[i] = null;
			}
		}
	}

	/**
	 * Starts music index with that loop count (-1 endless) while music is on, in place of what
	 * plays.
	 */
	public void Play(int index, int loops) {
		if (!musicOn) return;
		Stop();
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream(playList[index]), "audio/midi");
			music.realize();
			music.prefetch();
			music.setLoopCount(loops);
			music.start();
			musicIndex = index;
		} catch (Exception e) {
			music = null;
		}
	}

	public void Stop() {
		if (music == null) return;
		try {
			music.stop();
		} catch (Exception e) {
		}
		music.close();
		music = null;
		musicIndex = -1;
	}

	/**
	 * Plays the effect from its start while sound is on.
	 */
	public static void playSfx(String name) {
		if (!soundOn) return;
		for (int i = 0; i < sfxNames.length; ++i) {
			if (!sfxNames[i].equals(name) || sfxPlayers[i] == null) continue;
			try {
				if (sfxPlayers[i].getState() == Player.STARTED) sfxPlayers[i].stop();
				sfxPlayers[i].start();
			} catch (Exception e) {
			}
		}
	}

	public boolean IsSoundOn() {
		return soundOn;
	}

	public boolean IsMusicOn() {
		return musicOn;
	}

	public void SetSoundOn(boolean on) {
		soundOn = on;
	}

	public void SetMusicOn(boolean on) {
		musicOn = on;
	}
}
