/*
 * Gives game tests one harness to start the game, drive it and read its state. launch stops any
 * loop left from an earlier launch, resets the game's statics, and then builds the launcher
 * activity through Robolectric. The wait helpers poll a condition while idling the main looper, so
 * work the game posts to the main thread runs between checks. Screen and menu state is read by
 * reflection from the canvas's screen stack, so the helpers depend on those private field names.
 * The flood-fill helpers count same-coloured groups on a 10 by 10 byte board.
 */
package sk.minotra.sjt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import inlogic.android.app.InlogicMidletActivity;
import sk.minotra.sjt.fx.SoundManager;
import sk.minotra.sjt.screen.IScreen;
import sk.minotra.sjt.util.Keys;

/**
 * Starts the game as Android does (the launcher activity in Robolectric) and drives it with keys
 * and taps. Each launch stands for a new process: the game's statics start afresh, while the app's
 * files stay for the test's whole run.
 */
@RunWith(GameTestRunner.class)
public abstract class GameTestSupport {
    /**
     * Set by launch; null until the first launch of a test.
     */
    protected ActivityController<InlogicMidletActivity> controller;
    protected InlogicMidletActivity activity;

    /**
     * Runs after each test so that no game loop thread outlives it.
     */
    @After
    public void stopGame() throws Exception {
        stopLoop();
    }

    /** Stops the running game's loop and forgets the process's statics. */
    protected static void stopLoop() throws Exception {
        // The field is cleared before the join, so MainCanvas no longer holds the old loop; the
        // join waits at most 5 seconds and returns quietly if the thread is still alive.
        Field field = MainCanvas.class.getDeclaredField("mainThread");
        field.setAccessible(true);
        Thread loop = (Thread) field.get(null);
        field.set(null, null);
        if (loop != null) loop.join(5000);
    }

    protected void launch() throws Exception {
        // The previous loop is stopped first, and then every static listed below is reset, so each
        // launch starts from the state a new process would have; the resource tables are emptied
        // in place rather than replaced.
        stopLoop();
        X.mainCanvas = null;
        Arrays.fill(Resources.resImgs, null);
        Arrays.fill(Resources.resSprs, null);
        Arrays.fill(Resources.resGFonts, null);
        Arrays.fill(RMSObjects.rmsConnects, null);
        RMSObjects.settings = new Settings();
        RMSObjects.gameCascade = new GameCascade();
        Keys.resetAllPressedKeysAndActions();
        // Sound and music are switched on before the activity is built, and the tests that toggle
        // them expect this starting state.
        MainCanvas.soundManager = null;
        new SoundManager().SetSoundOn(true);
        new SoundManager().SetMusicOn(true);
        // setup() takes the activity through create, start, resume and visible, so the game's view
        // exists when it returns.
        controller = Robolectric.buildActivity(InlogicMidletActivity.class).setup();
        activity = controller.get();
    }

    /** Launches and waits for the main menu. */
    protected void launchToMenu() throws Exception {
        launch();
        waitForScreen("ScreenMenu");
        // Reaching ScreenMenu is not enough: status must be 0 and the sliding must have stopped,
        // so that rectangles read for taps are at rest.
        waitFor(() -> menuStatus() == 0 && menuSettled());
    }

    protected void waitFor(BooleanSupplier condition) throws Exception {
        waitFor(condition, 15000);
    }

    protected void waitFor(BooleanSupplier condition, long timeout) throws Exception {
        // The condition is checked before each idle, so one that is already true returns at once
        // after a single final idle. On timeout the assertion fails with "timed out waiting", and
        // the 20 ms sleep gives the game thread time to advance.
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This last idle runs whatever the game posted to the main thread just as the condition
        // became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForScreen(String name) throws Exception {
        waitFor(() -> topScreen() != null && topScreen().getClass().getSimpleName().equals(name));
    }

    protected IScreen topScreen() {
        // X.mainCanvas must be set, because get on a null target throws IllegalStateException; the
        // last element of the vector is the screen on top.
        Vector<?> screens = (Vector<?>) get(X.mainCanvas, "activeScreens");
        return screens == null || screens.isEmpty() ? null : (IScreen) screens.lastElement();
    }

    protected int menuStatus() {
        // Unboxing needs an Integer field named status on the top screen; on a screen without one,
        // get throws.
        return (Integer) get(topScreen(), "status");
    }

    /** The soft-key icons have slid in and no button or dialog moves. */
    protected boolean menuSettled() {
        return (Integer) get(topScreen(), "fkVelocityX") == 0 && (Integer) get(topScreen(), "menuVelocityX") == 0;
    }

    /** Presses and releases an Android key. */
    protected void key(int keyCode) throws Exception {
        // Down and up are sent in one call, and the looper is idled afterwards so handlers posted
        // for the key run before the next step.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event at canvas coordinates, given to the activity's view. */
    protected void touch(int action, int x, int y) {
        // The first child of the content frame is taken as the game's view.
        View view = activity.findViewById(android.R.id.content);
        view = ((android.view.ViewGroup) view).getChildAt(0);
        // The canvas is fitted with its aspect kept and centred. For a 480x800 view and a 240x320
        // canvas, scale is min(2, 2.5) = 2, left is 0 and top is (800 - 640) / 2 = 80, so canvas
        // point (10, 20) lands at (21, 121).
        float scale = Math.min(view.getWidth() / (float) InlogicMidletActivity.canvasWidth,
                view.getHeight() / (float) InlogicMidletActivity.canvasHeight);
        float left = (view.getWidth() - InlogicMidletActivity.canvasWidth * scale) / 2;
        float top = (view.getHeight() - InlogicMidletActivity.canvasHeight * scale) / 2;
        long now = SystemClock.uptimeMillis();
        // Adding 0.5 aims at the middle of the canvas pixel, so scaling back lands on that pixel
        // and not on a neighbour.
        MotionEvent event = MotionEvent.obtain(now, now, action, left + (x + 0.5f) * scale, top + (y + 0.5f) * scale, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch and must not be used again.
        event.recycle();
    }

    protected void tap(int x, int y) {
        // Down and up go to the same point with no looper idle between them.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Saves what the activity shows as a PNG. */
    protected Bitmap screenshot(String path) throws Exception {
        // The whole decor view is drawn, so the PNG also holds anything around the game view; the
        // directory in path must exist or FileOutputStream throws.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** Size of the same-coloured 4-connected group that holds cell (c, r), counted by flood fill. */
    protected static int group(byte[][] b, int c, int r) {
        // seen is fixed at 10x10, so only cells 0..9 in each direction are visited; the colour
        // matched is the one at the start cell.
        return fill(b, new boolean[10][10], c, r, b[c][r]);
    }

    private static int fill(byte[][] b, boolean[][] seen, int c, int r, byte color) {
        // Recursion stops off the board, at cells already seen, or on another colour. Marking a
        // cell before recursing counts it only once.
        if (c < 0 || c > 9 || r < 0 || r > 9 || seen[c][r] || b[c][r] != color) return 0;
        seen[c][r] = true;
        return 1 + fill(b, seen, c - 1, r, color) + fill(b, seen, c + 1, r, color)
                + fill(b, seen, c, r - 1, color) + fill(b, seen, c, r + 1, color);
    }

    /** The playable cells: those in a same-coloured group of 3 or more. */
    protected static int playable(byte[][] b) {
        int count = 0;
        // i walks the board with c = i % 10 and r = i / 10, so i = 23 is cell (3, 2). Each cell is
        // flood-filled afresh, so a group of 3 adds 3 to the count.
        for (int i = 0; i < 100; i++) if (group(b, i % 10, i / 10) >= 3) count++;
        return count;
    }

    protected static byte[][] copy(byte[][] board) {
        // Each inner array is cloned, so edits to the copy leave the original board unchanged.
        byte[][] copy = new byte[board.length][];
        for (int i = 0; i < board.length; i++) copy[i] = board[i].clone();
        return copy;
    }

    /** Reads a field, private ones included, of the object's class or its superclasses. */
    protected static Object get(Object target, String name) {
        try {
            // The search walks up from the runtime class, so a subclass field hides a same-named
            // one higher up. At Object the NoSuchFieldException propagates, and it becomes
            // IllegalStateException like any other reflection failure or a null target.
            for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) throw e;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void set(Object target, String name, Object value) {
        try {
            // Unlike get, only the runtime class is searched, so a field inherited from a
            // superclass makes this throw IllegalStateException.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
