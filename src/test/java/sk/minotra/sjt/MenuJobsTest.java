/*
 * Each test starts the game afresh with launchToMenu, moves through it with key events or with
 * taps at rectangles read from the top screen, and waits until the menu's status and sliding
 * settle before asserting. Expected texts are read from the /lang/<code>/m.csr resources on the
 * classpath, so the assertions follow the text files rather than copies of them. State is checked
 * by reflection on fields of ScreenMenu, SoundManager and PreparedText, and through the static
 * Resources image table.
 */
package sk.minotra.sjt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sk.minotra.sjt.fx.SoundManager;
import sk.minotra.sjt.screen.ScreenMenu;
import sk.minotra.sjt.text.PreparedText;
import sk.minotra.sjt.util.Rectangle;

/** The menu's jobs (2-9) and opening a link (17), driven through the launcher activity. */
@Config(qualifiers = "w240dp-h320dp-mdpi")
public class MenuJobsTest extends GameTestSupport {

    /**
     * The qualifiers give the device German, so the first launch must show German text 26. The
     * qualifiers then change and a second launch runs in Italian, for which the test expects the
     * English texts.
     */
    @Test
    @Config(qualifiers = "de-w240dp-h320dp-mdpi")
    public void deviceLanguagePicksTextsAndOtherLanguagesFallBackToEnglish() throws Exception {
        launchToMenu();
        assertEquals(text("de", 26), get(topScreen(), "text1"));
        // The new qualifiers apply to the activity that the next launch builds.
        RuntimeEnvironment.setQualifiers("it-w240dp-h320dp-mdpi");
        launchToMenu();
        assertEquals("it", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", Resources.langCode);
        assertEquals(text("en", 26), get(topScreen(), "text1"));
    }

    @Test
    public void mainMenuKeysChooseAndTapOnPlayStartsGame() throws Exception {
        launchToMenu();
        // The selection starts on Play, so down moves it to Help and fire opens instructions
        // (status 2).
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStatus(2);
        key(KeyEvent.KEYCODE_BACK);
        waitForStatus(0);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP); // Help -> Play -> About (wraps)
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStatus(4);
        key(KeyEvent.KEYCODE_BACK);
        waitForStatus(0);
        // rectItems index 2 is Play's button; a tap at its centre starts the game screen.
        tapCentre(item(2));
        waitForScreen("ScreenGameCascade");
    }

    @Test
    public void instructionsShowTextsScrollAndGoBack() throws Exception {
        launchToMenu();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStatus(2);
        // Texts 1 and 30 must both appear. Spaces are stripped on both sides because wrapping may
        // split lines at spaces.
        PreparedText text = (PreparedText) get(topScreen(), "preparedText");
        String shown = lines(text);
        assertTrue(shown.contains(text("en", 1).replace(" ", "")));
        assertTrue(shown.contains(text("en", 30).replace(" ", "")));

        // A short drag upwards (10 pixels, about 33 with its decay) stays below the deepest
        // scroll, so holding down can then scroll further.
        Rectangle area = (Rectangle) get(topScreen(), "rectText");
        int x = area.getCenterX(), y = area.getCenterY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - 10);
        touch(MotionEvent.ACTION_UP, x, y - 10);
        // This waits for the drag's scroll to end: the offset has moved and textDsp is back to 0.
        waitFor(() -> text.getTextOffsetY() > 0 && (Integer) get(topScreen(), "textDsp") == 0);
        int dragged = text.getTextOffsetY();
        // The key is held rather than pressed and released, so the loop keeps scrolling past the
        // dragged offset.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        waitFor(() -> text.getTextOffsetY() > dragged);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));

        // Holding up at the top leaves the first line in place.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Once the top is reached, the key stays held another 400 ms to check that the offset does
        // not pass 0.
        waitFor(() -> text.getTextOffsetY() <= 0);
        Thread.sleep(400);
        assertEquals(0, text.getTextOffsetY());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));

        key(KeyEvent.KEYCODE_BACK);
        waitForStatus(0);
    }

    @Test
    public void aboutShowsAppPropertiesAndContactsThenGoesBack() throws Exception {
        launchToMenu();
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStatus(4);
        // The name and version shown in the title come from the app's properties; the contact
        // lines are compared without spaces.
        assertEquals("Cascade Puzzle, 1.0", get(topScreen(), "text1"));
        String shown = lines((PreparedText) get(topScreen(), "preparedText"));
        assertTrue(shown, shown.contains("DevelopedBy:MinotraGames"));
        assertTrue(shown, shown.contains("Visitusat:games.example"));
        assertTrue(shown, shown.contains("Supportcontact:support@games.example"));
        key(KeyEvent.KEYCODE_BACK);
        waitForStatus(0);
    }

    @Test
    public void galleryTurnsPicturesWrapsAndLocksThoseAboveTheLevel() throws Exception {
        launchToMenu();
        // The level is set after the menu is up, so pictures 1 to 3 count as unlocked and 4 to 9
        // as locked.
        RMSObjects.settings.level = 3;
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStatus(3);
        assertPicture(3, true);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPicture(4, false);
        // Slot 23 + n - 1 holds picture n, so slot 25 is picture 3, and it is freed once picture 4
        // is selected.
        assertNull("left picture freed", Resources.resImgs[23 + 2]);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertPicture(3, true);
        // Each tap on rectItems[8] steps back one picture, wrapping from 1 to 9; the tap on
        // rectItems[9] then wraps 9 forward to 1.
        for (int i = 0; i < 3; i++) tapCentre(item(8)); // 2, 1, then 9
        assertPicture(9, false);
        tapCentre(item(9));
        assertPicture(1, true);
        key(KeyEvent.KEYCODE_BACK);
        waitForStatus(0);
    }

    @Test
    public void leftSoftKeySwitchesSoundAndMusicTogether() throws Exception {
        launchToMenu();
        SoundManager sound = MainCanvas.soundManager;
        // The menu Player is kept so its state can still be checked after the soft key makes the
        // manager drop its reference.
        Player menuMusic = (Player) get(sound, "music");
        assertEquals(Player.STARTED, menuMusic.getState());
        // The icon's pixels are captured so they can be compared: they must differ once sound is
        // off and match exactly once it is back on.
        int[] iconOn = leftIcon();

        // KEYCODE_MENU acts as the left soft key.
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(sound.IsSoundOn());
        assertFalse(sound.IsMusicOn());
        assertNull(get(sound, "music"));
        assertNotEquals(Player.STARTED, menuMusic.getState());
        int[] iconOff = leftIcon();
        assertFalse("icon shows sound off", Arrays.equals(iconOn, iconOff));

        key(KeyEvent.KEYCODE_MENU);
        assertTrue(sound.IsSoundOn());
        assertTrue(sound.IsMusicOn());
        Player music = (Player) get(sound, "music");
        assertEquals(Player.STARTED, music.getState());
        // A loop count of -1 means the Player repeats the menu music without end.
        assertEquals(-1, music.getLoopCount());
        assertEquals(Sounds.MUSIC_MENU, get(sound, "musicIndex"));
        assertArrayEquals(iconOn, leftIcon());
    }

    @Test
    public void optionsToggleMusicAndSoundThenGoBack() throws Exception {
        launchToMenu();
        // Options is opened by replacing the top screen directly rather than through the menu
        // keys.
        X.mainCanvas.changeLastActiveScreen(new ScreenMenu(X.mainCanvas, ScreenMenu.STATUS_OPTIONS));
        waitForStatus(5);
        SoundManager sound = MainCanvas.soundManager;
        // The options labels end with a space and text 39 while a setting is off.
        String off = " " + text("en", 39);
        tapCentre(item(6)); // fire on Music
        assertFalse(sound.IsMusicOn());
        assertNull(get(sound, "music"));
        assertTrue(sound.IsSoundOn());
        assertTrue((String) get(topScreen(), "text1"), ((String) get(topScreen(), "text1")).endsWith(off));
        // Down moves to the second option, whose label is text2.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(sound.IsSoundOn());
        assertTrue(((String) get(topScreen(), "text2")).endsWith(off));
        key(KeyEvent.KEYCODE_BACK);
        waitForStatus(0);
    }

    @Test
    public void rightSoftKeyOnMainMenuStopsMusicAndQuits() throws Exception {
        launchToMenu();
        Player music = (Player) get(MainCanvas.soundManager, "music");
        // On the main menu, back stops and drops the music and finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertNull(get(MainCanvas.soundManager, "music"));
        assertNotEquals(Player.STARTED, music.getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestLinkSendsViewIntent() throws Exception {
        launch();
        // The request is made right after launch, without waiting for the menu; Robolectric
        // records the started intent instead of opening anything.
        X.singleton.requestLink("https://example.org/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/"), intent.getData());
    }

    private void waitForStatus(int status) throws Exception {
        waitFor(() -> menuStatus() == status && menuSettled());
    }

    private Rectangle item(int compId) {
        // rectItems is indexed by component id, and its rectangles are in canvas coordinates,
        // which tap maps to view coordinates.
        return ((Rectangle[]) get(topScreen(), "rectItems"))[compId];
    }

    private void tapCentre(Rectangle r) {
        tap(r.getCenterX(), r.getCenterY());
    }

    /** The gallery shows picture n: its image when unlocked, else the lock and not the picture. */
    private void assertPicture(int n, boolean unlocked) {
        assertEquals(n, get(topScreen(), "selectedPic"));
        if (unlocked) {
            assertNotNull(Resources.resImgs[23 + n - 1]);
        } else {
            assertNotNull(Resources.resImgs[32]);
            assertNull(Resources.resImgs[23 + n - 1]);
        }
    }

    /** The prepared lines joined, without spaces (so line breaks from wrapping do not matter). */
    private static String lines(PreparedText text) {
        StringBuilder all = new StringBuilder();
        for (Object line : (Vector<?>) get(text, "lines")) all.append(line);
        return all.toString().replace(" ", "");
    }

    private static String text(String lang, int id) throws Exception {
        Properties texts = new Properties();
        // Each m.csr is read as UTF-8 properties keyed by the numeric text id. A missing id gives
        // null, and a missing file throws NullPointerException when the reader is built on the
        // null stream.
        texts.load(new InputStreamReader(MenuJobsTest.class.getResourceAsStream("/lang/" + lang + "/m.csr"), "UTF-8"));
        return texts.getProperty(Integer.toString(id));
    }

    /** The pixels of the left soft key icon, painted now. */
    private int[] leftIcon() {
        Rectangle r = item(0);
        Bitmap buffer = X.mainCanvas.getBuffer();
        int[] pixels = new int[r.width * r.height];
        // The repaint and the read both happen under the buffer's monitor, so no drawing that also
        // locks the buffer can run between them.
        synchronized (buffer) {
            X.mainCanvas.repaint();
            // Only the icon's rectangle is read from the buffer, in canvas coordinates, as rows
            // r.width long.
            buffer.getPixels(pixels, 0, r.width, r.x, r.y, r.width, r.height);
        }
        return pixels;
    }
}
