/*
 * Picks the interface language from the application's locale property, loads the main text and
 * makes sure the settings record exists. On its first update it replaces itself with the splash
 * screen. It also holds a five-flag, two-column grid with key and pointer navigation, in which
 * choosing a flag applies that flag's language code before moving to the splash screen.
 */
package sk.minotra.sjt.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import sk.minotra.sjt.MainCanvas;
import sk.minotra.sjt.RMSObjects;
import sk.minotra.sjt.Resources;
import sk.minotra.sjt.util.Keys;
import sk.minotra.sjt.util.Rectangle;

/**
 Selecting language
 */
public class ScreenLanguage implements IScreen
{
    // flags are used as buttons
    private static int[] imgsForCompId = { Resources.IMG_LANG_EN, Resources.IMG_LANG_DE, Resources.IMG_LANG_FR, Resources.IMG_LANG_ES, Resources.IMG_LANG_PT };
    /**
     * Language codes in the same order as the flag images, so one selected index picks both a flag
     * and its code.
     */
    private static String[] langCodes = { "en", "de", "fr", "es", "pt" };

    private Rectangle[] rectItems = new Rectangle[imgsForCompId.length];
    private int selectedCompId;

    private MainCanvas mainCanvas;

    public ScreenLanguage(MainCanvas aMainCanvas)
    {
        mainCanvas = aMainCanvas;
    }

    public void beforeShow()
    {
        // The locale-based code is applied before the main text is loaded.
        Resources.initLangDirs(getLangCode());
        Resources.loadText(Resources.TEXT_MAIN);

        System.out.println("tu");
        RMSObjects.createRMSConnect(RMSObjects.RMS_SETTINGS);
        // For the settings record, an existing record that fails to load is deleted and a missing
        // one is created.
        if (RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].isExist())
        {
            if (!RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].load())
                RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].delete();
        }
        else
        {
            RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].create();
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SETTINGS);
            RMSObjects.createRMSConnect(RMSObjects.RMS_SETTINGS);
            RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].create();
        }
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SETTINGS);
    }

    public void afterHide()
    {
        Resources.freeImages(new int[] { Resources.IMG_LANG_EN, Resources.IMG_LANG_DE, Resources.IMG_LANG_FR, Resources.IMG_LANG_IT, Resources.IMG_LANG_ES, Resources.IMG_LANG_PT, Resources.IMG_MNU_HAND });
    }

    public void beforeInteruption()
    {
    }

    public void afterInteruption()
    {
    }

    /**
     * Returns the locale property unchanged when it starts with one of the five supported codes,
     * so "de-DE" stays "de-DE"; any other value becomes "en".
     */
    private String getLangCode()
    {
        String strDefaultLanguage = MIDlet.DEFAULT_MIDLET.getAppProperty("locale");
        boolean bSupported = false;
        bSupported |= strDefaultLanguage.startsWith("de");
        bSupported |= strDefaultLanguage.startsWith("en");
        bSupported |= strDefaultLanguage.startsWith("es");
        bSupported |= strDefaultLanguage.startsWith("fr");
        bSupported |= strDefaultLanguage.startsWith("pt");
        if (!bSupported)
            strDefaultLanguage = "en";
        return strDefaultLanguage;
    }

    /**
     * Flag i goes to column i % 2 and row i / 2. spaceX splits the spare width into three equal
     * gaps and spaceY splits the spare height into four; for example, WIDTH 240 and flag width 80
     * give gaps of 26 and x positions 26 and 132.
     */
    private void calculatePositions()
    {
        int btnWidth = Resources.resImgs[Resources.IMG_LANG_EN].getWidth();
        int btnHeight = Resources.resImgs[Resources.IMG_LANG_EN].getHeight();
        int spaceX = ((MainCanvas.WIDTH - (btnWidth << 1)) / 3);
        int spaceY = ((MainCanvas.HEIGHT - (btnHeight * 3)) / 4);

        for (int i = 0; i < imgsForCompId.length; i++)
            rectItems[i] = new Rectangle((i % 2) * (btnWidth + spaceX) + spaceX, (i / 2) * (btnHeight + spaceY) + spaceY, btnWidth, btnHeight);
    }

    /**
     * Moves straight on to the splash screen.
     */
    public void update(long lastRunLenght)
    {
        mainCanvas.changeLastActiveScreen(new ScreenSplash(mainCanvas));
        mainCanvas.repaint();
    }

    public void paint(Graphics g)
    {
    }

    /**
     * Fills the whole screen with a flat colour, then draws each flag at the top-left corner of
     * its rectItems entry.
     */
    private void paintFlags(Graphics g)
    {
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        g.setColor(0xF4DD92);
        g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        for (int i = 0; i < imgsForCompId.length; i++)
            g.drawImage(Resources.resImgs[imgsForCompId[i]], rectItems[i].x, rectItems[i].y, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode)
    {
    }

    public void keyReleased(int keyCode)
    {
    }

    /**
     * Left and right switch columns within a row; up and down move by two, staying within rows 0
     * to 2. Action 5 applies the selected code and moves to the splash screen.
     */
    private void keyReleasedHandler(int keyCode)
    {
        if (Keys.isActionGeneratedByKey(3, keyCode))
        {
            if (selectedCompId % 2 == 1)
                selectedCompId -= 1;
        }
        else if (Keys.isActionGeneratedByKey(4, keyCode))
        {
            if (selectedCompId % 2 == 0)
                selectedCompId += 1;
        }
        else if (Keys.isActionGeneratedByKey(1, keyCode))
        {
            if (selectedCompId / 2 > 0)
                selectedCompId -= 2;
        }
        else if (Keys.isActionGeneratedByKey(2, keyCode))
        {
            if (selectedCompId / 2 < 2)
                selectedCompId += 2;
        }
        else if (Keys.isActionGeneratedByKey(5, keyCode))
        {
            Resources.initLangDirs(langCodes[selectedCompId]);
            mainCanvas.changeLastActiveScreen(new ScreenSplash(mainCanvas));
        }
        mainCanvas.repaint();
    }

    /**
     * A press on a flag selects it and marks key 12 as held; null entries in rectItems are
     * skipped.
     */
    public void pointerPressed(int x, int y)
    {
        for (int i = 0; i < rectItems.length; i++)
            if (rectItems[i] != null && rectItems[i].contains(x, y))
            {
                selectedCompId = i;
                Keys.keyPressed(12);
            }
        mainCanvas.repaint();
    }

    /**
     * Dragging off the selected flag clears the held key 12.
     */
    public void pointerDragged(int x, int y)
    {
        if (rectItems[selectedCompId] != null && !rectItems[selectedCompId].contains(x, y))
            Keys.keyReleased(12);
    }

    /**
     * Releasing while key 12 is still held passes 12 to keyReleasedHandler, then clears it.
     */
    public void pointerReleased(int x, int y)
    {
        if (Keys.isKeyPressed(12))
        {
            keyReleasedHandler(12);
            Keys.keyReleased(12);
        }
    }
}
