package sk.minotra.sjt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start, as a user runs it: the launcher activity at 240x320 reaches the main menu; what it
 * shows is saved to target/screen.png.
 */
@Config(qualifiers = "w240dp-h320dp-mdpi")
public class StartTest extends GameTestSupport {

    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        launch();
        waitForScreen("ScreenSplash");
        waitForScreen("ScreenMenu");
        waitFor(this::menuSettled);
        Thread.sleep(300);
        X.mainCanvas.repaint();
        screenshot("target/screen.png");
        System.out.println("Top screen: " + topScreen().getClass().getName());
        assertEquals(0, menuStatus());
        assertEquals(240, MainCanvas.WIDTH);
        assertEquals(320, MainCanvas.HEIGHT);
    }
}
