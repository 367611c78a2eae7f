/*
 * Runs a timed tile-clearing game on a 10 by 10 grid of colored quads: firing on a cell that
 * belongs to a same-colored, edge-connected group of at least three cells clears the whole group,
 * and firing anywhere else costs 500 points. The screen calls the input methods, then update once
 * per frame with the elapsed milliseconds, then paint. update drives the fade, fall and explosion
 * animations, drops new quads into cleared columns, keeps at least ten playable cells on the board
 * and spawns timed bonuses. All per-cell state lives in parallel [column][row] arrays, and
 * restartGame must run first because it sets the quad size and the game rectangle.
 */
package sk.minotra.sjt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.sjt.fx.SoundManager;
import sk.minotra.sjt.rms.RMSHandler;
import sk.minotra.sjt.screen.ScreenGameCascade;
import sk.minotra.sjt.util.Particles;
import sk.minotra.sjt.util.RandomNum;
import sk.minotra.sjt.util.Rectangle;

public class GameCascade implements RMSHandler {

    /**
     * Neighbor bounds, selector arithmetic and the 4-bit row packing in bonusPos use the literals
     * 8, 9, 10 and 15, which assume a 10 by 10 grid.
     */
    public static final int COLS = 10;
    public static final int ROWS = 10;
    /**
     * Fade indices map to sprite frames, with each of the four frames shown for two ticks; index 0
     * means idle, and reaching index 7 gets the quad removed in update.
     */
    private static final int[] QUADSFADEFRAMESEQUENCE = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
    /**
     * Six explosion frames are each shown for two ticks, so an explosion runs for twelve ticks
     * before its index returns to -1.
     */
    private static final int[] EXPLOSIONFRAMESEQUENCE = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    private static final byte BONUS_NONE = 0;
    private static final byte BONUS_BOMB = 1;
    private static final byte BONUS_TIME = 2;
    private static final byte BONUS_MULTI2 = 3;
    /**
     * Set to 4 by restartGame and passed to getRandomByte for every new quad color.
     */
    private static int TOTALCOLORS;
    /**
     * Pixel edge of one quad, taken from the quad sprite's width; all layout and slide offsets are
     * multiples or fractions of it.
     */
    public static int QUADSIZE;
    public static Rectangle rectGameArea;
    /**
     * Packed as row * 10 + column, so 44 is column 4, row 4; paint, fire and the move methods
     * decode it with % 10 and / 10.
     */
    private int selectorPos;
    /**
     * Milliseconds left; update subtracts frame time, and each finished time bonus flight adds
     * 5000.
     */
    public long timeRemain;
    /**
     * Set to 1 at the start of every fire and doubled by each multiplier bonus hit during that
     * shot, so it only affects the shot that triggered it.
     */
    private int scoreMultiplicator;
    private int score;
    public int scoreFinal;
    private int level;
    /**
     * Color of each quad, indexed [column][row]; equal values are what the turn checks and the
     * flood fill compare.
     */
    private byte[][] quadsColor;
    /**
     * Fade progress per cell: 0 for a live quad, 1 to 7 while it fades. A nonzero value also marks
     * the cell as already destroyed, so destroyQuads and ApplyBonusBomb skip it.
     */
    private byte[][] quadsFrameIndex;
    /**
     * Explosion animation index per cell, or -1 when none is playing; it is drawn independently of
     * the quad's own fade.
     */
    private byte[][] quadsExplosionFrameIndex;
    /**
     * Vertical pixel offset of each quad from its grid slot, negative while it is still falling;
     * update brings it back to 0.
     */
    private int[][] quadsDisplacementY;
    /**
     * Horizontal pixel offset per whole column, eased toward 0 by update from either side.
     */
    private int[] quadsDisplacementX;
    private byte bonusType;
    /**
     * Milliseconds until the next bonus spawns, or, while a bonus is shown, until it expires.
     */
    private int bonusTimer;
    /**
     * Bonus cell packed as column << 4 | row; column 3, row 7 gives 55, and it is decoded with >>
     * 4 and & 15.
     */
    private int bonusPos;

    public GameCascade() {
        this.quadsColor = new byte[COLS][ROWS];
        this.quadsFrameIndex = new byte[COLS][ROWS];
        this.quadsExplosionFrameIndex = new byte[COLS][ROWS];
        this.quadsDisplacementY = new int[COLS][ROWS];
        this.quadsDisplacementX = new int[COLS];
    }

    public void restartGame(int level) {
        this.level = level;
        // Layout derives from the sprite, so restartGame must run after the resources are loaded.
        QUADSIZE = Resources.resSprs[Resources.SPR_GAM3_QUADS].getWidth();
        // Centers the grid; with a 240-pixel width and 20-pixel quads the left margin is (240 -
        // 200) >> 1 = 20.
        int marginLeft = (MainCanvas.WIDTH - QUADSIZE * COLS) >> 1;
        int marginTop = (MainCanvas.HEIGHT - QUADSIZE * ROWS) >> 1;
        rectGameArea = new Rectangle(marginLeft, marginTop, QUADSIZE * COLS, QUADSIZE * ROWS);

        // Clears effects left over from the previous round before the board is rebuilt.
        Particles.reset();
        BonusTime.reset();
        ScoreLabels.reset(Resources.resGFonts[Resources.GFONT_GAME]);

        score = 0;
        selectorPos = 44;
        TOTALCOLORS = 4;

        for (int c = 0; c < COLS; c++) {
            quadsDisplacementX[c] = 0;

            for (int r = 0; r < ROWS; r++) {
                quadsColor[c][r] = (byte) RandomNum.getRandomByte(TOTALCOLORS);
                quadsFrameIndex[c][r] = 0;
                // -1 means no explosion is playing; 0 would immediately start one.
                quadsExplosionFrameIndex[c][r] = -1;
                quadsDisplacementY[c][r] = 0;
            }
        }

        // Clears any bonus and schedules the first one 2 to 6 seconds out.
        resetBonus();
        // Every nine saved levels make one round, and each round shortens the time limit by 5
        // seconds.
        int round = RMSObjects.settings.level / 9;

        // Sets the time limit in milliseconds and the target score; for level 1 in round 2 this
        // gives 69000 - 10000 = 59000 ms. Any level outside 1 to 9 leaves both values as they
        // were.
        switch (level) {
            case 1:
                timeRemain = 69000 - round * 5000;
                scoreFinal = 50000;
                break;
            case 2:
                timeRemain = 90000 - round * 5000;
                scoreFinal = 75000;
                break;
            case 3:
                timeRemain = 120000 - round * 5000;
                scoreFinal = 100000;
                break;
            case 4:
                timeRemain = 99000 - round * 5000;
                scoreFinal = 105000;
                break;
            case 5:
                timeRemain = 120000 - round * 5000;
                scoreFinal = 155000;
                break;
            case 6:
                timeRemain = 110000 - round * 5000;
                scoreFinal = 175000;
                break;
            case 7:
                timeRemain = 125000 - round * 5000;
                scoreFinal = 195000;
                break;
            case 8:
                timeRemain = 140000 - round * 5000;
                scoreFinal = 225000;
                break;
            case 9:
                timeRemain = 180000 - round * 5000;
                scoreFinal = 250000;
                break;
        }
    }

    /**
     * Advances one frame. It runs the animations, removes faded quads, refills playable cells once
     * falling stops, runs the bonus spawn and expiry cycle, and credits finished time bonuses. Any
     * movement or fading on the board blocks a new bonus from spawning.
     */
    public void update(long lastRunLenght) {
        // Frame gaps of a second or more, such as after a pause, are ignored so the clock doesn't
        // jump.
        if (lastRunLenght < 1000) {
            this.timeRemain -= lastRunLenght;
            this.bonusTimer -= lastRunLenght;
        }

        boolean checkTurns = false;
        boolean isMoveFinished = true;
        boolean canAppearBonus = true;

        for (int c = 0; c < COLS; c++) {
            if (quadsDisplacementX[c] > 0) {
                canAppearBonus = false;
                // The column slides back a quarter quad per tick and is clamped so it never
                // overshoots 0; a 20-pixel offset takes 5, 10, 15 and then 20 pixels off, ending
                // in four ticks.
                quadsDisplacementX[c] -= QUADSIZE >> 2;

                if (quadsDisplacementX[c] < 0) {
                    quadsDisplacementX[c] = 0;
                }
            } else if (quadsDisplacementX[c] < 0) {
                canAppearBonus = false;
                quadsDisplacementX[c] += QUADSIZE >> 2;

                if (quadsDisplacementX[c] > 0) {
                    quadsDisplacementX[c] = 0;
                }
            }

            for (int r = 0; r < ROWS; r++) {
                // Falling quads gain half a quad per tick, so a quad dropped one full slot above
                // its place lands in two ticks.
                if (quadsDisplacementY[c][r] < 0) {
                    canAppearBonus = false;
                    checkTurns = true;
                    quadsDisplacementY[c][r] += QUADSIZE >> 1;

                    if (quadsDisplacementY[c][r] >= 0) {
                        quadsDisplacementY[c][r] = 0;
                    } else {
                        // Any quad still above its slot means the board hasn't settled, which
                        // holds back the turn refill below.
                        isMoveFinished = false;
                    }
                }

                // Only fades that have started (index above 0) advance, and they stop at the last
                // index so the removal pass can catch them.
                if ((quadsFrameIndex[c][r] > 0) && (quadsFrameIndex[c][r] < QUADSFADEFRAMESEQUENCE.length - 1)) {
                    canAppearBonus = false;
                    quadsFrameIndex[c][r]++;
                }

                if (quadsExplosionFrameIndex[c][r] >= 0) {
                    if (quadsExplosionFrameIndex[c][r] < EXPLOSIONFRAMESEQUENCE.length - 1) {
                        quadsExplosionFrameIndex[c][r]++;
                    } else {
                        quadsExplosionFrameIndex[c][r] = -1;
                    }
                }
            }
        }

        boolean checkBonus = false;

        // The top-to-bottom order lets one pass remove every finished quad: removeQuad only shifts
        // rows above r, and this pass has already handled those.
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                if (quadsFrameIndex[c][r] >= QUADSFADEFRAMESEQUENCE.length - 1) {
                    checkBonus = true;
                    removeQuad(c, r);
                }
            }
        }

        // If the removal broke up the group under the bonus, the bonus can no longer be fired on,
        // so it is dropped.
        if (checkBonus && (bonusType != BONUS_NONE)) {
            int c = bonusPos >> 4;
            int r = bonusPos & 15;

            if (!isTurnOnPosition(c, r)) {
                resetBonus();
            }
        }

        // Once the last falling quad lands, this makes sure at least COLS cells are playable. It
        // recolors random cells until the turn total returned by createTurn reaches 10; cells that
        // are already playable add 0.
        if (checkTurns && isMoveFinished) {
            int turns = getTurnsCount();

            while (turns < COLS) {
                turns += createTurn(RandomNum.getRandomUInt(COLS), RandomNum.getRandomUInt(ROWS));
            }
        }

        // The timer serves two purposes: with no bonus it is the spawn delay, and with a bonus
        // shown it is that bonus's remaining life.
        if (bonusTimer <= 0) {
            if (bonusType == BONUS_NONE) {
                if (canAppearBonus) {
                    int c, r;

                    // Keeps drawing random cells until one is a playable cell, so the bonus always
                    // sits on a cell that can be fired on.
                    do {
                        c = RandomNum.getRandomUInt(COLS);
                        r = RandomNum.getRandomUInt(ROWS);
                    } while (!isTurnOnPosition(c, r));

                    bonusPos = (c << 4) | r;

                    // Levels 1 and 2 give no bonus, level 3 only bombs, and level 4 an even split
                    // of time and multiplier.
                    if (level <= 2) {
                        bonusType = BONUS_NONE;
                    } else if (level == 3) {
                        bonusType = BONUS_BOMB;
                    } else if (level == 4) {
                        if (RandomNum.getRandomUInt(10) < 5) {
                            bonusType = BONUS_TIME;
                        } else {
                            bonusType = BONUS_MULTI2;
                        }
                    } else if (level >= 5) {
                        // Out of 15 draws, 0 to 6 give a bomb (7/15), 7 to 9 a time bonus (3/15),
                        // and 10 to 14 a multiplier (5/15).
                        int p = RandomNum.getRandomUInt(15);

                        if (p < 7) {
                            bonusType = BONUS_BOMB;
                        } else if (p < 10) {
                            bonusType = BONUS_TIME;
                        } else {
                            bonusType = BONUS_MULTI2;
                        }
                    }

                    // The spawned bonus stays for 3 seconds unless it is fired on sooner.
                    bonusTimer = 3000;
                }
            } else {
                // The shown bonus ran out unused; it is removed and the next spawn delay is drawn.
                resetBonus();
            }
        }

        Particles.update();
        ScoreLabels.update();
        BonusTime.update();

        // Each time icon that finished its flight adds 5 seconds, so two arriving together show
        // "+10s" and add 10000 ms.
        int count = BonusTime.getFinishedCount();

        if (count > 0) {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_TIME]);
            ScoreLabels.create("+" + Integer.toString(count * 5) + "s", ScreenGameCascade.posXtime, ScreenGameCascade.posY2icons, MainCanvas.HEIGHT / 5, -(MainCanvas.WIDTH >> 1), 20);
            timeRemain += (count * 5 * 1000);
        }
    }

    /**
     * Spawn delay is 2000 plus a random draw of up to 4000 ms, so a bonus comes 2 to 6 seconds
     * later.
     */
    private void resetBonus() {
        bonusType = BONUS_NONE;
        bonusTimer = RandomNum.getRandomUInt(4000) + 2000;
    }

    /**
     * Makes the cell (c, r) playable if it isn't already. It tries the same 18 three-cell shapes
     * as isTurnOnPosition in the same order, and at the first shape whose two partner cells
     * already share a color it recolors (c, r) to match. The result counts each partner that
     * wasn't playable before, plus one for the cell itself, so it returns 0 when the cell was
     * already playable.
     */
    private int createTurn(int c, int r) {
        int newTurns = 0;

        if (!isTurnOnPosition(c, r)) {
            // The first branches extend an existing pair in a straight line. Those after the two
            // middle cases join an orthogonal pair into an L, or join a neighbor and its diagonal.
            if ((c > 1) && (quadsColor[c - 1][r] == quadsColor[c - 2][r])) {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c - 2, r)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r];
            } else if ((r > 1) && (quadsColor[c][r - 1] == quadsColor[c][r - 2])) {
                if (!isTurnOnPosition(c, r - 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r - 2)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c][r - 1];
            } else if ((c < 8) && (quadsColor[c + 1][r] == quadsColor[c + 2][r])) {
                if (!isTurnOnPosition(c + 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c + 2, r)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c + 1][r];
            } else if ((r < 8) && (quadsColor[c][r + 1] == quadsColor[c][r + 2])) {
                if (!isTurnOnPosition(c, r + 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r + 2)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c][r + 1];
            } else if ((c > 0) && (c < 9) && (quadsColor[c - 1][r] == quadsColor[c + 1][r])) {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c + 1, r)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r];
            } else if ((r > 0) && (r < 9) && (quadsColor[c][r - 1] == quadsColor[c][r + 1])) {
                if (!isTurnOnPosition(c, r - 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c][r - 1];
            } else if ((c > 0) && (r > 0) && (quadsColor[c - 1][r] == quadsColor[c][r - 1])) {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r - 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r];
            } else if ((c > 0) && (r < 9) && (quadsColor[c - 1][r] == quadsColor[c][r + 1])) {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r];
            } else if ((c < 9) && (r > 0) && (quadsColor[c + 1][r] == quadsColor[c][r - 1])) {
                if (!isTurnOnPosition(c + 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r - 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c + 1][r];
            } else if ((c < 9) && (r < 9) && (quadsColor[c + 1][r] == quadsColor[c][r + 1])) {
                if (!isTurnOnPosition(c + 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c + 1][r];
            } else if ((c > 0) && (r > 0) && (quadsColor[c - 1][r] == quadsColor[c - 1][r - 1])) {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c - 1, r - 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r];
            } else if ((c > 0) && (r < 9) && (quadsColor[c - 1][r + 1] == quadsColor[c][r + 1])) {
                if (!isTurnOnPosition(c - 1, r + 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r + 1];
            } else if ((c < 9) && (r > 0) && (quadsColor[c + 1][r - 1] == quadsColor[c][r - 1])) {
                if (!isTurnOnPosition(c + 1, r - 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r - 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c + 1][r - 1];
            } else if ((c < 9) && (r < 9) && (quadsColor[c + 1][r] == quadsColor[c + 1][r + 1])) {
                if (!isTurnOnPosition(c + 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c + 1, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c + 1][r];
            } else if ((c > 0) && (r > 0) && (quadsColor[c - 1][r - 1] == quadsColor[c][r - 1])) {
                if (!isTurnOnPosition(c - 1, r - 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c, r - 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r - 1];
            } else if ((c > 0) && (r < 9) && (quadsColor[c - 1][r] == quadsColor[c - 1][r + 1])) {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c - 1, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r];
            } else if ((c < 9) && (r > 0) && (quadsColor[c + 1][r - 1] == quadsColor[c + 1][r])) {
                if (!isTurnOnPosition(c + 1, r - 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c + 1, r)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c + 1][r - 1];
            } else if ((c < 9) && (r < 9) && (quadsColor[c][r + 1] == quadsColor[c + 1][r + 1])) {
                if (!isTurnOnPosition(c, r + 1)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c + 1, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c][r + 1];
            } else if (c < 5) {
                if (r < 5) {
                    if (!isTurnOnPosition(c + 1, r)) {
                        newTurns++;
                    }

                    if (!isTurnOnPosition(c + 1, r + 1)) {
                        newTurns++;
                    }

                    newTurns++;
                    // Two cells change color here: for c = 2, r = 3, cells (2,3) and (3,3) take
                    // the color of (3,4).
                    quadsColor[c][r] = quadsColor[c + 1][r + 1];
                    quadsColor[c + 1][r] = quadsColor[c + 1][r + 1];
                } else {
                    if (!isTurnOnPosition(c + 1, r)) {
                        newTurns++;
                    }

                    if (!isTurnOnPosition(c + 1, r - 1)) {
                        newTurns++;
                    }

                    newTurns++;
                    quadsColor[c][r] = quadsColor[c + 1][r - 1];
                    quadsColor[c + 1][r] = quadsColor[c + 1][r - 1];
                }
            } else if (r < 5) {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c - 1, r + 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r + 1];
                quadsColor[c - 1][r] = quadsColor[c - 1][r + 1];
            } else {
                if (!isTurnOnPosition(c - 1, r)) {
                    newTurns++;
                }

                if (!isTurnOnPosition(c - 1, r - 1)) {
                    newTurns++;
                }

                newTurns++;
                quadsColor[c][r] = quadsColor[c - 1][r - 1];
                quadsColor[c - 1][r] = quadsColor[c - 1][r - 1];
            }
        }

        return newTurns;
    }

    /**
     * Flood fill over edge-connected quads of the same color, starting at (c, r); it returns how
     * many quads it destroyed, including any extra ones from bombs.
     */
    private int destroyQuads(int c, int r) {
        int destroyed = 0;

        // A cell that is already fading has been visited or blown up, which stops the recursion
        // from looping back through the group.
        if (quadsFrameIndex[c][r] != 0) {
            destroyed = 0;
        } else {
            // destroyOneQuad marks the cell but leaves its color in place, so the comparisons
            // below still see the group.
            destroyed = destroyOneQuad(c, r);

            if (c > 0 && quadsColor[c - 1][r] == quadsColor[c][r]) {
                destroyed += destroyQuads(c - 1, r);
            }

            if (c < 9 && quadsColor[c + 1][r] == quadsColor[c][r]) {
                destroyed += destroyQuads(c + 1, r);
            }

            if (r > 0 && quadsColor[c][r - 1] == quadsColor[c][r]) {
                destroyed += destroyQuads(c, r - 1);
            }

            if (r < 9 && quadsColor[c][r + 1] == quadsColor[c][r]) {
                destroyed += destroyQuads(c, r + 1);
            }
        }

        return destroyed;
    }

    /**
     * Starts the fade on one quad and, if the bonus sits on this cell, applies it once. It returns
     * 1 plus the number of quads a bomb destroyed.
     */
    private int destroyOneQuad(int c, int r) {
        int destroyed = 1;
        quadsFrameIndex[c][r] = 1;

        if ((c == (bonusPos >> 4)) && (r == (bonusPos & 15))) {
            if (bonusType == BONUS_TIME) {
                // Pixel center of the cell, which is where the time icon starts its flight.
                int posX = rectGameArea.x + QUADSIZE * c + (QUADSIZE >> 1);
                int posY = rectGameArea.y + QUADSIZE * r + (QUADSIZE >> 1);
                // Each step argument is the distance to the time display shifted left 8 bits and
                // divided by 10; a 100-pixel gap gives (100 << 8) / 10 = 2560.
                BonusTime.create(Resources.resImgs[Resources.IMG_GAM2_BONUSTIME], posX, posY,
                        ((ScreenGameCascade.posXtime - posX) << 8) / 10,
                        ((ScreenGameCascade.posY2icons - posY) << 8) / 10, 10);
            }

            if (bonusType == BONUS_BOMB) {
                SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_EXPLOSION]);

                destroyed += ApplyBonusBomb(c, r);
            }

            if (bonusType == BONUS_MULTI2) {
                // Doubles the multiplier for the current shot, so the score from fire is worth
                // twice as much.
                scoreMultiplicator *= 2;
            }

            // Clearing the bonus here stops it from firing again and starts the next spawn delay.
            resetBonus();
        }

        return destroyed;
    }

    /**
     * Drops a finished quad out of column c. Everything above row r moves down one slot, keeping
     * its on-screen position through a negative offset, and a new random quad enters at row 0.
     */
    private void removeQuad(int c, int r) {
        for (int i = r; i > 0; i--) {
            quadsColor[c][i] = quadsColor[c][i - 1];
            quadsFrameIndex[c][i] = quadsFrameIndex[c][i - 1];
            // Subtracting one quad keeps the moved quad drawn where it was, and update then slides
            // it down into its new slot.
            quadsDisplacementY[c][i] = quadsDisplacementY[c][i - 1] - QUADSIZE;

            // An explosion moves down only when the cell above has one playing; otherwise the
            // explosion on row i is left as it is.
            if (quadsExplosionFrameIndex[c][i - 1] >= 0) {
                quadsExplosionFrameIndex[c][i] = quadsExplosionFrameIndex[c][i - 1];
            }

            // The bonus follows its quad down; adding 1 raises the row in the low four bits, so 55
            // (column 3, row 7) becomes 56.
            if ((bonusType != BONUS_NONE) && (c == (bonusPos >> 4)) && (i - 1 == (bonusPos & 15))) {
                bonusPos++;
            }
        }

        // New top quad, placed half a quad above the quad below it so the column keeps falling as
        // one piece.
        quadsColor[c][0] = (byte) RandomNum.getRandomByte(TOTALCOLORS);
        quadsFrameIndex[c][0] = 0;
        // This uses row 1's offset after the shift, so it is already one quad higher than before.
        quadsDisplacementY[c][0] = quadsDisplacementY[c][1] - (QUADSIZE >> 1);
    }

    /**
     * Starts an explosion on the cell and its up-to-eight neighbors, and destroys each neighbor
     * whose color differs and that isn't already fading. Same-colored neighbors are skipped; the
     * edge-connected ones are cleared by the flood fill in destroyQuads anyway. It returns only
     * the extra quads, not the center.
     */
    private int ApplyBonusBomb(int c, int r) {
        int count = 0;
        // The center quad's color decides which neighbors the blast may remove.
        byte color = quadsColor[c][r];

        quadsExplosionFrameIndex[c][r] = 0;

        if (r > 0) {
            quadsExplosionFrameIndex[c][r - 1] = 0;
            if ((quadsColor[c][r - 1] != color) && (quadsFrameIndex[c][r - 1] == 0)) {
                destroyOneQuad(c, r - 1);
                count++;
            }
        }

        if (r < 9) {
            quadsExplosionFrameIndex[c][r + 1] = 0;
            if ((quadsColor[c][r + 1] != color) && (quadsFrameIndex[c][r + 1] == 0)) {
                destroyOneQuad(c, r + 1);
                count++;
            }
        }

        if (c > 0) {
            quadsExplosionFrameIndex[c - 1][r] = 0;
            if ((quadsColor[c - 1][r] != color) && (quadsFrameIndex[c - 1][r] == 0)) {
                destroyOneQuad(c - 1, r);
                count++;
            }

            if (r > 0) {
                quadsExplosionFrameIndex[c - 1][r - 1] = 0;
                if ((quadsColor[c - 1][r - 1] != color) && (quadsFrameIndex[c - 1][r - 1] == 0)) {
                    destroyOneQuad(c - 1, r - 1);
                    count++;
                }
            }

            if (r < 9) {
                quadsExplosionFrameIndex[c - 1][r + 1] = 0;
                if ((quadsColor[c - 1][r + 1] != color) && (quadsFrameIndex[c - 1][r + 1] == 0)) {
                    destroyOneQuad(c - 1, r + 1);
                    count++;
                }
            }
        }

        if (c < 9) {
            quadsExplosionFrameIndex[c + 1][r] = 0;
            if ((quadsColor[c + 1][r] != color) && (quadsFrameIndex[c + 1][r] == 0)) {
                destroyOneQuad(c + 1, r);
                count++;
            }

            if (r > 0) {
                quadsExplosionFrameIndex[c + 1][r - 1] = 0;
                if ((quadsColor[c + 1][r - 1] != color) && (quadsFrameIndex[c + 1][r - 1] == 0)) {
                    destroyOneQuad(c + 1, r - 1);
                    count++;
                }
            }

            if (r < 9) {
                quadsExplosionFrameIndex[c + 1][r + 1] = 0;
                if ((quadsColor[c + 1][r + 1] != color) && (quadsFrameIndex[c + 1][r + 1] == 0)) {
                    destroyOneQuad(c + 1, r + 1);
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Quads and particles are drawn clipped to the grid, so quads still falling in from above row
     * 0 stay hidden. The clip is then reset so score labels and time icons can fly out over the
     * rest of the screen.
     */
    public void paint(Graphics g) {
        g.setClip(rectGameArea.x, rectGameArea.y, rectGameArea.width, rectGameArea.height);

        paintGameQuads(g);
        // The selector is centered on its cell, decoding column and row from selectorPos.
        g.drawImage(Resources.resImgs[Resources.IMG_GAM3_SELECTOR],
                rectGameArea.x + (selectorPos % 10) * QUADSIZE + (QUADSIZE >> 1),
                rectGameArea.y + (selectorPos / 10) * QUADSIZE + (QUADSIZE >> 1),
                Graphics.HCENTER | Graphics.VCENTER);
        Particles.paint(g);

        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

        ScoreLabels.paint(g);
        BonusTime.paint(g);
    }

    /**
     * Draws in three passes, so bonuses lie over the quads and explosions over both.
     */
    private void paintGameQuads(Graphics g) {
        Sprite sprQuad = Resources.resSprs[Resources.SPR_GAM3_QUADS];

        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // Only non-negative colors are drawn.
                if (quadsColor[c][r] >= 0) {
                    int paintX = rectGameArea.x + QUADSIZE * c + quadsDisplacementX[c];
                    int paintY = rectGameArea.y + QUADSIZE * r + quadsDisplacementY[c][r];

                    // Four frames per color: color 2 at fade index 5 maps to sequence value 2, so
                    // frame 2 * 4 + 2 = 10.
                    sprQuad.setFrame(quadsColor[c][r] * 4 + QUADSFADEFRAMESEQUENCE[quadsFrameIndex[c][r]]);
                    sprQuad.setPosition(paintX, paintY);
                    sprQuad.paint(g);
                }
            }
        }

        if (bonusType != BONUS_NONE) {
            int c = bonusPos >> 4;
            int r = bonusPos & 15;
            // The bonus uses the same offsets as its quad, so it falls and slides along with it.
            int paintX = rectGameArea.x + QUADSIZE * c + quadsDisplacementX[c];
            int paintY = rectGameArea.y + QUADSIZE * r + quadsDisplacementY[c][r];
            Sprite sprBonusMulti;

            switch (bonusType) {
                case BONUS_BOMB:
                    g.drawImage(Resources.resImgs[Resources.IMG_GAM3_BONUSBOMB], (QUADSIZE >> 1) + paintX, (QUADSIZE >> 1) + paintY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case BONUS_MULTI2:
                    sprBonusMulti = Resources.resSprs[Resources.SPR_GAM3_BONUSMULTI];

                    sprBonusMulti.setFrame(quadsColor[c][r]);
                    // The multiplier sprite picks its frame by the quad's color and sits centered
                    // horizontally, resting on the cell's bottom edge.
                    sprBonusMulti.setPosition((QUADSIZE >> 1) + paintX - (sprBonusMulti.getWidth() >> 1), QUADSIZE + paintY - sprBonusMulti.getHeight());
                    sprBonusMulti.paint(g);
                    break;
                case BONUS_TIME:
                    g.drawImage(Resources.resImgs[Resources.IMG_GAM2_BONUSTIME], (QUADSIZE >> 1) + paintX, (QUADSIZE >> 1) + paintY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
            }
        }

        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (quadsColor[c][r] >= 0) {
                    if (quadsExplosionFrameIndex[c][r] >= 0) {
                        // Explosions ignore the slide offsets and stay on the grid slot where they
                        // began.
                        int paintX = rectGameArea.x + QUADSIZE * c;
                        int paintY = rectGameArea.y + QUADSIZE * r;
                        Sprite sprExplosion = Resources.resSprs[Resources.SPR_GAM2_EXPLOSION];

                        sprExplosion.setFrame(EXPLOSIONFRAMESEQUENCE[quadsExplosionFrameIndex[c][r]]);
                        sprExplosion.setPosition((QUADSIZE >> 1) + paintX - (sprExplosion.getWidth() >> 1),
                                (QUADSIZE >> 1) + paintY - (sprExplosion.getHeight() >> 1));
                        sprExplosion.paint(g);
                    }
                }
            }
        }
    }

    /**
     * Selector moves wrap within the row or column: at column 0, moving left adds 9, so 40 becomes
     * 49, the same row at column 9.
     */
    public void moveLeft() {
        if ((selectorPos % 10) > 0) {
            selectorPos--;
        } else {
            selectorPos += 9;
        }
    }

    public void moveRight() {
        if ((selectorPos % 10) < 9) {
            selectorPos++;
        } else {
            selectorPos -= 9;
        }
    }

    /**
     * Vertical moves step by 10; from row 0, moving up adds 90, so 4 becomes 94.
     */
    public void moveUp() {
        if ((selectorPos / 10) > 0) {
            selectorPos -= 10;
        } else {
            selectorPos += 90;
        }
    }

    public void moveDown() {
        if ((selectorPos / 10) < 9) {
            selectorPos += 10;
        } else {
            selectorPos -= 90;
        }
    }

    /**
     * Fires on the selected cell. A playable cell plays a sound for its color and clears its whole
     * group through destroyQuads; any other cell costs 500 points, and the score never goes below
     * 0.
     */
    public void fire() {
        int c = selectorPos % 10;
        int r = selectorPos / 10;
        byte color = quadsColor[c][r];

        // Negative colors are ignored and cost nothing.
        if (color < 0) {
            return;
        }

        int destroyed = 0;
        // Reset before the flood fill so a multiplier bonus hit in this shot doubles only this
        // shot's score.
        this.scoreMultiplicator = 1;

        if (isTurnOnPosition(c, r)) {
            if (quadsColor[c][r] == 0) {
                SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_REMOVE30]);
            } else if (quadsColor[c][r] == 1) {
                SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_REMOVE31]);
            } else if (quadsColor[c][r] == 2) {
                SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_REMOVE32]);
            } else if (quadsColor[c][r] == 3) {
                SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_REMOVE33]);
            } else if (quadsColor[c][r] == 4) {
                SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_REMOVE34]);
            }

            destroyed = destroyQuads(c, r);
        } else {
            score -= 500;

            if (score < 0) {
                score = 0;
            }

            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_REMOVE34]);
        }

        if (destroyed > 0) {
            // Points per quad double for each size step passed: 100 for up to 4 quads, then 200,
            // 400, 800, 1600, and 3200 above 64. Ten quads give 10 * 400 = 4000, or 8000 with one
            // multiplier.
            int z = 100;

            if (destroyed > 4) {
                z *= 2;
            }
            if (destroyed > 8) {
                z *= 2;
            }
            if (destroyed > 16) {
                z *= 2;
            }
            if (destroyed > 32) {
                z *= 2;
            }
            if (destroyed > 64) {
                z *= 2;
            }

            score += destroyed * z * scoreMultiplicator;
        }
    }

    /**
     * A cell is playable when it and two same-colored cells form a straight or L-shaped group of
     * three. The 18 tests cover every such shape that contains the cell, so this is true exactly
     * when the cell lies in an edge-connected same-color group of at least three cells.
     */
    private boolean isTurnOnPosition(int c, int r) {
        byte color = quadsColor[c][r];
        return (((c > 1) && (quadsColor[c - 1][r] == color) && (quadsColor[c - 2][r] == color))
                || ((r > 1) && (quadsColor[c][r - 1] == color) && (quadsColor[c][r - 2] == color))
                || ((c < 8) && (quadsColor[c + 1][r] == color) && (quadsColor[c + 2][r] == color))
                || ((r < 8) && (quadsColor[c][r + 1] == color) && (quadsColor[c][r + 2] == color)))
                || ((c > 0) && (c < 9) && (quadsColor[c - 1][r] == color) && (quadsColor[c + 1][r] == color))
                || ((r > 0) && (r < 9) && (quadsColor[c][r - 1] == color) && (quadsColor[c][r + 1] == color))
                || ((c > 0) && (r > 0) && (quadsColor[c - 1][r] == color) && (quadsColor[c][r - 1] == color))
                || ((c > 0) && (r < 9) && (quadsColor[c - 1][r] == color) && (quadsColor[c][r + 1] == color))
                || ((c < 9) && (r > 0) && (quadsColor[c + 1][r] == color) && (quadsColor[c][r - 1] == color))
                || ((c < 9) && (r < 9) && (quadsColor[c + 1][r] == color) && (quadsColor[c][r + 1] == color))
                || ((c > 0) && (r > 0) && (quadsColor[c - 1][r] == color) && (quadsColor[c - 1][r - 1] == color))
                || ((c > 0) && (r < 9) && (quadsColor[c - 1][r + 1] == color) && (quadsColor[c][r + 1] == color))
                || ((c < 9) && (r > 0) && (quadsColor[c + 1][r - 1] == color) && (quadsColor[c][r - 1] == color))
                || ((c < 9) && (r < 9) && (quadsColor[c + 1][r] == color) && (quadsColor[c + 1][r + 1] == color))
                || ((c > 0) && (r > 0) && (quadsColor[c - 1][r - 1] == color) && (quadsColor[c][r - 1] == color))
                || ((c > 0) && (r < 9) && (quadsColor[c - 1][r] == color) && (quadsColor[c - 1][r + 1] == color))
                || ((c < 9) && (r > 0) && (quadsColor[c + 1][r - 1] == color) && (quadsColor[c + 1][r] == color))
                || ((c < 9) && (r < 9) && (quadsColor[c][r + 1] == color) && (quadsColor[c + 1][r + 1] == color));
    }

    /**
     * Counts playable cells over the whole grid; update uses it to decide how many createTurn
     * calls are still needed.
     */
    private int getTurnsCount() {
        int count = 0;

        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                if (isTurnOnPosition(c, r)) {
                    count++;
                }
            }
        }

        return count;
    }

    public int getScore() {
        return this.score;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Truncates toward zero, so 59999 ms reports 59.
     */
    public int getTimeInSec() {
        return (int) (timeRemain / 1000);
    }

    /**
     * A press inside the grid only moves the selector to the touched cell; the shot comes on
     * release.
     */
    public void pointerPressed(int x, int y) {
        if (rectGameArea.contains(x, y)) {
            int c = (x - rectGameArea.x) / QUADSIZE;
            int r = (y - rectGameArea.y) / QUADSIZE;

            selectorPos = r * 10 + c;
        }
    }

    /**
     * The release fires on the cell chosen by the press, provided the release point is still
     * inside the grid.
     */
    public void pointerReleased(int x, int y) {
        if (rectGameArea.contains(x, y)) {
            fire();
        }
    }

    public boolean isGameOver() {
        return (timeRemain <= 0);
    }

    public boolean isLevelDone() {
        return (score >= scoreFinal);
    }

    public boolean isTimeUp() {
        return (timeRemain <= 0);
    }

    /**
     * Reads fields in exactly the order save writes them: a 33-byte header, then for each column
     * 10 cells of 7 bytes plus a 4-byte column offset, 773 bytes in all. The layout, QUADSIZE,
     * rectGameArea and TOTALCOLORS are not stored and come from restartGame.
     */
    @Override
    public void load(DataInputStream dis, String rmsName) throws IOException {
        timeRemain = dis.readLong();
        score = dis.readInt();
        scoreMultiplicator = dis.readInt();
        selectorPos = dis.readInt();
        level = dis.readInt();
        bonusType = dis.readByte();
        bonusPos = dis.readInt();
        bonusTimer = dis.readInt();

        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                quadsColor[c][r] = dis.readByte();
                quadsFrameIndex[c][r] = dis.readByte();
                quadsExplosionFrameIndex[c][r] = dis.readByte();
                quadsDisplacementY[c][r] = dis.readInt();
            }
            quadsDisplacementX[c] = dis.readInt();
        }
    }

    /**
     * Any change to this order or these types must be mirrored in load, or restored games will
     * read shifted values.
     */
    @Override
    public void save(DataOutputStream dos, String rmsName) throws IOException {
        dos.writeLong(timeRemain);
        dos.writeInt(score);
        dos.writeInt(scoreMultiplicator);
        dos.writeInt(selectorPos);
        dos.writeInt(level);
        dos.writeByte(bonusType);
        dos.writeInt(bonusPos);
        dos.writeInt(bonusTimer);

        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                dos.writeByte(quadsColor[c][r]);
                dos.writeByte(quadsFrameIndex[c][r]);
                dos.writeByte(quadsExplosionFrameIndex[c][r]);
                dos.writeInt(quadsDisplacementY[c][r]);
            }
            dos.writeInt(quadsDisplacementX[c]);
        }
    }

    @Override
    public void setDefault(DataOutputStream dos, String rmsName) throws IOException {
    }
}
