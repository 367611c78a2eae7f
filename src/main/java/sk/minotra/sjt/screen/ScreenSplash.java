/*
 * Shows the menu background and title until the frame lengths passed to update have used up DELAY,
 * then puts the main menu in this screen's place. beforeShow loads the two images that paint
 * draws. Key, pointer and interruption callbacks do nothing, so input cannot skip the splash.
 */
package sk.minotra.sjt.screen;

import javax.microedition.lcdui.Graphics;

import sk.minotra.sjt.MainCanvas;
import sk.minotra.sjt.Resources;

/**
 * Splash: the menu background and title for a short delay, then the main menu.
 */
public class ScreenSplash implements IScreen
{
    private static final int DELAY = 2000;

    private MainCanvas mainCanvas;
    private long delay;

    public ScreenSplash(MainCanvas aMainCanvas)
    {
        mainCanvas = aMainCanvas;
        delay = DELAY;
    }

    public void beforeShow()
    {
        Resources.loadImages(new int[] { Resources.IMG_MNU_BG, Resources.IMG_MNU_BGTITLE });
    }

    public void afterHide()
    {
    }

    public void beforeInteruption()
    {
    }

    public void afterInteruption()
    {
    }

    public void update(long lastRunLenght)
    {
        // Subtracting each frame's length ties the wait to elapsed run time, not to a frame count;
        // testing <= 0 ends it even when the last frame overshoots.
        delay -= lastRunLenght;
        if (delay <= 0)
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.STATUS_MAINMENU));
    }

    public void paint(Graphics g)
    {
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BGTITLE], (MainCanvas.WIDTH >> 1), 0, Graphics.HCENTER | Graphics.TOP);
    }

    public void keyPressed(int aKey)
    {
    }

    public void keyReleased(int aKey)
    {
    }

    public void pointerPressed(int aX, int aY)
    {
    }

    public void pointerDragged(int aX, int aY)
    {
    }

    public void pointerReleased(int aX, int aY)
    {
    }
}
