/*
 * Runs one level of the cascade game on screen: beforeShow loads assets, restarts the level and
 * resumes any saved game. Then update drives three phases: a mentor image with an intro dialog
 * sliding in and out, live play handed to the shared RMSObjects.gameCascade, and a result dialog
 * held for a delay. Key and pointer callbacks feed the same phases, and the area around the pause
 * icon acts as a key that saves the game and returns to the main menu. Icon anchors are static
 * fields recomputed by calculatePositions each time the screen is shown.
 */
package sk.minotra.sjt.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.sjt.Common;
import sk.minotra.sjt.GameCascade;
import sk.minotra.sjt.MainCanvas;
import sk.minotra.sjt.RMSObjects;
import sk.minotra.sjt.Resolution;
import sk.minotra.sjt.Resources;
import sk.minotra.sjt.Sounds;
import sk.minotra.sjt.graphics.GFont;
import sk.minotra.sjt.graphics.Rendering2D;
import sk.minotra.sjt.text.PreparedText;
import sk.minotra.sjt.util.Keys;
import sk.minotra.sjt.util.Rectangle;

public class ScreenGameCascade implements IScreen
{
    /**
     * Index into rectItems of the touch area around the pause icon; TOTAL_COMP_IDS sizes that
     * array.
     */
    private static final int COMP_ID_RIGHTFK = 0;
    private static final int TOTAL_COMP_IDS = 1;

    /**
     * Icon anchors set by calculatePositions: score and time share one x, level and pause use
     * posXpause, and icons stand on posY1icons above the game area or on posY2icons below it.
     */
    public static int posXscore;
    public static int posXtime;
    public static int posXpause;
    public static int posY1icons;
    public static int posY2icons;

    /**
     * Gap between an icon and its number: half the game font height.
     */
    private static int gameIconMargin;

    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];
    /**
     * Dialog frame and the inset text area inside it, built in calculatePositions for the intro
     * and rebuilt in update for the result message.
     */
    private Rectangle rectDialog;
    private Rectangle rectText;

    private MainCanvas mainCanvas;

    /**
     * Latch set by the first update that sees the game over, so the one-time result work runs
     * once; gameOverDelay then counts down from 1500 by each run length, and input only leaves the
     * screen once it is below zero.
     */
    private boolean isGameOver;
    private int gameOverDelay;

    /**
     * mentor is true while the intro is shown; mentorInc is the per-update step of mentorPosX:
     * positive while sliding in, zero while waiting, negative while sliding out.
     */
    private boolean mentor;
    private int mentorInc;
    private int mentorPosX;

    /**
     * Wrapped text of whichever dialog is current, laid out to that dialog's inner width.
     */
    private PreparedText preparedText;

    public ScreenGameCascade(MainCanvas aMainCanvas)
    {
        this.mainCanvas = aMainCanvas;
        this.isGameOver = false;
    }

    public void beforeShow()
    {
        MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
        Resources.loadImages(new int[] { Resources.IMG_GAM3_BG, Resources.IMG_GAM3_SELECTOR, Resources.IMG_GAM_ICOSCORE, Resources.IMG_GAM_ICOLEVEL, Resources.IMG_GAM_ICOPAUSE, Resources.IMG_GAM_ICOTIME, Resources.IMG_GAM2_BONUSTIME, Resources.IMG_GAM3_BONUSBOMB, Resources.IMG_GAM_MENTOR });
        Resources.loadSprites(new int[] { Resources.SPR_MNU_DIALOG, Resources.SPR_GAM3_QUADS, Resources.SPR_GAM2_EXPLOSION, Resources.SPR_GAM3_BONUSMULTI });
        Resources.loadGFonts(new int[] { Resources.GFONT_GAME, Resources.GFONT_MAIN });

        // Maps the stored level onto 1..9: level 0 gives 1, 8 gives 9, and 9 wraps back to 1.
        RMSObjects.gameCascade.restartGame(RMSObjects.settings.level % 9 + 1);
        // Runs after restartGame and font loading because it reads the game font, the game area,
        // and the level's scoreFinal and timeRemain for the intro text. Those values come from the
        // restarted level, since the saved game is loaded only afterwards.
        calculatePositions();

        RMSObjects.createRMSConnect(RMSObjects.RMS_GAME);
        // A saved game is resumed. If the load fails, the record is deleted and the
        // level restarted, so play begins from a fresh level rather than from what the failed load
        // left.
        if (RMSObjects.rmsConnects[RMSObjects.RMS_GAME].isExist())
            if (!RMSObjects.rmsConnects[RMSObjects.RMS_GAME].load())
            {
                RMSObjects.rmsConnects[RMSObjects.RMS_GAME].delete();
                RMSObjects.gameCascade.restartGame(RMSObjects.settings.level % 9 + 1);
            }
    }

    /**
     * Releases the loaded assets, closes the game record connection and stops the music.
     */
    public void afterHide()
    {
        Resources.freeImages(new int[] { Resources.IMG_GAM3_BG, Resources.IMG_GAM3_SELECTOR, Resources.IMG_GAM_ICOSCORE, Resources.IMG_GAM_ICOLEVEL, Resources.IMG_GAM_ICOPAUSE, Resources.IMG_GAM_ICOTIME, Resources.IMG_GAM_ICOLIFE, Resources.IMG_GAM2_BONUSTIME, Resources.IMG_GAM3_BONUSBOMB, Resources.IMG_GAM_MENTOR });
        Resources.freeSprites(new int[] { Resources.SPR_MNU_DIALOG, Resources.SPR_GAM3_QUADS, Resources.SPR_GAM2_EXPLOSION, Resources.SPR_GAM3_BONUSMULTI });
        Resources.freeGFont(Resources.GFONT_GAME);
        Resources.freeGFont(Resources.GFONT_MAIN);
        RMSObjects.freeRMSConnect(RMSObjects.RMS_GAME);
        MainCanvas.soundManager.Stop();
    }

    /**
     * Only a game still in play is saved; the main menu then becomes the screen to return to after
     * the interruption.
     */
    public void beforeInteruption()
    {
        if (!RMSObjects.gameCascade.isGameOver())
        {
            saveGame();
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_MAINMENU));
        }
    }

    public void afterInteruption()
    {
    }

    /**
     * Replaces each non-overlapping match, scanning left to right: replace("a[0]b[0]", "[0]", "7")
     * gives "a7b7", and replace("aaa", "aa", "x") gives "xa".
     */
    public static String replace(String _text, String _searchStr, String _replacementStr)
    {
        int searchStringPos;
        int startPos;
        int searchStringLength;

        // build result back as StringBuffer
        StringBuffer sb = new StringBuffer();

        searchStringPos = _text.indexOf(_searchStr);
        startPos = 0;
        searchStringLength = _searchStr.length();

        // Each pass copies the text between the end of the previous match and this match, appends
        // the replacement, and resumes the search just past the match.
        while (searchStringPos != -1)
        {
            sb.append(_text.substring(startPos, searchStringPos)).append(_replacementStr);
            startPos = searchStringPos + searchStringLength;
            searchStringPos = _text.indexOf(_searchStr, startPos);
        }

        // make sure the last part is added:
        sb.append(_text.substring(startPos, _text.length()));

        return sb.toString();
    }

    private void calculatePositions()
    {
        gameIconMargin = Resources.resGFonts[Resources.GFONT_GAME].getHeight() >> 1;
        // Each icon row sits 29/220 of the game area height plus a resolution offset outside the
        // area; for example, a height of 220 puts row 1 29 pixels above the area's top, before the
        // offset.
        posY1icons = GameCascade.rectGameArea.y - (29 * GameCascade.rectGameArea.height) / 220 - Resolution.Gam3IconDspY;
        posY2icons = GameCascade.rectGameArea.getBottom() + (29 * GameCascade.rectGameArea.height) / 220 + Resolution.Gam3IconDspY;

        // Offsets scale with a 240-pixel reference width: at WIDTH 240 the left column is at 120 -
        // 105 = 15 and the right column at 120 + 75 = 195, each plus its resolution offset.
        posXscore = (MainCanvas.WIDTH >> 1) - (105 * MainCanvas.WIDTH / 240) + Resolution.IconLeftDspX;
        posXtime = (MainCanvas.WIDTH >> 1) - (105 * MainCanvas.WIDTH / 240) + Resolution.IconLeftDspX;
        posXpause = (MainCanvas.WIDTH >> 1) + (75 * MainCanvas.WIDTH / 240) + Resolution.IconRightDspX;

        // The pause icon is drawn with its bottom-left corner at (posXpause, posY2icons).
        int pauseIconPosY = posY2icons - Resources.resImgs[Resources.IMG_GAM_ICOPAUSE].getHeight();
        // The touch area runs from the pause icon's top-left corner to the right and bottom screen
        // edges, so touches below or to the right of the icon also count.
        rectItems[COMP_ID_RIGHTFK] = new Rectangle(posXpause, pauseIconPosY, MainCanvas.WIDTH - posXpause, MainCanvas.HEIGHT - pauseIconPosY);

        // The intro dialog is six sprite widths wide; the text gets one sprite width less, leaving
        // half a sprite of border on each side.
        int dialogWidth = Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth() * 6;
        preparedText = new PreparedText(Resources.resGFonts[Resources.GFONT_MAIN]);
        // Fills [0] with the final score and [1] with timeRemain / 1000; for example, 90500 gives
        // "90".
        preparedText.prepareText(replace(replace(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVELINFO), "[0]", Integer.toString(RMSObjects.gameCascade.scoreFinal)), "[1]", Long.toString(RMSObjects.gameCascade.timeRemain / 1000L)),
                                 dialogWidth - Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth());

        int dialogHeight = preparedText.getTextHeight() + Resources.resSprs[Resources.SPR_MNU_DIALOG].getHeight();

        // Set against the right screen edge and centred vertically; rectText is inset by half a
        // sprite on every side.
        rectDialog = new Rectangle(MainCanvas.WIDTH - dialogWidth, (MainCanvas.HEIGHT >> 1) - (dialogHeight >> 1), dialogWidth, dialogHeight);
        rectText = new Rectangle(rectDialog.x + (Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth() >> 1), rectDialog.y + (Resources.resSprs[Resources.SPR_MNU_DIALOG].getHeight() >> 1),
                                 dialogWidth - Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth(), dialogHeight - Resources.resSprs[Resources.SPR_MNU_DIALOG].getHeight());

        // Pushes the dialog one mentor width past the right edge; update moves it back left by
        // mentorInc each step, so it slides in together with the mentor.
        rectDialog.x += Resources.resImgs[Resources.IMG_GAM_MENTOR].getWidth();

        // mentor slides in from the left edge
        mentor = true;
        mentorPosX = -Resources.resImgs[Resources.IMG_GAM_MENTOR].getWidth();
        // One eighth of the mentor width, so sliding in takes about eight updates: width 64 steps
        // -64, -56, ... up to 0.
        mentorInc = Resources.resImgs[Resources.IMG_GAM_MENTOR].getWidth() >> 3;
    }

    public void update(long lastRunLenght)
    {
        if (RMSObjects.gameCascade.isGameOver())
        {
            if (!isGameOver)
            {
                // On the first update after the game ends: start the countdown, delete the saved
                // game so it cannot be resumed, and, when sound is on, swap the music for a win or
                // lose tune played once. Later updates only subtract the run length from the
                // delay.
                gameOverDelay = 1500;
                isGameOver = true;
                RMSObjects.rmsConnects[RMSObjects.RMS_GAME].delete();
                if (MainCanvas.soundManager.IsSoundOn())
                {
                    MainCanvas.soundManager.Stop();
                    if (RMSObjects.gameCascade.isLevelDone())
                        MainCanvas.soundManager.Play(Sounds.MUSIC_WIN, 1);
                    else
                        MainCanvas.soundManager.Play(Sounds.MUSIC_OVER, 1);
                }

                // The result dialog is wider than the intro, at eight sprite widths, and is
                // centred both ways.
                int dialogWidth = Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth() * 8;

                // A finished level advances the stored level and writes the settings record at
                // once through its own short-lived connection; any other ending shows the
                // time-is-up text.
                if (RMSObjects.gameCascade.isLevelDone())
                {
                    RMSObjects.settings.level++;

                    RMSObjects.createRMSConnect(RMSObjects.RMS_SETTINGS);
                    RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].save();
                    RMSObjects.freeRMSConnect(RMSObjects.RMS_SETTINGS);

                    // The test uses the already incremented value: finishing with 8 stored makes
                    // it 9 and shows the game-complete text instead of the level-complete one.
                    if (RMSObjects.settings.level < 9)
                        preparedText.prepareText(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVELCOMPLETE), dialogWidth - Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth());
                    else
                        preparedText.prepareText(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_GAMECOMPLETE), dialogWidth - Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth());
                }
                else
                    preparedText.prepareText(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_TIMEISUP), dialogWidth - Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth());

                int dialogHeight = preparedText.getTextHeight() + Resources.resSprs[Resources.SPR_MNU_DIALOG].getHeight();

                rectDialog = new Rectangle((MainCanvas.WIDTH - dialogWidth) >> 1, (MainCanvas.HEIGHT >> 1) - (dialogHeight >> 1), dialogWidth, dialogHeight);
                rectText = new Rectangle(rectDialog.x + (Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth() >> 1), rectDialog.y + (Resources.resSprs[Resources.SPR_MNU_DIALOG].getHeight() >> 1),
                                         dialogWidth - Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth(), dialogHeight - Resources.resSprs[Resources.SPR_MNU_DIALOG].getHeight());
            }
            else
                gameOverDelay -= lastRunLenght;
        }
        else if (mentor)
        {
            // Mentor and dialog move by the same step in opposite directions; when mentorInc turns
            // negative, both directions reverse.
            mentorPosX += mentorInc;
            rectDialog.x -= mentorInc;

            // Clamps at x 0 and stops, so the intro stays up until a key or pointer release sets a
            // negative step.
            if (mentorPosX >= 0)
            {
                mentorPosX = 0;
                mentorInc = 0;
            }
            // The intro ends once the mentor is past its starting position: with width 64, going
            // back from 0 in steps of -8 reaches -72 on the ninth step. The next update then runs
            // the game.
            if (mentorPosX < -Resources.resImgs[Resources.IMG_GAM_MENTOR].getWidth())
                mentor = false;
        }
        else
            RMSObjects.gameCascade.update(lastRunLenght);

        // Repaints after every update, in every phase.
        mainCanvas.repaint();
    }

    public void paint(Graphics g)
    {
        // Draw order sets the layering: background, status icons, game board, then any dialog,
        // with the mentor on top.
        g.drawImage(Resources.resImgs[Resources.IMG_GAM3_BG], MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER);
        paintStatus(g);
        RMSObjects.gameCascade.paint(g);

        if (RMSObjects.gameCascade.isGameOver())
        {
            Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[Resources.SPR_MNU_DIALOG], rectDialog);
            preparedText.drawText(g, rectText, 80);
        }

        if (mentor)
        {
            // rectText follows the sliding dialog, because update moves only rectDialog.x.
            rectText.x = rectDialog.x + (Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth() >> 1);
            // The mentor is centred vertically on the bottom edge of the game area.
            g.drawImage(Resources.resImgs[Resources.IMG_GAM_MENTOR], mentorPosX, GameCascade.rectGameArea.getBottom(), Graphics.LEFT | Graphics.VCENTER);
            Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[Resources.SPR_MNU_DIALOG], rectDialog);
            preparedText.drawText(g, rectText, 20);
        }
    }

    private void paintStatus(Graphics g)
    {
        GFont font = Resources.resGFonts[Resources.GFONT_GAME];
        Image ico = Resources.resImgs[Resources.IMG_GAM_ICOSCORE];
        // The icons stand on their row line.
        g.drawImage(ico, posXscore, posY1icons, Graphics.LEFT | Graphics.BOTTOM);
        // Numbers start gameIconMargin past the icon's right edge, on the same baseline as the
        // icon.
        font.drawString(g, Integer.toString(RMSObjects.gameCascade.getScore()), gameIconMargin + posXscore + ico.getWidth(), posY1icons, Graphics.LEFT | Graphics.BOTTOM);
        ico = Resources.resImgs[Resources.IMG_GAM_ICOTIME];
        g.drawImage(ico, posXtime, posY2icons, Graphics.LEFT | Graphics.BOTTOM);
        font.drawString(g, Common.secToTime(RMSObjects.gameCascade.getTimeInSec()), gameIconMargin + posXtime + ico.getWidth(), posY2icons, Graphics.LEFT | Graphics.BOTTOM);
        ico = Resources.resImgs[Resources.IMG_GAM_ICOLEVEL];
        g.drawImage(ico, posXpause, posY1icons, Graphics.LEFT | Graphics.BOTTOM);
        // The level number is right-aligned to end gameIconMargin left of its icon, which shares
        // posXpause with the pause icon below it.
        font.drawString(g, Integer.toString(RMSObjects.gameCascade.getLevel()), posXpause - gameIconMargin, posY1icons, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(Resources.resImgs[Resources.IMG_GAM_ICOPAUSE], posXpause, posY2icons, Graphics.LEFT | Graphics.BOTTOM);
    }

    public void keyPressed(int keyCode)
    {
    }

    /**
     * Input is handled only on release. While the result delay runs, keys do nothing. During the
     * intro, any key starts the mentor's slide-out with a negated eighth of its width (64 gives
     * -8).
     */
    public void keyReleased(int keyCode)
    {
        // Input is ignored until the delay drops below zero. After that, a finished level goes to
        // the gallery and anything else to the main menu.
        if (isGameOver && gameOverDelay < 0)
        {
            if (RMSObjects.gameCascade.isLevelDone())
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_GALLERY));
            else
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_MAINMENU));
        }
        else if (mentor)
            mentorInc = -Resources.resImgs[Resources.IMG_GAM_MENTOR].getWidth() >> 3;
        else if (!RMSObjects.gameCascade.isGameOver())
        {
            // During play, the right soft key saves and leaves. Action codes 3, 4, 1, 2 and 5 move
            // left, right, up, down and fire.
            if (Keys.isFKRightCode(keyCode))
            {
                saveGame();
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_MAINMENU));
            }
            else if (Keys.isActionGeneratedByKey(3, keyCode))
                RMSObjects.gameCascade.moveLeft();
            else if (Keys.isActionGeneratedByKey(4, keyCode))
                RMSObjects.gameCascade.moveRight();
            else if (Keys.isActionGeneratedByKey(1, keyCode))
                RMSObjects.gameCascade.moveUp();
            else if (Keys.isActionGeneratedByKey(2, keyCode))
                RMSObjects.gameCascade.moveDown();
            else if (Keys.isActionGeneratedByKey(5, keyCode))
                RMSObjects.gameCascade.fire();
            // Repaints after any key released during play, whether it matched an action or not.
            mainCanvas.repaint();
        }
    }

    /**
     * Creates the game record when it is absent, then writes the current game to it.
     */
    private void saveGame()
    {
        if (!RMSObjects.rmsConnects[RMSObjects.RMS_GAME].isExist())
            RMSObjects.rmsConnects[RMSObjects.RMS_GAME].create(); // not exist -> create
        RMSObjects.rmsConnects[RMSObjects.RMS_GAME].save();
    }

    /**
     * Ignored during the intro and after the game ends. A press in the pause area marks key -7 as
     * held, so the matching release saves and leaves instead of reaching the game.
     */
    public void pointerPressed(int x, int y)
    {
        if (!mentor && !RMSObjects.gameCascade.isGameOver())
            if (rectItems[COMP_ID_RIGHTFK].contains(x, y))
                Keys.keyPressed(-7);
            else
                RMSObjects.gameCascade.pointerPressed(x, y);
    }

    /**
     * Dragging out of the pause area clears the held -7 and passes the point to the game as a new
     * press; drags inside the area do nothing.
     */
    public void pointerDragged(int x, int y)
    {
        if (!mentor && !RMSObjects.gameCascade.isGameOver())
            if (!rectItems[COMP_ID_RIGHTFK].contains(x, y))
            {
                Keys.keyReleased(-7);
                RMSObjects.gameCascade.pointerPressed(x, y);
            }
    }

    /**
     * Checks run in this order: intro slide-out first, then leaving once the result delay is below
     * zero, then a held -7 saving and returning to the main menu; otherwise the release goes to
     * the game.
     */
    public void pointerReleased(int x, int y)
    {
        if (mentor)
            mentorInc = -Resources.resImgs[Resources.IMG_GAM_MENTOR].getWidth() >> 3;
        else if (RMSObjects.gameCascade.isGameOver() && gameOverDelay < 0)
        {
            if (RMSObjects.gameCascade.isLevelDone())
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_GALLERY));
            else
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_MAINMENU));
        }
        else if (Keys.isKeyPressed(-7))
        {
            saveGame();
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_MAINMENU));
            // Clears -7 so the held state does not carry over to the next screen.
            Keys.keyReleased(-7);
            mainCanvas.repaint();
        }
        else
            RMSObjects.gameCascade.pointerReleased(x, y);
    }

}
