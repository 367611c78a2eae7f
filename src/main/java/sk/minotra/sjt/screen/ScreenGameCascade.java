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

/**
 * Game screen. It shows the mentor intro, then runs the cascade game, then shows a result dialog
 * that ignores input until a delay has passed.
 */
public class ScreenGameCascade implements IScreen
{
    private static final int COMP_ID_RIGHTFK = 0;
    private static final int TOTAL_COMP_IDS = 1;

    public static int posXscore;
    public static int posXtime;
    public static int posXpause;
    public static int posY1icons;
    public static int posY2icons;

    private static int gameIconMargin;

    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];
    private Rectangle rectDialog;
    private Rectangle rectText;

    private MainCanvas mainCanvas;

    private boolean isGameOver;
    private int gameOverDelay;

    private boolean mentor;
    private int mentorInc;
    private int mentorPosX;

    private PreparedText preparedText;

    public ScreenGameCascade(MainCanvas aMainCanvas)
    {
        this.mainCanvas = aMainCanvas;
        this.isGameOver = false;
    }

    public void beforeShow()
    {
        MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
        Resources.loadImages(new int[] { 12, 13, 15, 16, 17, 18, 11, 14, 20 });
        Resources.loadSprites(new int[] { 2, 9, 8, 10 });
        Resources.loadGFonts(new int[] { 1, 0 });

        // level % 9 + 1 keeps the played level in 1..9, so a stored level of 9 wraps back to 1.
        // restartGame runs before calculatePositions, which reads scoreFinal and timeRemain for
        // the mentor text.
        RMSObjects.gameCascade.restartGame(RMSObjects.settings.level % 9 + 1);
        calculatePositions();

        RMSObjects.createRMSConnect(1);
        // A saved game in record 1 is resumed. If the load fails, the record is deleted and the
        // level restarted, so play begins from a fresh level rather than from what the failed load
        // left.
        if (RMSObjects.rmsConnects[1].isExist())
            if (!RMSObjects.rmsConnects[1].load())
            {
                RMSObjects.rmsConnects[1].delete();
                RMSObjects.gameCascade.restartGame(RMSObjects.settings.level % 9 + 1);
            }
    }

    public void afterHide()
    {
        Resources.freeImages(new int[] { 12, 13, 15, 16, 17, 18, 19, 11, 14, 20 });
        Resources.freeSprites(new int[] { 2, 9, 8, 10 });
        Resources.freeGFont(1);
        Resources.freeGFont(0);
        RMSObjects.freeRMSConnect(1);
        MainCanvas.soundManager.Stop();
    }

    /**
     * Only a running game is saved. The last active screen becomes the menu, so returning from the
     * interruption shows the menu rather than the live game.
     */
    public void beforeInteruption()
    {
        if (!RMSObjects.gameCascade.isGameOver())
        {
            saveGame();
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0));
        }
    }

    public void afterInteruption()
    {
    }

    /**
     * Replaces every non-overlapping occurrence, scanning left to right: replace("a[0]b[0]",
     * "[0]", "7") gives "a7b7". _searchStr must not be empty, because indexOf("") keeps returning
     * startPos and the loop would not end.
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
        gameIconMargin = Resources.resGFonts[1].getHeight() >> 1;
        // The icon rows sit above and below the game area, offset by 29/220 of its height: a
        // 220-pixel area gives 29 pixels, plus the resolution tweak.
        posY1icons = GameCascade.rectGameArea.y - (29 * GameCascade.rectGameArea.height) / 220 - Resolution.Gam3IconDspY;
        posY2icons = GameCascade.rectGameArea.getBottom() + (29 * GameCascade.rectGameArea.height) / 220 + Resolution.Gam3IconDspY;

        // Multiplying before dividing keeps integer precision. On a 240-wide screen, score and
        // time sit at x 15 and pause at x 195, before the resolution tweaks.
        posXscore = (MainCanvas.WIDTH >> 1) - (105 * MainCanvas.WIDTH / 240) + Resolution.IconLeftDspX;
        posXtime = (MainCanvas.WIDTH >> 1) - (105 * MainCanvas.WIDTH / 240) + Resolution.IconLeftDspX;
        posXpause = (MainCanvas.WIDTH >> 1) + (75 * MainCanvas.WIDTH / 240) + Resolution.IconRightDspX;

        // The pause icon is drawn with its bottom-left corner at (posXpause, posY2icons).
        int pauseIconPosX = posXpause;
        int pauseIconPosY = posY2icons - Resources.resImgs[17].getHeight();
        // The pause touch area runs from the pause icon's top-left corner to the screen's
        // bottom-right corner, so taps beyond the icon towards that corner also count.
        rectItems[COMP_ID_RIGHTFK] = new Rectangle(pauseIconPosX, pauseIconPosY, MainCanvas.WIDTH - pauseIconPosX, MainCanvas.HEIGHT - pauseIconPosY);

        // The dialog is six skin tiles wide. The text keeps half a tile inside each edge, so one
        // tile is taken off both its width and its height.
        int dialogWidth = Resources.resSprs[2].getWidth() * 6;
        preparedText = new PreparedText(Resources.resGFonts[0]);
        // [0] and [1] become the final score and the remaining time in whole seconds.
        preparedText.prepareText(replace(replace(Resources.resTexts[0].getHashedString(45), "[0]", Integer.toString(RMSObjects.gameCascade.scoreFinal)), "[1]", Long.toString(RMSObjects.gameCascade.timeRemain / 1000L)),
                                 dialogWidth - Resources.resSprs[2].getWidth());

        int dialogHeight = preparedText.getTextHeight() + Resources.resSprs[2].getHeight();

        rectDialog = new Rectangle(MainCanvas.WIDTH - dialogWidth, (MainCanvas.HEIGHT >> 1) - (dialogHeight >> 1), dialogWidth, dialogHeight);
        rectText = new Rectangle(rectDialog.x + (Resources.resSprs[2].getWidth() >> 1), rectDialog.y + (Resources.resSprs[2].getHeight() >> 1),
                                 dialogWidth - Resources.resSprs[2].getWidth(), dialogHeight - Resources.resSprs[2].getHeight());

        // The dialog starts one mentor-width right of its resting place and slides left in step
        // with the mentor.
        rectDialog.x += Resources.resImgs[20].getWidth();

        // mentor slides in from the left edge
        mentor = true;
        mentorPosX = -Resources.resImgs[20].getWidth();
        // The mentor moves one eighth of the image width per update: an 80-pixel mentor moves in
        // 10-pixel steps and reaches x = 0 after eight updates.
        mentorInc = Resources.resImgs[20].getWidth() >> 3;
    }

    public void update(long lastRunLenght)
    {
        // Game over is checked before the mentor, and the game itself is updated only after the
        // mentor has gone.
        if (RMSObjects.gameCascade.isGameOver())
        {
            // Runs once per game over. It sets the input delay, deletes the saved game so a
            // finished game cannot be resumed, and lays out a centred eight-tile result dialog.
            if (!isGameOver)
            {
                gameOverDelay = 1500;
                isGameOver = true;
                RMSObjects.rmsConnects[1].delete();
                if (MainCanvas.soundManager.IsSoundOn())
                {
                    MainCanvas.soundManager.Stop();
                    if (RMSObjects.gameCascade.isLevelDone())
                        MainCanvas.soundManager.Play(Sounds.MUSIC_WIN, 1);
                    else
                        MainCanvas.soundManager.Play(Sounds.MUSIC_OVER, 1);
                }

                int dialogWidth = Resources.resSprs[2].getWidth() * 8;

                if (RMSObjects.gameCascade.isLevelDone())
                {
                    // The level is advanced and saved before the text is picked, so the check
                    // below sees the new value: a stored 8 becomes 9 and shows text 12.
                    RMSObjects.settings.level++;

                    RMSObjects.createRMSConnect(0);
                    RMSObjects.rmsConnects[0].save();
                    RMSObjects.freeRMSConnect(0);

                    if (RMSObjects.settings.level < 9)
                        preparedText.prepareText(Resources.resTexts[0].getHashedString(11), dialogWidth - Resources.resSprs[2].getWidth());
                    else
                        preparedText.prepareText(Resources.resTexts[0].getHashedString(12), dialogWidth - Resources.resSprs[2].getWidth());
                }
                else
                    preparedText.prepareText(Resources.resTexts[0].getHashedString(13), dialogWidth - Resources.resSprs[2].getWidth());

                int dialogHeight = preparedText.getTextHeight() + Resources.resSprs[2].getHeight();

                rectDialog = new Rectangle((MainCanvas.WIDTH - dialogWidth) >> 1, (MainCanvas.HEIGHT >> 1) - (dialogHeight >> 1), dialogWidth, dialogHeight);
                rectText = new Rectangle(rectDialog.x + (Resources.resSprs[2].getWidth() >> 1), rectDialog.y + (Resources.resSprs[2].getHeight() >> 1),
                                         dialogWidth - Resources.resSprs[2].getWidth(), dialogHeight - Resources.resSprs[2].getHeight());
            }
            else
                gameOverDelay -= lastRunLenght;
        }
        else if (mentor)
        {
            mentorPosX += mentorInc;
            rectDialog.x -= mentorInc;

            // On arrival the mentor is clamped to x = 0 and stops; only a key or a touch makes
            // mentorInc negative again. Going out, the strict check needs one step past -width, so
            // an 80-pixel mentor is hidden after nine steps.
            if (mentorPosX >= 0)
            {
                mentorPosX = 0;
                mentorInc = 0;
            }
            if (mentorPosX < -Resources.resImgs[20].getWidth())
                mentor = false;
        }
        else
            RMSObjects.gameCascade.update(lastRunLenght);

        mainCanvas.repaint();
    }

    public void paint(Graphics g)
    {
        g.drawImage(Resources.resImgs[12], MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER);
        paintStatus(g);
        RMSObjects.gameCascade.paint(g);

        if (RMSObjects.gameCascade.isGameOver())
        {
            Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[2], rectDialog);
            preparedText.drawText(g, rectText, 80);
        }

        if (mentor)
        {
            // rectDialog.x changes every update, so the text rectangle is realigned before each
            // draw.
            rectText.x = rectDialog.x + (Resources.resSprs[2].getWidth() >> 1);
            // Anchor 6 is LEFT | VCENTER, so the mentor is centred vertically on the bottom edge
            // of the game area.
            g.drawImage(Resources.resImgs[20], mentorPosX, GameCascade.rectGameArea.getBottom(), 6);
            Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[2], rectDialog);
            preparedText.drawText(g, rectText, 20);
        }
    }

    private void paintStatus(Graphics g)
    {
        GFont font = Resources.resGFonts[1];
        Image ico = Resources.resImgs[15];
        // Anchor 36 is LEFT | BOTTOM, so the icons stand on their row line.
        g.drawImage(ico, posXscore, posY1icons, 36);
        String s = Integer.toString(RMSObjects.gameCascade.getScore());
        int i = posXscore + ico.getWidth();
        font.drawString(g, s, gameIconMargin + i, posY1icons, 36);
        ico = Resources.resImgs[18];
        g.drawImage(ico, posXtime, posY2icons, 36);
        String s1 = Common.secToTime(RMSObjects.gameCascade.getTimeInSec());
        int i1 = posXtime + ico.getWidth();
        font.drawString(g, s1, gameIconMargin + i1, posY2icons, 36);
        ico = Resources.resImgs[16];
        g.drawImage(ico, posXpause, posY1icons, 36);
        font.drawString(g, Integer.toString(RMSObjects.gameCascade.getLevel()), posXpause - gameIconMargin, posY1icons, 40);
        g.drawImage(Resources.resImgs[17], posXpause, posY2icons, 36);
    }

    public void keyPressed(int keyCode)
    {
    }

    public void keyReleased(int keyCode)
    {
        // Input is ignored until the delay drops below zero. After that, a finished level goes to
        // menu 3 and anything else to menu 0.
        if (isGameOver && gameOverDelay < 0)
        {
            if (RMSObjects.gameCascade.isLevelDone())
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 3));
            else
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0));
        }
        else if (mentor)
            mentorInc = -Resources.resImgs[20].getWidth() >> 3;
        else if (!RMSObjects.gameCascade.isGameOver())
        {
            if (Keys.isFKRightCode(keyCode))
            {
                saveGame();
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0));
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
            mainCanvas.repaint();
        }
    }

    private void saveGame()
    {
        int rmsID = 1;
        if (!RMSObjects.rmsConnects[rmsID].isExist())
            RMSObjects.rmsConnects[rmsID].create(); // not exist -> create
        RMSObjects.rmsConnects[rmsID].save();
    }

    public void pointerPressed(int x, int y)
    {
        // A press on the pause area only marks key -7 as held; the pause itself happens on
        // release.
        if (!mentor && !RMSObjects.gameCascade.isGameOver())
            if (rectItems[COMP_ID_RIGHTFK].contains(x, y))
                Keys.keyPressed(-7);
            else
                RMSObjects.gameCascade.pointerPressed(x, y);
    }

    public void pointerDragged(int x, int y)
    {
        // Dragging out of the pause area cancels the held key -7 and hands the position to the
        // game as a new press.
        if (!mentor && !RMSObjects.gameCascade.isGameOver())
            if (!rectItems[COMP_ID_RIGHTFK].contains(x, y))
            {
                Keys.keyReleased(-7);
                RMSObjects.gameCascade.pointerPressed(x, y);
            }
    }

    public void pointerReleased(int x, int y)
    {
        // Any release while the mentor is shown starts its slide out.
        if (mentor)
            mentorInc = -Resources.resImgs[20].getWidth() >> 3;
        else if (RMSObjects.gameCascade.isGameOver() && gameOverDelay < 0)
        {
            if (RMSObjects.gameCascade.isLevelDone())
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 3));
            else
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0));
        }
        else if (Keys.isKeyPressed(-7))
        {
            saveGame();
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0));
            Keys.keyReleased(-7);
            mainCanvas.repaint();
        }
        else
            RMSObjects.gameCascade.pointerReleased(x, y);
    }

}
