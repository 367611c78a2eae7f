/*
 * Drives the launched game with key events and taps while its loop runs, then checks state through
 * RMSObjects.gameCascade, the sound manager and reflected private fields. Waits take the place of
 * timing: tick waits for lLastRun to change, settle waits for fades and falls to end, and endTime
 * waits for the game screen to handle the clock running out. Saves are checked as the files
 * game.conf and settings.conf. The tests cover play, bonuses, level end, pause, interruption,
 * restart, an unreadable save and screen sizes.
 */
package sk.minotra.sjt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sk.minotra.sjt.fx.SoundManager;
import sk.minotra.sjt.rms.RMSConnect;
import sk.minotra.sjt.screen.ScreenGameCascade;

/** Jobs 10 to 16: playing a level, bonuses, level end, pause, interruption, saves, screen sizes. */
@Config(qualifiers = "w240dp-h320dp-mdpi")
public class GameJobsTest extends GameTestSupport {

    @Test
    public void playLevelByKeysAndTaps() throws Exception {
        launchToMenu();
        play();
        // Level 1's mentor text states its goal and time, 50000 points in 69 seconds.
        assertEquals("Score 50000 points in 69 seconds!", shown());
        byte[][] b = board();
        for (int c = 0; c < 10; c++)
            for (int r = 0; r < 10; r++) b[c][r] = (byte) ((c + r) % 3); // no group anywhere
        for (int c = 0; c < 5; c++) b[c][9] = 3; // but one of five in the bottom row
        dismissMentor();
        for (int i = 0; i < 5; i++) key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The selector must be at cell 49, row 4 column 9; one right and five downs must then land
        // on 90, the left end of the group.
        assertEquals(49, get(game(), "selectorPos"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 5; i++) key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(90, get(game(), "selectorPos"));
        // Effect player 4 starts only once the group is removed; five quads at 200 each give 1000.
        Player fx = sfx(4);
        assertNotEquals(Player.STARTED, fx.getState());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1000, game().getScore());
        assertEquals(Player.STARTED, fx.getState());
        settle();
        // After settling, the bottom row holds refilled colours and the board is playable again.
        for (int c = 0; c < 5; c++) assertNotEquals(3, b[c][9]);
        assertTrue(playable(b) >= 10);
        int lone = find(1);
        // A tap moves the selector and fires at once. A lone quad costs 500, so 1000 falls to 500,
        // and two more taps reach 0 and stay there.
        tapCell(lone);
        assertEquals(lone, get(game(), "selectorPos"));
        assertEquals(500, game().getScore());
        tapCell(lone);
        tapCell(lone);
        assertEquals(0, game().getScore());
    }

    @Test
    public void bonusesFromLevelThree() throws Exception {
        launchToMenu();
        // Two reached levels start the game on level 3, where bonuses appear.
        RMSObjects.settings.level = 2;
        play();
        assertEquals(3, game().getLevel());
        dismissMentor();
        // Waits up to 20000 for the first bonus; the large bonusTimer set after each step keeps
        // the bonus from expiring while the test works.
        waitFor(() -> (Byte) get(game(), "bonusType") != 0, 20000);
        set(game(), "bonusTimer", 600000);
        assertEquals((byte) 1, get(game(), "bonusType"));
        int pos = (Integer) get(game(), "bonusPos");
        int c = pos >> 4, r = pos & 15;
        byte[][] b = board();
        int others = 0;
        // Counts the cells of another colour in the 3x3 block around the bomb, clipped at the
        // board edge. Those, plus the bomb's group, are what the tap removes, and effect player 6
        // sounds.
        for (int i = Math.max(c - 1, 0); i <= Math.min(c + 1, 9); i++)
            for (int j = Math.max(r - 1, 0); j <= Math.min(r + 1, 9); j++) if (b[i][j] != b[c][r]) others++;
        int quads = group(b, c, r) + others;
        tapCell(r * 10 + c);
        set(game(), "bonusTimer", 600000);
        assertEquals(value(quads), game().getScore());
        assertEquals(Player.STARTED, sfx(6).getState());

        settle();
        int cell = find(3);
        setBonus(2, cell);
        long[] last = { game().timeRemain };
        tapCell(cell);
        set(game(), "bonusTimer", 600000);
        // Polls until timeRemain is higher than at the previous poll, the sign that the bonus was
        // added.
        waitFor(() -> { long t = game().timeRemain; boolean up = t > last[0]; last[0] = t; return up; });
        assertTrue(Arrays.asList((String[]) stat(ScoreLabels.class, "str")).contains("+5s"));
        // Positions are 8.8 fixed point, hence >> 8; the particle must start within one pixel of
        // the time icon.
        assertEquals(ScreenGameCascade.posXtime, ((int[]) stat(BonusTime.class, "posX"))[0] >> 8, 1);
        assertEquals(ScreenGameCascade.posY2icons, ((int[]) stat(BonusTime.class, "posY"))[0] >> 8, 1);

        settle();
        cell = find(3);
        setBonus(3, cell);
        // The multiplier doubles the value of the group under it.
        int expected = game().getScore() + 2 * value(group(b, cell % 10, cell / 10));
        tapCell(cell);
        assertEquals(expected, game().getScore());
    }

    @Test
    public void levelCompleteSavesLevelPlaysWinMusicThenGallery() throws Exception {
        launchToMenu();
        play();
        dismissMentor();
        // Writing game.conf first lets the test show that completing the level deletes it.
        RMSObjects.rmsConnects[1].save();
        assertTrue(rms("game.conf").exists());
        set(game(), "score", 50000);
        // 50000 is level 1's goal, so the level ends won.
        endTime();
        assertEquals("Level complete!", shown());
        assertFalse(rms("game.conf").exists());
        Settings saved = new Settings();
        assertTrue(new RMSConnect("settings.conf", saved).load());
        // The reached level, 1, is already in settings.conf while the dialog shows.
        assertEquals(1, saved.level);
        Player win = music();
        // The win music is index 2, played once.
        assertEquals(2, get(MainCanvas.soundManager, "musicIndex"));
        assertEquals(1, win.getLoopCount());
        assertEquals(Player.STARTED, win.getState());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(topScreen() instanceof ScreenGameCascade);
        // The first key closes the dialog, but the screen stays while gameOverDelay counts down,
        // and the same win player keeps playing.
        assertTrue((Integer) get(topScreen(), "gameOverDelay") >= 0);
        waitFor(() -> (Integer) get(topScreen(), "gameOverDelay") < 0);
        assertSame(win, music());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForScreen("ScreenMenu");
        assertEquals(3, menuStatus());

        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> menuStatus() == 0 && menuSettled());
        // With 8 levels reached, the game starts on the last level, whose goal of 250000 completes
        // all levels.
        RMSObjects.settings.level = 8;
        play();
        dismissMentor();
        set(game(), "score", 250000);
        endTime();
        assertEquals("Congratulations! You have completed all the levels!", shown());
    }

    @Test
    public void timeUpWithoutGoalPlaysGameOverThenMainMenu() throws Exception {
        launchToMenu();
        play();
        dismissMentor();
        endTime();
        assertEquals("Time is up!", shown());
        // The game-over music is index 3, played once, and the reached level stays 0.
        assertEquals(3, get(MainCanvas.soundManager, "musicIndex"));
        assertEquals(1, music().getLoopCount());
        assertEquals(0, RMSObjects.settings.level);
        waitFor(() -> (Integer) get(topScreen(), "gameOverDelay") < 0);
        // After the delay, any tap leads to the main menu.
        tap(120, 160);
        waitForScreen("ScreenMenu");
        assertEquals(0, menuStatus());
    }

    @Test
    public void pauseByBackKeyOrIconSavesAndPlayResumes() throws Exception {
        launchToMenu();
        play();
        dismissMentor();
        tapCell(find(3));
        settle();
        // The time is set to check that the clock is saved; it may move by up to a second before
        // the pause.
        game().timeRemain = 30000;
        byte[][] before = copy(board());
        int score = game().getScore();
        long time = game().timeRemain;
        key(KeyEvent.KEYCODE_BACK);
        waitForScreen("ScreenMenu");
        assertEquals(0, menuStatus());
        assertTrue(rms("game.conf").exists());
        play();
        assertArrayEquals(before, board());
        assertEquals(score, game().getScore());
        assertEquals(time, game().timeRemain, 1000);

        dismissMentor();
        // Deleting the save first shows that the pause icon writes it anew. The tap lands one
        // pixel inside the icon's top left corner, whose bottom sits at posY2icons.
        assertTrue(rms("game.conf").delete());
        tap(ScreenGameCascade.posXpause + 1, ScreenGameCascade.posY2icons - Resources.resImgs[17].getHeight() + 1);
        waitForScreen("ScreenMenu");
        assertTrue(rms("game.conf").exists());
    }

    @Test
    public void interruptionSavesGameShowsMenuAndResumeRestartsMusic() throws Exception {
        // A forced 320x240 makes the canvas tilted, and pausing and resuming then shows no screen.
        // The finally clears the forced size so that later launches use the real one.
        MainCanvas.WIDTH_FROM_DC = 320;
        MainCanvas.HEIGHT_FROM_DC = 240;
        try {
            launch();
            waitFor(() -> (Boolean) get(X.mainCanvas, "handsetTilted"));
            controller.pause();
            controller.resume();
            assertNull(topScreen());
        } finally {
            MainCanvas.WIDTH_FROM_DC = MainCanvas.HEIGHT_FROM_DC = 0;
        }
        launchToMenu();
        play();
        dismissMentor();
        assertEquals(1, get(MainCanvas.soundManager, "musicIndex"));
        controller.pause();
        waitForScreen("ScreenMenu");
        assertEquals(0, menuStatus());
        // Interruption stops the in-game music (index 1), saves the board to game.conf and shows
        // the main menu; resuming starts the menu music, index 0.
        assertNull(music());
        GameCascade saved = new GameCascade();
        assertTrue(new RMSConnect("game.conf", saved).load());
        assertArrayEquals(board(), (byte[][]) get(saved, "quadsColor"));
        controller.resume();
        assertEquals(0, get(MainCanvas.soundManager, "musicIndex"));
        assertEquals(Player.STARTED, music().getState());
    }

    @Test
    public void reachedLevelAndPausedGameSurviveRestart() throws Exception {
        launchToMenu();
        play();
        dismissMentor();
        set(game(), "score", 50000);
        endTime();
        waitFor(() -> (Integer) get(topScreen(), "gameOverDelay") < 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForScreen("ScreenMenu");
        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> menuStatus() == 0 && menuSettled());
        play();
        dismissMentor();
        byte[][] before = copy(board());
        key(KeyEvent.KEYCODE_BACK);
        waitForScreen("ScreenMenu");
        // Destroying the activity and launching again shows that both the reached level and the
        // paused game come back from storage.
        controller.pause().stop().destroy();

        launchToMenu();
        assertEquals(1, RMSObjects.settings.level);
        play();
        assertEquals(2, game().getLevel());
        assertArrayEquals(before, board());
    }

    @Test
    public void unreadableSavedGameStartsLevelAfreshAndIsDeleted() throws Exception {
        launchToMenu();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(5000); // timeRemain and score, then the record ends
        out.writeInt(777);
        RecordStore store = RecordStore.openRecordStore("game.conf", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        play();
        // The short record cannot be read, so the level starts fresh with its full 69000 and the
        // store is deleted.
        assertEquals(1, game().getLevel());
        assertEquals(0, game().getScore());
        assertEquals(69000, game().timeRemain);
        assertFalse(rms("game.conf").exists());
    }

    @Test
    public void everyScreenSizePicksItsCanvasAndPlays() throws Exception {
        // A pair expects exactly that canvas; four numbers expect the canvas given by the last
        // two, so 720x1280 gets 540x960 and 200x300 gets 240x320.
        int[][] sizes = { { 240, 320 }, { 240, 400 }, { 320, 480 }, { 360, 640 }, { 480, 800 }, { 540, 960 },
                { 600, 1024 }, { 640, 1024 }, { 720, 1280, 540, 960 }, { 800, 1280, 640, 1024 },
                { 300, 500, 240, 400 }, { 200, 300, 240, 320 } };
        for (int[] s : sizes) {
            String name = s[0] + "x" + s[1];
            RuntimeEnvironment.setQualifiers("w" + s[0] + "dp-h" + s[1] + "dp-mdpi");
            launch();
            waitFor(() -> topScreen() != null && !topScreen().getClass().getSimpleName().equals("ScreenLanguage"));
            if (topScreen().getClass().getSimpleName().equals("ScreenSplash")) set(topScreen(), "delay", 0L); // speed
            waitForScreen("ScreenMenu");
            assertEquals(name, s.length > 2 ? s[2] : s[0], MainCanvas.WIDTH);
            assertEquals(name, s.length > 2 ? s[3] : s[1], MainCanvas.HEIGHT);
            play();
            // The images and sprites the game screen needs must be loaded at every size.
            for (int id : new int[] { 12, 13, 15, 16, 17, 18, 11, 14, 20 }) assertNotNull(name + " image " + id, Resources.resImgs[id]);
            for (int id : new int[] { 2, 9, 8, 10 }) assertNotNull(name + " sprite " + id, Resources.resSprs[id]);
            controller.pause().stop().destroy();
        }
    }

    private static GameCascade game() {
        return RMSObjects.gameCascade;
    }

    private static byte[][] board() {
        return (byte[][]) get(game(), "quadsColor");
    }

    private void play() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForScreen("ScreenGameCascade");
    }

    /** Waits for the mentor to arrive, sends it away with a key and waits until it has gone. */
    private void dismissMentor() throws Exception {
        assertTrue((Boolean) get(topScreen(), "mentor"));
        waitFor(() -> (Integer) get(topScreen(), "mentorPosX") == 0);
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> !(Boolean) get(topScreen(), "mentor"));
    }

    /** The text the game screen shows (mentor or result dialog), its lines joined. */
    private String shown() {
        return String.join(" ", (Vector<String>) get(get(topScreen(), "preparedText"), "lines"));
    }

    /** Leaves 1 ms on the running clock and waits until the game screen has handled the end. */
    private void endTime() throws Exception {
        waitFor(() -> {
            // Capping the clock at 1 on each poll makes it run out on the next tick, whatever the
            // loop subtracts in between.
            if (game().timeRemain > 1) game().timeRemain = 1;
            return (Boolean) get(topScreen(), "isGameOver");
        });
        // One more tick lets the handling of the end finish.
        tick();
    }

    /** Waits until no quad fades or falls, then two more ticks for the refill. */
    private void settle() throws Exception {
        waitFor(() -> {
            byte[][] f = (byte[][]) get(game(), "quadsFrameIndex");
            int[][] y = (int[][]) get(game(), "quadsDisplacementY");
            for (int i = 0; i < 100; i++) if (f[i % 10][i / 10] != 0 || y[i % 10][i / 10] != 0) return false;
            return true;
        });
        tick();
        tick();
    }

    /** Waits until the loop has finished the tick under way. */
    private void tick() throws Exception {
        long t = X.mainCanvas.lLastRun;
        waitFor(() -> X.mainCanvas.lLastRun != t);
    }

    /** The first cell (row * 10 + column) whose same-coloured group has at least (1: exactly) min cells. */
    private static int find(int min) {
        for (int i = 0; i < 100; i++) {
            int g = group(board(), i % 10, i / 10);
            if (min == 1 ? g == 1 : g >= min) return i;
        }
        throw new AssertionError("no such cell");
    }

    /** Points for removing n quads without a multiplier. */
    private static int value(int n) {
        int z = 100;
        // z doubles for each limit that n passes: n = 9 passes 4 and 8, so z = 400 and the value
        // is 3600.
        for (int limit : new int[] { 4, 8, 16, 32, 64 }) if (n > limit) z *= 2;
        return n * z;
    }

    /**
     * The type is set last, so the running loop never pairs the new type with a stale position or
     * an expired timer.
     */
    private static void setBonus(int type, int cell) {
        set(game(), "bonusTimer", 600000);
        set(game(), "bonusPos", ((cell % 10) << 4) | (cell / 10));
        set(game(), "bonusType", (byte) type);
    }

    private void tapCell(int cell) {
        int q = GameCascade.QUADSIZE;
        // The tap hits the centre of the cell's QUADSIZE square in the game area.
        tap(GameCascade.rectGameArea.x + (cell % 10) * q + q / 2, GameCascade.rectGameArea.y + (cell / 10) * q + q / 2);
    }

    private File rms(String name) {
        // Record stores show up as files under the activity's rms folder.
        return new File(activity.getFilesDir(), "rms/" + name);
    }

    private static Player music() {
        return (Player) get(MainCanvas.soundManager, "music");
    }

    private static Player sfx(int index) {
        return ((Player[]) stat(SoundManager.class, "sfxPlayers"))[index];
    }

    private static Object stat(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
