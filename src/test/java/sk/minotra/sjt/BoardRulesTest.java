/*
 * Checks GameCascade's rules on hand-built boards with the loop stopped, so each update(40) call
 * is one step. board paints a 10x10 grid where no neighbours match and gives the chosen cells
 * (row*10+column) colour 4. fire aims selectorPos at a cell and calls fire, and fading lists the
 * cells whose frame index is non-zero. Private fields are read and set by reflection.
 */
package sk.minotra.sjt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.annotation.Config;

import sk.minotra.sjt.graphics.GFont;
import sk.minotra.sjt.screen.IScreen;
import sk.minotra.sjt.text.PreparedText;
import sk.minotra.sjt.util.Keys;

/**
 * The board's rules on a known board, driven through GameCascade's own methods with the game's
 * loop stopped; and the key map and word wrap the screens rest on.
 */
@Config(qualifiers = "w240dp-h320dp-mdpi")
public class BoardRulesTest extends GameTestSupport {
    private GameCascade game;

    @Test
    public void fireRemovesTheWholeGroupScoresBySizeAndBadMoveCosts500() throws Exception {
        toGame();
        // Each straight or L-shaped group of three is fired from each of its cells; every time
        // exactly those three fade and score 300.
        int[][] trominoes = {{44, 45, 46}, {44, 54, 64}, {44, 45, 55}, {44, 45, 54}, {44, 54, 55}, {45, 54, 55}};
        for (int[] cells : trominoes) {
            for (int p : cells) { // every cell of every line and L of 3 is playable
                board(cells);
                set(game, "score", 0);
                fire(p);
                assertEquals(set(cells), fading());
                assertEquals(300, game.getScore());
            }
        }
        // Points are 100 per quad, doubled for each limit of 4, 8 and 16 that the size passes: 5
        // gives 5*200 = 1000, 9 gives 9*400 = 3600 and 17 gives 17*800 = 13600.
        int[][] sizePoints = {{4, 400}, {5, 1000}, {8, 1600}, {9, 3600}, {16, 6400}, {17, 13600}};
        for (int[] sp : sizePoints) {
            int[] cells = new int[sp[0]];
            for (int i = 0; i < cells.length; i++) cells[i] = i; // rows 0-1 from the left: one snake
            board(cells);
            set(game, "score", 0);
            fire(0);
            assertEquals(set(cells), fading());
            assertEquals("group of " + sp[0], sp[1], game.getScore());
        }
        // A pair fades nothing and costs 500 per fire, so 800 drops to 300 and then to 0, never
        // below.
        board(55, 56); // two in a line
        set(game, "score", 800);
        fire(55);
        assertEquals(300, game.getScore());
        fire(56);
        assertEquals(0, game.getScore());
        assertTrue(fading().isEmpty());
    }

    @Test
    public void removedQuadsFallRowZeroRefillsAndTenCellsStayPlayable() throws Exception {
        toGame();
        board(45, 55, 65); // column 5, rows 4-6
        byte[][] before = copy(colors());
        assertEquals(3, playable(colors()));
        fire(45);
        for (int n = 0; !fading().isEmpty(); n++) {
            assertTrue(n < 10);
            game.update(40);
        }
        byte[][] after = copy(colors());
        // Column 5's old rows 0-3 move down three into rows 3-6, so after[5][6] must equal
        // before[5][3]. Rows 7-9 and the other columns stay the same, and rows 0-2 get fresh
        // colours 0 to 3.
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < 10; r++) {
                if (c != 5) assertEquals(before[c][r], after[c][r]);
                else if (r >= 3) assertEquals(before[5][r < 7 ? r - 3 : r], after[5][r]);
                else assertTrue(after[5][r] >= 0 && after[5][r] < 4);
            }
        }
        // A negative displacement means the moved quads start above their cells and then fall
        // until it reaches zero.
        int[][] dy = (int[][]) get(game, "quadsDisplacementY");
        assertTrue(dy[5][3] < 0);
        for (int n = 0; Arrays.stream(dy).flatMapToInt(Arrays::stream).anyMatch(d -> d != 0); n++) {
            assertTrue(n < 20);
            game.update(40);
        }
        assertTrue(playable(colors()) >= 10);
    }

    @Test
    public void levelTimesAndGoalsShrinkBy5sEveryNineReachedLevels() throws Exception {
        toGame();
        assertEquals(1, game.getLevel());
        GameCascade g = new GameCascade();
        // Each case is reached levels, start level, time and goal. Each nine reached levels take
        // 5000 off the time: reached 17 gives 180000 - 5000 = 175000 on level 9, and reached 18
        // gives 69000 - 10000 = 59000 on level 1.
        int[][] cases = {{0, 1, 69000, 50000}, {0, 9, 180000, 250000}, {17, 9, 175000, 250000}, {18, 1, 59000, 50000}};
        for (int[] k : cases) {
            RMSObjects.settings.level = k[0];
            g.restartGame(k[1]);
            assertEquals(k[2], g.timeRemain);
            assertEquals(k[3], g.scoreFinal);
        }
    }

    @Test
    public void saveRecordIs773BytesAndLoadRestoresTheGame() throws Exception {
        game = new GameCascade();
        board(1, 2, 3);
        // A stray colour at column 7 row 9 and a bonus on that cell (column<<4 | row) make these
        // fields differ from a fresh game.
        colors()[7][9] = 2;
        set(game, "selectorPos", 57);
        set(game, "score", 1234);
        set(game, "level", 6);
        set(game, "bonusType", (byte) 3);
        set(game, "bonusPos", (7 << 4) | 9);
        game.timeRemain = 45678;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.save(new DataOutputStream(bytes), "game.conf");
        // Any change to what save writes changes this count.
        assertEquals(773, bytes.size());
        GameCascade loaded = new GameCascade();
        loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "game.conf");
        assertTrue(Arrays.deepEquals(colors(), (byte[][]) get(loaded, "quadsColor")));
        for (String f : new String[] {"selectorPos", "score", "level", "timeRemain", "bonusType", "bonusPos", "bonusTimer"})
            assertEquals(f, get(game, f), get(loaded, f));
    }

    @Test
    public void bombFadesOtherColouredNeighboursMultiplierDoublesNoBonusOnLevel2() throws Exception {
        toGame();
        board(45, 55, 65);
        set(game, "level", 3);
        set(game, "bonusType", (byte) 1);
        set(game, "bonusPos", (5 << 4) | 5);
        // The bomb at cell 55 fades the group plus the six other-coloured cells around it. That is
        // nine quads at 400 each, since nine passes the limit of 8, and the bomb is used up.
        fire(45);
        assertEquals(set(45, 55, 65, 44, 46, 54, 56, 64, 66), fading());
        assertEquals(9 * 400, game.getScore()); // 3 + 6 bombed
        assertEquals((byte) 0, get(game, "bonusType"));

        board(45, 55, 65);
        set(game, "score", 0);
        set(game, "bonusType", (byte) 3);
        set(game, "bonusPos", (5 << 4) | 6);
        // The multiplier at cell 65 doubles the group's 300 to 600.
        fire(55);
        assertEquals(600, game.getScore());

        // With the timer run out, level 2 only rearms it. Level 3 places a bomb, which the
        // assertions expect on the only group, column 5 rows 4-6.
        board(45, 55, 65);
        set(game, "level", 2);
        set(game, "bonusTimer", 0);
        game.update(40);
        assertEquals((byte) 0, get(game, "bonusType"));
        assertTrue((Integer) get(game, "bonusTimer") > 0);
        set(game, "level", 3);
        set(game, "bonusTimer", 0);
        game.update(40);
        assertEquals((byte) 1, get(game, "bonusType"));
        int pos = (Integer) get(game, "bonusPos");
        assertEquals(5, pos >> 4);
        assertTrue((pos & 15) >= 4 && (pos & 15) <= 6);
    }

    @Test
    public void keysMapDpadDigitsAndTapsToActionsWhileHeld() throws Exception {
        launch();
        waitFor(() -> X.mainCanvas != null);
        stopLoop();
        assertTrue(Keys.canvas == X.mainCanvas);
        // Each pair is a key code and its action, 0 for none: D-pad codes, digits and taps 11, 13
        // and 12 map to actions, while soft keys -6 and -7 and '1' map to nothing.
        int[][] codeAction = {{-1, 1}, {'2', 1}, {-2, 2}, {'8', 2}, {-3, 3}, {'4', 3}, {-4, 4}, {'6', 4},
                {-5, 5}, {'5', 5}, {11, 3}, {13, 4}, {12, 5}, {-6, 0}, {-7, 0}, {'1', 0}};
        for (int[] ca : codeAction)
            for (int a = 1; a <= 5; a++)
                assertEquals(ca[0] + " -> " + a, ca[1] == a, Keys.isActionGeneratedByKey(a, ca[0]));
        Keys.resetAllPressedKeysAndActions();
        Keys.keyPressed(-3);
        Keys.keyPressed('6');
        assertTrue(Keys.isActionPressed(3) && Keys.isActionPressed(4));
        assertTrue(!Keys.isActionPressed(5));
        Keys.keyReleased(-3);
        assertTrue(!Keys.isActionPressed(3) && Keys.isActionPressed(4));
        Keys.keyReleased('6');
        assertTrue(!Keys.isActionPressed(4));
    }

    @Test
    public void preparedTextBreaksAtNewlinesAndWrapsWordsToTheWidth() throws Exception {
        launch();
        waitFor(() -> Resources.resGFonts[0] != null);
        stopLoop();
        GFont font = Resources.resGFonts[0];
        PreparedText text = new PreparedText(font);
        // The width fits "AA AA" exactly, so the first paragraph wraps after two words, and the
        // ten-letter word, being too wide, takes a line of its own.
        text.prepareText("AA AA AA\nAAAAAAAAAA AA", font.stringWidth("AA AA"));
        assertEquals(Arrays.asList("AA AA", "AA", "AAAAAAAAAA", "AA"), new Vector<Object>((Vector<?>) get(text, "lines")));
        assertEquals(4 * font.getHeight(), text.getTextHeight());
    }

    /** The game after its mentor has gone, with the loop stopped. */
    private void toGame() throws Exception {
        launchToMenu();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForScreen("ScreenGameCascade");
        IScreen screen = topScreen();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> !(Boolean) get(screen, "mentor"));
        stopLoop();
        game = RMSObjects.gameCascade;
    }

    /** A board where every quad differs from its 4 neighbours, the given cells (row*10+col) in colour 4. */
    private void board(int... cells) {
        byte[][] q = colors();
        for (int c = 0; c < 10; c++) {
            // (c + 2r) % 4 differs by 1 between horizontal neighbours and by 2 between vertical
            // ones, so no neighbours match, and colour 4 appears only on marked cells.
            for (int r = 0; r < 10; r++) q[c][r] = (byte) ((c + 2 * r) % 4);
            Arrays.fill(((byte[][]) get(game, "quadsFrameIndex"))[c], (byte) 0);
            Arrays.fill(((byte[][]) get(game, "quadsExplosionFrameIndex"))[c], (byte) -1);
            Arrays.fill(((int[][]) get(game, "quadsDisplacementY"))[c], 0);
        }
        // The arrays are [column][row], so cell p is column p % 10, row p / 10.
        for (int p : cells) q[p % 10][p / 10] = 4;
        set(game, "bonusType", (byte) 0);
        set(game, "bonusTimer", 1000000);
    }

    private byte[][] colors() {
        return (byte[][]) get(game, "quadsColor");
    }

    private void fire(int pos) {
        set(game, "selectorPos", pos);
        game.fire();
    }

    private TreeSet<Integer> fading() {
        byte[][] f = (byte[][]) get(game, "quadsFrameIndex");
        TreeSet<Integer> s = new TreeSet<>();
        for (int c = 0; c < 10; c++)
            for (int r = 0; r < 10; r++)
                if (f[c][r] != 0) s.add(r * 10 + c);
        return s;
    }

    private static TreeSet<Integer> set(int... cells) {
        TreeSet<Integer> s = new TreeSet<>();
        for (int p : cells) s.add(p);
        return s;
    }
}
