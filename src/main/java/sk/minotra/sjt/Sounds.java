/*
 * Maps music and sound ids to resource file names; each id is an index into GAME_MUSIC_FILES or
 * GAME_SOUND_FILES, so the entry order must match the constant values.
 */
package sk.minotra.sjt;

/**
 * Sound mapping to constants.
 */
public class Sounds {
    public static int MUSIC_MENU = 0,
        MUSIC_GAME = 1,
        MUSIC_WIN = 2,
        MUSIC_OVER = 3;

    public static int SOUND_TIME = 0,
        SOUND_REMOVE30 = 1,// cascade 0
        SOUND_REMOVE31 = 2, // cascade 1
        SOUND_REMOVE32 = 3, // cascade 2
        SOUND_REMOVE33 = 4, // cascade 3
        SOUND_REMOVE34 = 5, // cascade 4
        SOUND_EXPLOSION = 6,
        SOUND_BADMOVE = 7;

    /**
     * Music paths begin with a slash while sound names do not.
     */
    public static final String GAME_MUSIC_FILES[] = new String[] {"/menu.mid", "/game.mid", "/win.mid", "/over.mid"};
    public static final String GAME_SOUND_FILES[] = new String[] {"time.wav", "cascade_remove0.wav", "cascade_remove1.wav", "cascade_remove2.wav","cascade_remove3.wav","cascade_remove4.wav", "explosion.wav", "bad_move.wav"};
}
