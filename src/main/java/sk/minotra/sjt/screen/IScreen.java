/*
 * Contract for one screen: show and hide hooks, interruption hooks, a timed update step, painting,
 * and key and pointer input callbacks.
 */
package sk.minotra.sjt.screen;

import javax.microedition.lcdui.Graphics;

public interface IScreen
{
    void beforeShow();

    void afterHide();

    void beforeInteruption();

    void afterInteruption();

    void update(long aLastRunLength);

    void paint(Graphics aG);

    void keyPressed(int aKey);

    void keyReleased(int aKey);

    void pointerPressed(int aX, int aY);

    void pointerDragged(int aX, int aY);

    void pointerReleased(int aX, int aY);
}
