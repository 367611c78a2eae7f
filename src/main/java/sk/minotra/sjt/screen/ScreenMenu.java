/*
 * Runs the menu screen: a main menu of four buttons, instructions and about dialogs with
 * scrollable text, a picture gallery and an options page, chosen by the status field. update
 * advances the animations for the current status and asks for a repaint, paint draws that status,
 * and the key and pointer callbacks change focus or start a transition. A transition has two
 * phases. setNextStatus slides the soft-key icons out, updateIcons calls setStatus once they are
 * hidden, and setStatus lays out the new status and slides them back in. Pointer presses become
 * synthetic key presses in Keys, and the matching release runs the same handler that key releases
 * use.
 */
package sk.minotra.sjt.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.sjt.MainCanvas;
import sk.minotra.sjt.RMSObjects;
import sk.minotra.sjt.Resolution;
import sk.minotra.sjt.Resources;
import sk.minotra.sjt.Sounds;
import sk.minotra.sjt.X;
import sk.minotra.sjt.graphics.GFont;
import sk.minotra.sjt.graphics.Rendering2D;
import sk.minotra.sjt.text.PreparedText;
import sk.minotra.sjt.util.Keys;
import sk.minotra.sjt.util.Rectangle;

public class ScreenMenu implements IScreen {

    /**
     * Status values select the layout, update step, painter and key handler; they skip 1, and each
     * switch in this class handles only these five.
     */
    public static final int STATUS_MAINMENU = 0;
    public static final int STATUS_INSTRUCTIONS = 2;
    public static final int STATUS_GALLERY = 3;
    public static final int STATUS_ABOUT = 4;
    public static final int STATUS_OPTIONS = 5;
    /**
     * Component ids index rectItems; the first two are the left and right soft-key slots, the rest
     * are buttons or gallery arrow hit boxes.
     */
    private static final int COMP_ID_LEFTFK = 0;
    private static final int COMP_ID_RIGHTFK = 1;
    private static final int COMP_ID_PLAY = 2;
    private static final int COMP_ID_HELP = 3;
    private static final int COMP_ID_GALLERY = 4;
    private static final int COMP_ID_ABOUT = 5;
    private static final int COMP_ID_MUSIC = 6;
    private static final int COMP_ID_SOUND = 7;
    private static final int COMP_ID_ARRLEFT = 8;
    private static final int COMP_ID_ARRRIGHT = 9;
    /**
     * Size of rectItems; index 10 is never given a rectangle here, so the loops over rectItems
     * check for null.
     */
    private static final int TOTAL_COMP_IDS = 11;
    /**
     * Vertical centre of the band between the title image and the soft-key row, moved down by one
     * gap; menus and dialogs are centred on it.
     */
    private static int centerPosY;
    /** Buttons gap */
    private static int buttonsGap;
    /**
     * Thickness in pixels of the scroll bar frame, scaled from a 240-pixel-wide screen and kept at
     * least 1.
     */
    private static int lineWidth;
    private static int textMargin;
    /**
     * Status the right soft key returns to from the options page.
     */
    private static int optionsBackStatus = STATUS_MAINMENU;
    /**
     * Target width that updateButtons or updateDialog widens toward; each layout method sets it
     * for its own status.
     */
    private static int widthFinal;
    private static final int buttonFramesCount = 6;
    /**
     * Screen rectangles indexed by component id, also used as pointer hit areas; each layout
     * method fills the slots its status uses.
     */
    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];
    /**
     * Component last hit by pointerPressed; pointerDragged and pointerReleased use it to cancel or
     * finish the synthetic key press.
     */
    private int selectedCompId = 0;
    /**
     * Keyboard focus among the menu or options buttons; action 5 activates whichever id it holds.
     */
    private int selectorCompId;
    /**
     * Bounce counter for the main-menu hand, moved by handVel between 0 and handDspMax.
     */
    private int handDsp;
    private int handDspMax;
    private int handVel;
    /**
     * Gallery arrow offset in 1/256 pixel, bounced between 0 and arrowsDspMax by arrowsVel; paint
     * shifts the arrows by arrowsDsp >> 8.
     */
    private int arrowsDsp;
    private int arrowsDspMax;
    private int arrowsVel;
    /**
     * Current bounds of the dialog background, which grows and slides during transitions.
     */
    private Rectangle rectDialog;
    /**
     * Area the scrollable text is wrapped to and drawn in.
     */
    private Rectangle rectText;
    /**
     * Labels for the current status: the four button captions in the main menu, the two toggle
     * labels in options, the title in about.
     */
    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private MainCanvas mainCanvas;
    private int status;
    /**
     * Status applied by updateIcons once the soft keys have slid out.
     */
    private int statusNext;
    private PreparedText preparedText;
    /**
     * Pending scroll momentum in pixels from pointer drags; positive raises the text offset
     * towards the end, negative lowers it, and updateText decays it.
     */
    private int textDsp;
    /**
     * Per-update slide of the soft-key icons: positive slides them in, negative out, zero means
     * idle.
     */
    private int fkVelocityX;
    /**
     * Horizontal speed of the buttons or dialog; plus or minus 1 starts a slide in that direction,
     * it speeds up each update, and it returns to 0 once the content stops moving.
     */
    private int menuVelocityX;
    private int selectedPic;
    /**
     * Countdown in update calls before the menu music restarts; any value of 0 or less leaves it
     * idle.
     */
    private int runsToSoundStartAfterInteruption;
    /**
     * While true, update does nothing, paint shows only the continue prompt, and only the left
     * soft key is handled.
     */
    private boolean appPaused;

    /**
     * Only stores state; resources and layout wait for beforeShow, which calls setStatus with the
     * status given here.
     */
    public ScreenMenu(MainCanvas mainCanvas, int status) {
        mainCanvas.paintPaused = true;
        runsToSoundStartAfterInteruption = -1;
        appPaused = false;
        this.mainCanvas = mainCanvas;
        this.status = status;
        this.textDsp = 0;
        // Keyboard focus starts on the play button.
        selectorCompId = COMP_ID_PLAY;
    }

    public void beforeShow() {
        // Music is restarted here only when the canvas is not interrupted; afterInteruption covers
        // the other case.
        if (!mainCanvas.isInterrupted()) {
            MainCanvas.soundManager.Stop();
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }

        // The lock is loaded up front because the gallery draws it for every picture above the
        // reached level.
        Resources.loadImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_MNU_BGTITLE, Resources.IMG_MNU_HAND, Resources.IMG_LOCK});
        Resources.loadSprites(new int[]{Resources.SPR_MNU_DIALOG, Resources.SPR_MNU_BUTTON, Resources.SPR_MNU_ICONS, Resources.SPR_MNU_ARROWUPDOWN});
        Resources.loadGFont(Resources.GFONT_MAIN);
        // calculatePositions reads sprite and title sizes, so it must follow the loads above; it
        // also creates the soft-key rectangles that setStatus reads.
        calculatePositions();
        menuVelocityX = 0;

        // setStatus uses rectItems[COMP_ID_LEFTFK] from calculatePositions, so it comes last.
        setStatus(status);
    }

    public void afterHide() {
        // Frees everything Resources holds, not only what beforeShow loaded.
        Resources.freeAllResources();
        MainCanvas.soundManager.Stop();
    }

    public void beforeInteruption() {
    }

    public void afterInteruption() {
        // Restarts the menu music from the beginning when sound is enabled.
        if (MainCanvas.soundManager.IsSoundOn()) {
            MainCanvas.soundManager.Stop();
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    /**
     * Starts the first half of a transition: the soft keys slide out by a quarter of their width
     * per update, and updateIcons calls setStatus(statusNext) once they are hidden. Callers also
     * set menuVelocityX so the content leaves the screen at the same time.
     */
    private void setNextStatus(int newStatus) {
        fkVelocityX = -(rectItems[COMP_ID_LEFTFK].width >> 2);
        statusNext = newStatus;
    }

    /**
     * Switches to newStatus at once, lays it out and starts the soft keys sliding back in by a
     * quarter of their width per update; the content starts still because menuVelocityX is
     * cleared.
     */
    private void setStatus(int newStatus) {
        status = newStatus;
        fkVelocityX = rectItems[COMP_ID_LEFTFK].width >> 2;
        menuVelocityX = 0;
        switch (status) {
            case STATUS_MAINMENU:
                calculatePositionsMainMenu();
                break;
            case STATUS_INSTRUCTIONS:
                calculatePositionsInstructions();
                break;
            case STATUS_GALLERY:
                calculatePositionsGallery();
                break;
            case STATUS_ABOUT:
                calculatePositionsAbout();
                break;
            case STATUS_OPTIONS:
                calculatePositionsOptions();
                break;
        }
        // Layouts replace rectangles and strings, so a collection is requested right after the
        // switch.
        System.gc();
    }

    private void calculatePositions() {
        // Scaled from a 240x320 reference with integer division: 240x320 gives a gap of 2, line
        // width 2 and margin 10, while a 176-wide screen gives line width 1 (352 / 240) and margin
        // 7.
        buttonsGap = 2 * MainCanvas.HEIGHT / 320;
        lineWidth = 2 * MainCanvas.WIDTH / 240;
        textMargin = 10 * MainCanvas.WIDTH / 240;
        // Screens under 120 pixels wide would give 0, which would draw no scroll frame, so it is
        // clamped to 1.
        if (lineWidth < 1) {
            lineWidth = 1;
        }

        // Each soft-key slot is one icon plus one gap. centerPosY below is the middle of the band
        // between title and slot row plus one gap: with a 320-high screen, an 80-pixel title and a
        // 32-pixel slot it is (320 - 32 - 80) / 2 + 80 + 2 = 186.
        int iconsWidth = Resources.resSprs[Resources.SPR_MNU_ICONS].getWidth() + buttonsGap;// Left and right icons
        int iconsHeight = Resources.resSprs[Resources.SPR_MNU_ICONS].getHeight() + buttonsGap;// Left and right icons
        // Tittle
        int tittleHeight = Resources.resImgs[Resources.IMG_MNU_BGTITLE].getHeight();
        // Position by Y
        centerPosY = (((MainCanvas.HEIGHT - iconsHeight) - tittleHeight) / 2) + tittleHeight + buttonsGap;
        // Left and right icons
        rectItems[COMP_ID_LEFTFK] = new Rectangle(((iconsWidth * -3) / 2), MainCanvas.HEIGHT - iconsHeight, iconsWidth, iconsHeight);
        // Both slots start off screen, the left at minus one and a half slot widths and the right
        // half a slot past the right edge, the same spots updateIcons returns them to when sliding
        // out.
        rectItems[COMP_ID_RIGHTFK] = new Rectangle(MainCanvas.WIDTH + (iconsWidth / 2), MainCanvas.HEIGHT - iconsHeight, iconsWidth, iconsHeight);

        Resources.loadGFont(Resources.GFONT_MAIN);
        // preparedText is created once and reused by each text dialog, which only re-prepares its
        // contents.
        preparedText = new PreparedText(Resources.resGFonts[Resources.GFONT_MAIN]);
    }

    private void calculatePositionsMainMenu() {
        // Buttons start one and a half sprite widths wide and updateButtons grows them by one
        // sprite width per update up to six: with a 16-pixel sprite, 24, 40, 56, 72, 88, then 96
        // after clamping.
        widthFinal = 6 * Resources.resSprs[Resources.SPR_MNU_BUTTON].getWidth();
        int itemCurrentWidth = (3 * Resources.resSprs[Resources.SPR_MNU_BUTTON].getWidth()) / 2;
        int itemHeight = Resources.resSprs[Resources.SPR_MNU_BUTTON].getHeight();
        // Position X
        int posX = (MainCanvas.WIDTH - itemCurrentWidth) >> 1;
        // Position of les buttons
        int buttonTopPos = (centerPosY - (itemHeight << 1)) - ((buttonsGap * 3) / 2);
        // The top is chosen so four buttons and three gaps are centred on centerPosY, whose half
        // height is 2 * itemHeight + 1.5 * buttonsGap.
        rectItems[COMP_ID_PLAY] = new Rectangle(posX, buttonTopPos, itemCurrentWidth, itemHeight);
        buttonTopPos += buttonsGap + itemHeight;
        rectItems[COMP_ID_HELP] = new Rectangle(posX, buttonTopPos, itemCurrentWidth, itemHeight);
        buttonTopPos += buttonsGap + itemHeight;
        rectItems[COMP_ID_GALLERY] = new Rectangle(posX, buttonTopPos, itemCurrentWidth, itemHeight);
        buttonTopPos += buttonsGap + itemHeight;
        rectItems[COMP_ID_ABOUT] = new Rectangle(posX, buttonTopPos, itemCurrentWidth, itemHeight);

        // The hand bounce restarts from 0, moving four hand widths per update and turning at eight
        // times that.
        handDsp = 0;
        handVel = Resources.resImgs[Resources.IMG_MNU_HAND].getWidth() << 2;
        handDspMax = handVel << 3;
        // Captions are fetched again on each entry because options and about overwrite text1 to
        // text4.
        text1 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_PLAY);
        text2 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_INSTRUCTIONS);
        text3 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_GALLERY);
        text4 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_ABOUT);
    }

    private void calculatePositionsInstructions() {
        // The dialog starts two tiles wide and grows to Resolution.DialogMainCols tiles; the text
        // column is laid out against that final width so it stays put while the dialog grows.
        calculateDialogSize(Resolution.DialogMainCols, Resolution.DialogMainRows);
        Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
        // The column is inset by textMargin at top and left and leaves room on the right for the
        // scroll arrows, whose width is subtracted.
        rectText = new Rectangle(
                ((rectDialog.getCenterX() - (widthFinal >> 1)) + textMargin), (rectDialog.y + textMargin),
                (widthFinal - textMargin * 3) - sprArrows.getWidth(),
                rectDialog.height - (textMargin << 1));
        // Instructions and controls are joined by a blank line, wrapped to the column width, and
        // the offset is reset so the text opens at its top.
        String text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS);
        text += "\n\n";
        text += Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_CONTROLS);
        preparedText.prepareText(text, rectText.width);
        preparedText.setTextOffsetY(0);
    }

    private void calculatePositionsGallery() {
        // Dialog and text column are sized like the about dialog, with two font lines reserved
        // above the column.
        calculateDialogSize(Resolution.DialogMainCols, Resolution.DialogMainRows);
        Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
        rectText = new Rectangle(
                ((rectDialog.getCenterX() - (widthFinal >> 1)) + textMargin), (rectDialog.y + textMargin + (preparedText.getFontHeight() << 1)),
                (widthFinal - textMargin * 2) - sprArrows.getWidth(),
                rectDialog.height - (textMargin << 1) - (preparedText.getFontHeight() << 1));
        text1 = X.singleton.getAppProperty("MIDlet-Name") + ", " + X.singleton.getAppProperty("MIDlet-Version");

        // Arrow hit boxes are three arrow sizes wide and high in the top corners, larger than the
        // arrows drawn at their centres, so touches near an arrow still count.
        rectItems[COMP_ID_ARRLEFT] = new Rectangle(
                0, 0,
                sprArrows.getWidth() * 3, sprArrows.getHeight() * 3);
        rectItems[COMP_ID_ARRRIGHT] = new Rectangle(
                MainCanvas.WIDTH - (sprArrows.getWidth() * 3), 0,
                sprArrows.getWidth() * 3, sprArrows.getHeight() * 3);
        // Arrow bounce moves eight arrow widths per update in 1/256 pixel and turns at sixteen
        // times that, so arrowsDsp >> 8 swings between 0 and half an arrow: a 16-pixel arrow gives
        // 128 per update up to 2048, which is 8 pixels.
        arrowsDsp = 0;
        arrowsVel = sprArrows.getWidth() << 3;
        arrowsDspMax = arrowsVel << 4;
        // Maps levels 1 to 9 onto pictures 1 to 9 and wraps every nine levels, so level 10 shows
        // picture 1. Level 0 yields 0 because Java keeps the dividend's sign. The else branch then
        // falls back to picture 1 without loading a picture image, and paint shows the lock
        // because 1 exceeds level 0.
        selectedPic = ((RMSObjects.settings.level - 1) % 9) + 1;
        if (selectedPic > 0) {
            Resources.loadImage(Resources.IMG_PIC1 + selectedPic - 1);
        } else {
            selectedPic = 1;
        }

    }

    private void calculatePositionsAbout() {
        // Same dialog as the instructions; the text column starts two font lines lower to leave a
        // title line for text1.
        calculateDialogSize(Resolution.DialogMainCols, Resolution.DialogMainRows);
        Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
        rectText = new Rectangle(
                ((rectDialog.getCenterX() - (widthFinal >> 1)) + textMargin), (rectDialog.y + textMargin + (preparedText.getFontHeight() << 1)),
                (widthFinal - textMargin * 2) - sprArrows.getWidth(),
                rectDialog.height - (textMargin << 1) - (preparedText.getFontHeight() << 1));
        // Title is the application name and version read from the application properties.
        text1 = X.singleton.getAppProperty("MIDlet-Name") + ", " + X.singleton.getAppProperty("MIDlet-Version");
        // Body is fixed contact text with the vendor property inserted, wrapped to rectText.width
        // and opened at its top.
        String text = "Developed By:\n" + X.singleton.getAppProperty("MIDlet-Vendor");
        text += "\nVisit us at:";
        text += "\ngames.example";
        text += "\n\nSupport contact:";
        text += "\nsupport@games.example";
        preparedText.prepareText(text, rectText.width);
        preparedText.setTextOffsetY(0);
    }

    /**
     * Position options buttons
     */
    private void calculatePositionsOptions() {
        // Same button size and grow animation as the main menu, for two buttons.
        widthFinal = 6 * Resources.resSprs[Resources.SPR_MNU_BUTTON].getWidth();
        int itemCurrentWidth = (3 * Resources.resSprs[Resources.SPR_MNU_BUTTON].getWidth()) / 2;
        int itemHeight = Resources.resSprs[Resources.SPR_MNU_BUTTON].getHeight();
        // Position X
        int posX = (MainCanvas.WIDTH - itemCurrentWidth) >> 1;
        // Position of les buttons
        int buttonTopPos = (centerPosY - itemHeight) - (buttonsGap / 2);
        // Two buttons and one gap are centred on centerPosY, so the first starts itemHeight plus
        // half a gap above it.
        rectItems[COMP_ID_MUSIC] = new Rectangle(posX, buttonTopPos, itemCurrentWidth, itemHeight);
        buttonTopPos += buttonsGap + itemHeight;
        rectItems[COMP_ID_SOUND] = new Rectangle(posX, buttonTopPos, itemCurrentWidth, itemHeight);

        // Labels show the music and sound flags as read on entry; keyReleasedOptions rewrites them
        // after each toggle.
        text1 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MUSIC);
        if (MainCanvas.soundManager.IsMusicOn()) {
            text1 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_ON);
        } else {
            text1 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_OFF);
        }

        text2 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_SOUNDS);
        if (MainCanvas.soundManager.IsSoundOn()) {
            text2 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_ON);
        } else {
            text2 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_OFF);
        }
    }

    /**
     * Sets widthFinal to cols dialog tiles and places rectDialog two tiles wide, centred
     * horizontally and on centerPosY vertically; updateDialog then widens it around its centre, so
     * with 20-pixel tiles and cols 10 it grows from 40 to 200.
     */
    private void calculateDialogSize(int cols, int rows) {
        widthFinal = cols * Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth();
        int dialogWidth = Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth() * 2;
        int dialogHeight = rows * Resources.resSprs[Resources.SPR_MNU_DIALOG].getHeight();
        rectDialog = new Rectangle(
                ((MainCanvas.WIDTH - dialogWidth) >> 1), (centerPosY - (dialogHeight >> 1)),
                dialogWidth, dialogHeight);
    }

    public void update(long lastRunLenght) {
        // Nothing advances while paused, so animations freeze and no repaint is requested.
        if (!appPaused) {
            /** If the application was interrupted, 
             * start playing the sound after the countdown */
            if (runsToSoundStartAfterInteruption > 0) {
                runsToSoundStartAfterInteruption--;
                if (runsToSoundStartAfterInteruption == 0) {
                    /** Play the menu music */
                    MainCanvas.soundManager.Stop();
                    MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                }
            }

            // Each step reports whether it moved something; the main menu and gallery repaint on
            // every update because the hand or arrows move each time.
            boolean needRepaint = false;
            switch (status) {
                case STATUS_MAINMENU:
                    needRepaint = updateButtons();
                    needRepaint |= updateHand();
                    break;
                case STATUS_INSTRUCTIONS:
                case STATUS_ABOUT:
                    needRepaint = updateDialog();
                    needRepaint |= updateText();
                    break;
                case STATUS_GALLERY:
                    // The reversal test follows the step, and the offset starts at 0 with
                    // arrowsDspMax a multiple of arrowsVel, so it lands exactly on both ends.
                    arrowsDsp += arrowsVel;
                    if (arrowsDsp <= 0 || arrowsDsp >= arrowsDspMax) {
                        arrowsVel = -arrowsVel;
                    }
                    needRepaint = true;
                    break;
                case STATUS_OPTIONS:
                    needRepaint = updateButtons();
                    break;
            }

            // The soft-key slide runs in every status and is what completes a pending transition.
            needRepaint |= updateIcons();

            if (needRepaint) {
                mainCanvas.repaint();
            }
        }
    }

    private boolean updateButtons() {
        boolean needRepaint = false;
        // Walks the current status's components except the two soft keys; slots not laid out are
        // null and skipped.
        for (int i = rectItems.length - 1; i >= 0; --i) {
            if (i != COMP_ID_LEFTFK && i != COMP_ID_RIGHTFK && isComponentInStatus(i) && rectItems[i] != null) {
                // Grow step: widen by one sprite width, clamp to widthFinal and re-centre on the
                // old centre so the button expands both ways.
                if (rectItems[i].width < widthFinal) {
                    int centerX = rectItems[i].getCenterX();
                    rectItems[i].width += Resources.resSprs[Resources.SPR_MNU_BUTTON].getWidth();
                    if (rectItems[i].width > widthFinal) {
                        rectItems[i].width = widthFinal;
                    }
                    rectItems[i].x = centerX - (rectItems[i].width >> 1);
                    needRepaint = true;
                }

                // Slide step: x moves by the velocity, which then grows by a sixteenth of this
                // button's width. The velocity is shared, so it grows once per button: four
                // 96-wide buttons starting at -1 move by -1, -7, -13 and -19 in the first update.
                if (menuVelocityX != 0) {
                    rectItems[i].x += menuVelocityX;
                    menuVelocityX += (menuVelocityX < 0 ? -rectItems[i].width >> 4 : rectItems[i].width >> 4);
                    // A repaint is needed only while part of a button is still on screen.
                    if (rectItems[i].x < MainCanvas.WIDTH && rectItems[i].getRight() > 0) {
                        needRepaint = true;
                    }
                }
            }
        }

        // When nothing grew and no button is on screen any more, the slide stops so later updates
        // leave the buttons where they are.
        if (!needRepaint) {
            menuVelocityX = 0;
        }

        return needRepaint;
    }

    private boolean updateDialog() {
        boolean needRepaint = false;
        // Same grow step as the buttons, using dialog tiles.
        if (rectDialog.width < widthFinal) {
            int centerX = rectDialog.getCenterX();
            rectDialog.width += Resources.resSprs[Resources.SPR_MNU_DIALOG].getWidth();
            if (rectDialog.width > widthFinal) {
                rectDialog.width = widthFinal;
            }
            rectDialog.x = centerX - (rectDialog.width >> 1);
            needRepaint = true;
        }

        // Slide step for the dialog: speed grows by a sixteenth of its width per update and is
        // zeroed once the dialog is fully off screen.
        if (menuVelocityX != 0) {
            rectDialog.x += menuVelocityX;
            menuVelocityX += (menuVelocityX < 0 ? -rectDialog.width >> 4 : rectDialog.width >> 4);
            if (rectDialog.x < MainCanvas.WIDTH && rectDialog.getRight() > 0) {
                needRepaint = true;
            } else {
                menuVelocityX = 0;
            }

            // The text column, counted with its scroll arrow column, is re-centred on the moving
            // dialog so the text travels with it.
            if (rectText != null) {
                Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
                rectText.x = rectDialog.getCenterX() - ((rectText.width + sprArrows.getWidth()) >> 1);
            }
        }

        return needRepaint;
    }

    /**
     * Bounces handDsp between 0 and handDspMax and always asks for a repaint.
     */
    private boolean updateHand() {
        handDsp += handVel;
        if (handDsp <= 0 || handDsp >= handDspMax) {
            handVel = -handVel;
        }
        return true;
    }

    private boolean updateText() {
        boolean needRepaint = false;
        // Negative momentum moves the offset back by the full amount and then keeps three quarters
        // of it; once its size is under 4 it is dropped, because textDsp / 4 is 0 there and the
        // decay would never finish.
        if (textDsp < 0) {
            preparedText.setTextOffsetY(preparedText.getTextOffsetY() + textDsp);
            textDsp -= (textDsp / 4);
            if (textDsp > -4) {
                textDsp = 0;
            }
            needRepaint = true;
        }

        // Positive momentum moves forward but not past maxOffsetY, the text height minus the
        // visible height, floored at 0 for short text. Starting at 40 it decays 30, 23, 18, 14,
        // 11, 9, 7, 6, 5, 4, and the next value, 3, is dropped to 0.
        if (textDsp > 0) {
            int textOffsetY = preparedText.getTextOffsetY() + textDsp;
            int maxOffsetY = preparedText.getTextHeight() - rectText.height;
            if (maxOffsetY < 0) {
                maxOffsetY = 0;
            }
            if (textOffsetY > maxOffsetY) {
                textOffsetY = maxOffsetY;
            }
            preparedText.setTextOffsetY(textOffsetY);
            textDsp -= (textDsp / 4);
            if (textDsp < 4) {
                textDsp = 0;
            }
            needRepaint = true;
        } else if (Keys.isActionPressed(1)) {
            preparedText.setTextOffsetY(preparedText.getTextOffsetY() - (preparedText.getFontHeight() >> 1));
            needRepaint = true;
        } else if (Keys.isActionPressed(2)) {
            int textOffsetY = preparedText.getTextOffsetY() + (preparedText.getFontHeight() >> 1);
            int maxOffsetY = preparedText.getTextHeight() - rectText.height;
            if (maxOffsetY < 0) {
                maxOffsetY = 0;
            }
            if (textOffsetY > maxOffsetY) {
                textOffsetY = maxOffsetY;
            }
            preparedText.setTextOffsetY(textOffsetY);
            needRepaint = true;
        }

        return needRepaint;
    }

    private boolean updateIcons() {
        boolean needRepaint = false;
        // Slide in: the left slot moves right and the right slot left by the same step until the
        // left slot passes x 0, then both snap to the screen edges. With 40-pixel slots the left
        // one goes from -60 by 10 and snaps after the seventh step, at 10.
        if (fkVelocityX > 0) {
            rectItems[COMP_ID_LEFTFK].x += fkVelocityX;
            rectItems[COMP_ID_RIGHTFK].x -= fkVelocityX;
            if (rectItems[COMP_ID_LEFTFK].x > 0) {
                rectItems[COMP_ID_LEFTFK].x = 0;
                rectItems[COMP_ID_RIGHTFK].x = MainCanvas.WIDTH - rectItems[COMP_ID_RIGHTFK].width;
                fkVelocityX = 0;
            }
            needRepaint = true;
        } else if (fkVelocityX < 0) {
            rectItems[COMP_ID_LEFTFK].x += fkVelocityX;
            rectItems[COMP_ID_RIGHTFK].x -= fkVelocityX;
            if (rectItems[COMP_ID_LEFTFK].x < ((rectItems[COMP_ID_LEFTFK].width * -3) / 2)) {
                rectItems[COMP_ID_LEFTFK].x = (rectItems[COMP_ID_LEFTFK].width * -3) / 2;
                rectItems[COMP_ID_RIGHTFK].x = MainCanvas.WIDTH + (rectItems[COMP_ID_RIGHTFK].width >> 1);
                fkVelocityX = 0;
                setStatus(statusNext);
            }
            needRepaint = true;
        }
        return needRepaint;
    }

    public void paint(Graphics g) {
        // Background and title are drawn first in every state; the gallery then covers them with a
        // full-screen fill.
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BGTITLE], (MainCanvas.WIDTH >> 1), 0, Graphics.HCENTER | Graphics.TOP);

        if (appPaused) {
            paintAppPause(g);
        } else {
            switch (status) {
                case STATUS_MAINMENU:
                    paintIconsMainMenu(g);
                    paintItemsMainMenu(g);
                    break;
                case STATUS_INSTRUCTIONS:
                    paintDialogInstructions(g);
                    paintIconsInstructions(g);
                    break;
                case STATUS_GALLERY:
                    paintDialogGallery(g);
                    paintIconsInstructions(g);
                    break;
                case STATUS_ABOUT:
                    paintDialogAbout(g);
                    paintIconsInstructions(g);
                    break;
                case STATUS_OPTIONS:
                    paintItemsOptions(g);
                    paintIconsInstructions(g);
                    break;
            }
        }
    }

    /**
     * Draws the continue prompt in rectDialog, which holds the last dialog laid out, and the
     * resume icon right-aligned in the left slot as if fully slid in, whatever its current x.
     */
    private void paintAppPause(Graphics g) {
        Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[Resources.SPR_MNU_DIALOG], rectDialog);

        // The clip keeps the prompt inside the dialog and is reset to the full screen afterwards,
        // as each painter here does.
        g.setClip(rectDialog.x, rectDialog.y, rectDialog.width, rectDialog.height);
        GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
        font.drawString(g, Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_CONTINUE) + "?", rectDialog.getCenterX(), rectDialog.getCenterY(), 96);
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

        Sprite sprIcons = Resources.resSprs[Resources.SPR_MNU_ICONS];
        sprIcons.setFrame(4);
        sprIcons.setPosition(rectItems[COMP_ID_LEFTFK].width - sprIcons.getWidth(), rectItems[COMP_ID_LEFTFK].y);
        sprIcons.paint(g);
    }

    private void paintItemsMainMenu(Graphics g) {
        Sprite sprBtn = Resources.resSprs[Resources.SPR_MNU_BUTTON];
        Rendering2D._paintImageFromSkin3H(g, sprBtn, rectItems[COMP_ID_PLAY]);
        Rendering2D._paintImageFromSkin3H(g, sprBtn, rectItems[COMP_ID_HELP]);
        Rendering2D._paintImageFromSkin3H(g, sprBtn, rectItems[COMP_ID_GALLERY]);
        Rendering2D._paintImageFromSkin3H(g, sprBtn, rectItems[COMP_ID_ABOUT]);

        // One clip taken from the play button serves all four labels because the buttons share x
        // and width, so captions are cut at the button edges while they grow or slide.
        g.setClip(rectItems[COMP_ID_PLAY].x, 0, rectItems[COMP_ID_PLAY].width, MainCanvas.HEIGHT);
        GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
        font.drawString(g, text1, rectItems[COMP_ID_PLAY].getCenterX(), rectItems[COMP_ID_PLAY].getCenterY() + Resolution.LabelDspY, 96);
        font.drawString(g, text2, rectItems[COMP_ID_HELP].getCenterX(), rectItems[COMP_ID_HELP].getCenterY() + Resolution.LabelDspY, 96);
        font.drawString(g, text3, rectItems[COMP_ID_GALLERY].getCenterX(), rectItems[COMP_ID_GALLERY].getCenterY() + Resolution.LabelDspY, 96);
        font.drawString(g, text4, rectItems[COMP_ID_ABOUT].getCenterX(), rectItems[COMP_ID_ABOUT].getCenterY() + Resolution.LabelDspY, 96);
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    private void paintDialogInstructions(Graphics g) {
        Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[Resources.SPR_MNU_DIALOG], rectDialog);
        // Text is clipped to the overlap of the text column and the dialog so it stays inside the
        // dialog while it grows or slides; with no overlap only the background is drawn.
        Rectangle intersect = rectText.getIntersectsRectangle(rectDialog);
        if (intersect != null) {
            // Set text clip
            g.setClip(intersect.x, intersect.y, intersect.width, intersect.height);
            preparedText.drawText(g, rectText, 20);// text
            g.setClip(rectDialog.x, rectDialog.y, rectDialog.width, rectDialog.height);
            // The scroll bar sits one margin right of the text column.
            paintScroll(g, rectText.getRight() + textMargin, rectText.y);
            g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        }
    }

    private void paintScroll(Graphics g, int x, int y) {
        // Draw scroll bar
        Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
        // The arrow sprite is shared with the gallery, which leaves it rotated, so the transform
        // is reset before frame 1 is drawn at the top of the text column and frame 0 at its
        // bottom.
        sprArrows.setTransform(Sprite.TRANS_NONE);
        sprArrows.setFrame(1);
        sprArrows.setPosition(x, y);
        sprArrows.paint(g);
        sprArrows.setFrame(0);
        sprArrows.setPosition(x, rectText.getBottom() - sprArrows.getHeight());
        sprArrows.paint(g);

        // The track fills the space between the two arrows, one line width away from each.
        y += sprArrows.getHeight() + lineWidth;
        int width = sprArrows.getWidth();
        int height = rectText.height - (sprArrows.getHeight() << 1) - (lineWidth << 1);

        g.setColor(0xC31247);
        // The slider is half the track less a line width and travels the track less its own height
        // and two line widths: a 100-pixel track with line width 2 gives a 48-pixel slider moving
        // 0 to 48, ending at y + 98, just inside the frame.
        int sliderHeight = (height >> 1) - lineWidth;
        // Nested rectangles, each one pixel smaller on every side, draw a frame lineWidth pixels
        // thick.
        for (int i = 0; i < lineWidth; i++) {
            g.drawRect(x + i, y + i, width - (i << 1) - 1, height - (i << 1) - 1);
        }

        int maxOffset = preparedText.getTextHeight() - rectText.height;
        // Text that fits gives a maxOffset of 0 or less, so no slider is drawn and the division is
        // skipped.
        if (maxOffset > 0) {
            int scrollOffset = (preparedText.getTextOffsetY() * (height - sliderHeight - (lineWidth << 1))) / maxOffset;
            g.fillRect(x, y + lineWidth + scrollOffset, width, sliderHeight);
        }
    }

    /**
     * Draws the title at the top of the dialog and the wrapped body under it, both clipped to the
     * dialog, then the scroll bar right after the text column.
     */
    private void paintDialogAbout(Graphics g) {
        Rendering2D.paintImageFromSkin3HV(g, Resources.resSprs[Resources.SPR_MNU_DIALOG], rectDialog);

        // Tittle
        g.setClip(rectDialog.x, rectDialog.y, rectDialog.width, rectDialog.height);
        GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
        font.drawString(g, text1, rectText.x, rectDialog.y + textMargin, Graphics.TOP | Graphics.LEFT);
        // text
        preparedText.drawText(g, rectText, 20);

        g.setClip(rectDialog.x, rectDialog.y, rectDialog.width, rectDialog.height);
        paintScroll(g, rectText.getRight(), rectText.y);
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    /**
     * Fills the screen white, then draws the picture at the bottom centre or, for a picture above
     * the reached level, the lock at the screen centre.
     */
    private void paintDialogGallery(Graphics g) {
        // Clear the screen
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        // Image
        if (selectedPic > RMSObjects.settings.level) {
            g.drawImage(Resources.resImgs[Resources.IMG_LOCK], (MainCanvas.WIDTH >> 1), (MainCanvas.HEIGHT >> 1), Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(Resources.resImgs[Resources.IMG_PIC1 + selectedPic - 1], (MainCanvas.WIDTH >> 1), MainCanvas.HEIGHT, Graphics.HCENTER | Graphics.BOTTOM);
        }
        g.setColor(0xC31247);
        g.setFont(Font.getDefaultFont());
        // The counter uses the system font and is vertically centred on the arrow boxes in the top
        // corners.
        g.drawString("Picture" + " " + (selectedPic) + "/9", (MainCanvas.WIDTH >> 1), rectItems[COMP_ID_ARRLEFT].getCenterY() - (Font.getDefaultFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);

        // Draw arrows
        Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
        // The arrows are the scroll-bar frames turned a quarter turn; the left one is pushed right
        // and the right one left by arrowsDsp >> 8, so both bob towards the middle and back.
        sprArrows.setTransform(Sprite.TRANS_ROT90);
        sprArrows.setFrame(0);
        sprArrows.setPosition(rectItems[COMP_ID_ARRLEFT].getCenterX() - (sprArrows.getWidth() >> 1) + (arrowsDsp >> 8), rectItems[COMP_ID_ARRLEFT].getCenterY() - (sprArrows.getHeight() >> 1));
        sprArrows.paint(g);

        sprArrows.setFrame(1);
        sprArrows.setPosition(rectItems[COMP_ID_ARRRIGHT].getCenterX() - (sprArrows.getWidth() >> 1) - (arrowsDsp >> 8), rectItems[COMP_ID_ARRRIGHT].getCenterY() - (sprArrows.getHeight() >> 1));
        sprArrows.paint(g);
    }

    /**
     * Same drawing scheme as the main menu, for the two toggle buttons.
     */
    private void paintItemsOptions(Graphics g) {
        Sprite sprBtn = Resources.resSprs[Resources.SPR_MNU_BUTTON];
        Rendering2D._paintImageFromSkin3H(g, sprBtn, rectItems[COMP_ID_MUSIC]);
        Rendering2D._paintImageFromSkin3H(g, sprBtn, rectItems[COMP_ID_SOUND]);

        g.setClip(rectItems[COMP_ID_MUSIC].x, 0, rectItems[COMP_ID_MUSIC].width, MainCanvas.HEIGHT);
        GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
        font.drawString(g, text1, rectItems[COMP_ID_MUSIC].getCenterX(), rectItems[COMP_ID_MUSIC].getCenterY() + Resolution.LabelDspY, 96);
        font.drawString(g, text2, rectItems[COMP_ID_SOUND].getCenterX(), rectItems[COMP_ID_SOUND].getCenterY() + Resolution.LabelDspY, 96);
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    /**
     * The left icon shows frame 1 or 2 by sound state and is right-aligned in its slot, the right
     * icon is left-aligned, so the gap in each slot sits at the screen edge once slid in.
     */
    private void paintIconsMainMenu(Graphics g) {
        Sprite sprIcons = Resources.resSprs[Resources.SPR_MNU_ICONS];
        sprIcons.setFrame(MainCanvas.soundManager.IsSoundOn() ? 1 : 2);
        sprIcons.setPosition(rectItems[COMP_ID_LEFTFK].getRight() - sprIcons.getWidth(), rectItems[COMP_ID_LEFTFK].y);
        sprIcons.paint(g);

        sprIcons.setFrame(0);
        sprIcons.setPosition(rectItems[COMP_ID_RIGHTFK].x, rectItems[COMP_ID_RIGHTFK].y);
        sprIcons.paint(g);
    }

    /**
     * The other statuses show only the right soft key, with frame 3, matching isComponentInStatus.
     */
    private void paintIconsInstructions(Graphics g) {
        Sprite sprIcons = Resources.resSprs[Resources.SPR_MNU_ICONS];
        sprIcons.setFrame(3);
        sprIcons.setPosition(rectItems[COMP_ID_RIGHTFK].x, rectItems[COMP_ID_RIGHTFK].y);
        sprIcons.paint(g);
    }

    /**
     * Presses are ignored; menus act on release, which is also where pointer taps are completed.
     */
    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
        // While paused only the left soft key is handled: it restarts the menu music when sound is
        // on and resumes.
        if (appPaused) {
            if (Keys.isFKLeftCode(keyCode)) {
                if (MainCanvas.soundManager.IsSoundOn()) {
                    MainCanvas.soundManager.Stop();
                    MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                }
                appPaused = false;
            }
        } else {
            keyReleasedHandler(keyCode);
        }
    }

    /**
     * Dispatches by status and always repaints; pointerReleased calls it directly with the
     * synthetic key codes.
     */
    private void keyReleasedHandler(int keyCode) {
        switch (status) {
            case STATUS_MAINMENU:
                keyReleasedMainMenu(keyCode);
                break;
            case STATUS_INSTRUCTIONS:
            case STATUS_ABOUT:
                keyReleasedAbout(keyCode);
                break;
            case STATUS_GALLERY:
                keyReleasedGallery(keyCode);
                break;
            case STATUS_OPTIONS:
                keyReleasedOptions(keyCode);
                break;
        }
        mainCanvas.repaint();
    }

    /**
     * Toggles sound and music together, keyed on the sound flag: turning off stops playback,
     * turning on starts the menu music looping.
     */
    private void SoundOnOff() {
        if (MainCanvas.soundManager.IsSoundOn()) {
            MainCanvas.soundManager.SetSoundOn(false);
            MainCanvas.soundManager.SetMusicOn(false);
            MainCanvas.soundManager.Stop();
        } else {
            MainCanvas.soundManager.SetSoundOn(true);
            MainCanvas.soundManager.SetMusicOn(true);
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    private void keyReleasedMainMenu(int keyCode) {
        if (Keys.isFKLeftCode(keyCode)) {
            // Sound On/Off
            SoundOnOff();
        } else if (Keys.isFKRightCode(keyCode)) {
            // Quit Game
            X.quitApp();
        } else {
            // Action 1 moves focus to the previous button and action 2 to the next, wrapping
            // between play and about; action 5 opens the focused entry. Play replaces this screen
            // with the game screen, the others start a transition with the buttons sliding left.
            switch (selectorCompId) {
                case COMP_ID_PLAY:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectorCompId = COMP_ID_ABOUT;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectorCompId = COMP_ID_HELP;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        mainCanvas.changeLastActiveScreen(new ScreenGameCascade(mainCanvas));
                    }
                    break;
                case COMP_ID_HELP:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectorCompId = COMP_ID_PLAY;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectorCompId = COMP_ID_GALLERY;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        setNextStatus(ScreenMenu.STATUS_INSTRUCTIONS);
                        menuVelocityX = -1;
                    }
                    break;
                case COMP_ID_GALLERY:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectorCompId = COMP_ID_HELP;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectorCompId = COMP_ID_ABOUT;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        setNextStatus(ScreenMenu.STATUS_GALLERY);
                        menuVelocityX = -1;
                    }
                    break;
                case COMP_ID_ABOUT:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectorCompId = COMP_ID_GALLERY;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectorCompId = COMP_ID_PLAY;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        setNextStatus(ScreenMenu.STATUS_ABOUT);
                        menuVelocityX = -1;
                    }
                    break;
            }
        }
    }

    private void keyReleasedAbout(int keyCode) {
        // Instructions and about react only to the right soft key, which returns to the main menu
        // with the dialog sliding right.
        if (Keys.isFKRightCode(keyCode)) {
            setNextStatus(ScreenMenu.STATUS_MAINMENU);
            menuVelocityX = 1;
            mainCanvas.repaint();
        }
    }

    private void keyReleasedGallery(int keyCode) {
        if (Keys.isFKRightCode(keyCode)) {
            setNextStatus(ScreenMenu.STATUS_MAINMENU);
            menuVelocityX = 1;
            mainCanvas.repaint();
        } else if (Keys.isActionGeneratedByKey(4, keyCode)) {
            Resources.freeImage(Resources.IMG_PIC1 + selectedPic - 1);
            selectedPic++;
            // Pictures wrap within 1 to 9. Pictures above the reached level show the lock instead.
            if (selectedPic > 9) {
                selectedPic = 1;
            }
            if (selectedPic > RMSObjects.settings.level) {
                Resources.loadImage(Resources.IMG_LOCK);
            } else {
                Resources.loadImage(Resources.IMG_PIC1 + selectedPic - 1);
            }

            mainCanvas.repaint();
        } else if (Keys.isActionGeneratedByKey(3, keyCode)) {
            Resources.freeImage(Resources.IMG_PIC1 + selectedPic - 1);
            selectedPic--;
            if (selectedPic < 1) {
                selectedPic = 9;
            }
            if (selectedPic > RMSObjects.settings.level) {
                Resources.loadImage(Resources.IMG_LOCK);
            } else {
                Resources.loadImage(Resources.IMG_PIC1 + selectedPic - 1);
            }
            mainCanvas.repaint();
        }

    }

    private void keyReleasedOptions(int keyCode) {
        if (Keys.isFKRightCode(keyCode)) {
            setNextStatus(optionsBackStatus);
            menuVelocityX = -1;
        } else {
            switch (selectorCompId) {
                case COMP_ID_MUSIC:
                    // With two buttons, actions 1 and 2 both move focus to the other one.
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectorCompId = COMP_ID_SOUND;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectorCompId = COMP_ID_SOUND;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        // The music toggle rebuilds the label and stops or starts the menu music
                        // to match.
                        text1 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MUSIC);
                        if (MainCanvas.soundManager.IsMusicOn()) {
                            MainCanvas.soundManager.SetMusicOn(false);
                            MainCanvas.soundManager.Stop();
                            text1 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_OFF);
                        } else {
                            MainCanvas.soundManager.SetMusicOn(true);
                            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                            text1 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_ON);
                        }
                    }
                    break;
                case COMP_ID_SOUND:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectorCompId = COMP_ID_MUSIC;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectorCompId = COMP_ID_MUSIC;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        // The sound toggle changes only the flag and label; playback is left as it
                        // is.
                        text2 = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_SOUNDS);
                        if (MainCanvas.soundManager.IsSoundOn()) {
                            MainCanvas.soundManager.SetSoundOn(false);
                            text2 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_OFF);
                        } else {
                            MainCanvas.soundManager.SetSoundOn(true);
                            text2 += " " + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_ON);
                        }
                    }
                    break;
            }
        }
        mainCanvas.repaint();
    }

    public void pointerPressed(int x, int y) {
        // The first active component containing the point wins, in id order, and its key
        // equivalent is pressed in Keys; nothing is released yet.
        for (int i = 0; i < rectItems.length; i++) {
            if (isComponentInStatus(i) && rectItems[i] != null && rectItems[i].contains(x, y)) {
                selectedCompId = i;
                switch (selectedCompId) {
                    case COMP_ID_LEFTFK:
                        Keys.keyPressed(-6);
                        break;
                    case COMP_ID_RIGHTFK:
                        Keys.keyPressed(-7);
                        break;
                    case COMP_ID_ARRLEFT:
                        Keys.keyPressed(11);
                        break;
                    case COMP_ID_ARRRIGHT:
                        Keys.keyPressed(13);
                        break;
                    // Buttons also take keyboard focus, so the release that follows activates the
                    // touched button through the normal key handler.
                    default:
                        selectorCompId = selectedCompId;
                        Keys.keyPressed(12);
                        break;
                }
                break;
            }
        }
        mainCanvas.repaint();
        // Stop the text scrolling
        textDsp = 0;
    }

    /**
     * Decides which components are active in each status for hit testing and updateButtons. Main
     * menu: four buttons and both soft keys; options: two buttons and the right key; gallery: both
     * arrows and the right key; instructions and about: the right key only; any other status:
     * none.
     */
    private boolean isComponentInStatus(int compId) {
        switch (status) {
            case STATUS_MAINMENU:
                if (compId == COMP_ID_PLAY || compId == COMP_ID_HELP || compId == COMP_ID_GALLERY || compId == COMP_ID_ABOUT || compId == COMP_ID_LEFTFK || compId == COMP_ID_RIGHTFK) {
                    return true;
                }
                return false;
            case STATUS_ABOUT:
                // Like bottom label
                break;
            case STATUS_INSTRUCTIONS:
                // Like bottom label
                break;
            case STATUS_OPTIONS:
                if (compId == COMP_ID_MUSIC || compId == COMP_ID_SOUND || compId == COMP_ID_RIGHTFK) {
                    return true;
                }
                return false;
            case STATUS_GALLERY:
                if (compId == COMP_ID_ARRLEFT || compId == COMP_ID_ARRRIGHT) {
                    return true;
                }
                break;
            default:
                return false;
        }
        // Right key must remain in all these three statuses
        if (compId == COMP_ID_RIGHTFK) {
            return true;
        }
        return false;
    }

    public void pointerDragged(int x, int y) {
        // Leaving the pressed component releases its synthetic key without running the handler, so
        // pointerReleased finds it not pressed and the tap is cancelled.
        if (!rectItems[selectedCompId].contains(x, y)) {
            switch (selectedCompId) {
                case COMP_ID_LEFTFK:
                    Keys.keyReleased(-6);
                    break;
                case COMP_ID_RIGHTFK:
                    Keys.keyReleased(-7);
                    break;
                case COMP_ID_ARRLEFT:
                    Keys.keyReleased(11);
                    break;
                case COMP_ID_ARRRIGHT:
                    Keys.keyReleased(13);
                    break;
                default:
                    Keys.keyReleased(12);
                    break;
            }
        }

        // Scroll the text by the dragged distance
        if (status == ScreenMenu.STATUS_ABOUT || status == ScreenMenu.STATUS_INSTRUCTIONS) {
            // Each drag adds the distance since the last pointer y and stores the new y, so
            // dragging up 30 pixels adds 30 and pushes the text forward in updateText.
            textDsp += MainCanvas.lastPointerPressedY - y;
            MainCanvas.lastPointerPressedY = y;
        }
    }

    /**
     * Completes a tap only if its synthetic key is still pressed: the handler runs with that code,
     * then the key is cleared in Keys; a tap cancelled by dragging off does nothing.
     */
    public void pointerReleased(int x, int y) {
        switch (selectedCompId) {
            case COMP_ID_LEFTFK:
                if (Keys.isKeyPressed(-6)) {
                    keyReleasedHandler(-6);
                    Keys.keyReleased(-6);
                }
                break;
            case COMP_ID_RIGHTFK:
                if (Keys.isKeyPressed(-7)) {
                    keyReleasedHandler(-7);
                    Keys.keyReleased(-7);
                }
                break;
            case COMP_ID_ARRLEFT:
                if (Keys.isKeyPressed(11)) {
                    keyReleasedHandler(11);
                    Keys.keyReleased(11);
                }
                break;
            case COMP_ID_ARRRIGHT:
                if (Keys.isKeyPressed(13)) {
                    keyReleasedHandler(13);
                    Keys.keyReleased(13);
                }
                break;
            default:
                if (Keys.isKeyPressed(12)) {
                    keyReleasedHandler(12);
                    Keys.keyReleased(12);
                }
                break;
        }
    }
}
