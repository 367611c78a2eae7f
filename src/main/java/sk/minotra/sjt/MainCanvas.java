/*
 * A MIDP game canvas that owns a stack of IScreen objects and a tick loop on its own thread. Each
 * tick updates every screen with the elapsed milliseconds, each paint draws them bottom to top,
 * and key and pointer input go only to the top screen. The first upright paint sizes resources and
 * pushes ScreenLanguage; until then run only requests repaints. When the clip's orientation
 * differs from the configured size, a rotation image is drawn and input is ignored. Screen swaps
 * set paintPaused and wait for paintIn to clear, so a screen is not hidden while it is being
 * painted.
 */
package sk.minotra.sjt;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.sjt.fx.SoundManager;
import sk.minotra.sjt.screen.IScreen;
import sk.minotra.sjt.screen.ScreenLanguage;
import sk.minotra.sjt.util.Keys;

public class MainCanvas extends GameCanvas implements Runnable {
	public static final int TICK_MS = 40;
	
	private Vector activeScreens = new Vector();
	
	private static Thread mainThread;

	/**
	 * Set by the first upright paint, after Resources and Resolution are initialised for the
	 * screen size.
	 */
	private boolean bScreenSizeAdjusted; 
	private boolean handsetTilted;
	
	public static int lastPointerPressedX = 0;
	public static int lastPointerPressedY = 0;
	
	/**
	 * Time of the last tick; run passes the gap since it to every screen's update.
	 */
	public long lLastRun;
	private boolean interuptionIn;
	/**
	 * True while paint iterates the screens; the screen-swap methods busy-wait on it.
	 */
	private boolean paintIn;
	public boolean paintPaused;
	
	public static int WIDTH = 0;
	public static int HEIGHT = 0;

	public static int WIDTH_FROM_DC = 0;
	public static int HEIGHT_FROM_DC = 0;
	public static SoundManager soundManager;

	public MainCanvas() {
		super(false);
		
		initCanvas();
		Keys.canvas = this;
        handsetTilted = false;
        soundManager=new SoundManager();
        soundManager.LoadPlayList(Sounds.GAME_MUSIC_FILES);
        SoundManager.LoadSfxList(Sounds.GAME_SOUND_FILES);
   
	}
	
	static {
		// The text is split around the letter x, so 240x320 gives a width of 240 and a height of
		// 320. If it does not parse, the exception is ignored and all four sizes stay 0, and the
		// tilt check in paint then never fires.
		String fullCanvasSize = "%InlogicFullScreenSize%";
		try {
			WIDTH = WIDTH_FROM_DC = Integer.valueOf(fullCanvasSize
					.substring(0, fullCanvasSize.indexOf("x")));
			HEIGHT = HEIGHT_FROM_DC = Integer.valueOf(fullCanvasSize
					.substring(fullCanvasSize.indexOf("x") + 1));
		} catch (Exception ex) {
		}
	}
	
    public void startGame() {
        // The thread started earlier leaves its loop, because run only continues while the current
        // thread is mainThread.
        mainThread = new Thread(this);
        mainThread.start();
    }

    public void pausePaint() {
    	paintPaused = true;
    }
    
	
	private void initCanvas() {
		super.setFullScreenMode(true);
		
		mainThread = new Thread(this);
        mainThread.start();
        
        interuptionIn = false;
        paintIn = false;
        paintPaused = false;
        bScreenSizeAdjusted = false;
        

		lLastRun = 0;
	}
	
	public void changeLastActiveScreen(IScreen newScreen) {
		if(newScreen == null || activeScreens.size() == 0) return;

		Keys.resetAllPressedKeysAndActions();
		
		// Pausing paint first and then waiting out a paint already in progress keeps paint from
		// drawing a screen that afterHide has released.
		paintPaused = true;
		while(paintIn) {
			System.out.println("wait");
		}
		((IScreen) activeScreens.lastElement()).afterHide();
		activeScreens.removeElement(activeScreens.lastElement());
		
		System.gc();
		
		newScreen.beforeShow();
		this.activeScreens.addElement(newScreen);
		// Restarting the clock keeps the swap time out of the next update's elapsed value and out
		// of run's 2000 ms interruption check.
		lLastRun = System.currentTimeMillis();
		paintPaused = false;
	}
	
	public void addActiveScreen(IScreen screen) {
		if (screen != null) {
			Keys.resetAllPressedKeysAndActions();
			
			screen.beforeShow();
			activeScreens.addElement(screen);
		}
	}
	
	public void removeLastActiveScreen() {
		if (activeScreens.size() == 0) return;

		Keys.resetAllPressedKeysAndActions();

		paintPaused = true;
		while(paintIn) {
			System.out.println("wait");
		}
		((IScreen) activeScreens.lastElement()).afterHide();
		activeScreens.removeElement(activeScreens.lastElement());
		
		System.gc();
		
		paintPaused = false;
	}
	
	@Override
	public void hideNotify() {
		// The flag makes beforeInteruption run once per interruption, paired with a single
		// afterInteruption in showNotify. Before the first screen is shown there is nothing to
		// pause, so the flag stays clear.
		if (!interuptionIn && activeScreens.size() > 0) {
			interuptionIn = true;
	        soundManager.Stop();


			((IScreen) activeScreens.lastElement()).beforeInteruption();
		}
	}

	@Override
	public void showNotify() {
		if (interuptionIn) {
			interuptionIn = false;

			((IScreen) activeScreens.lastElement()).afterInteruption();
			
			repaint();
		}
	}
	
	public boolean isInterrupted() {
		return interuptionIn;
	}

	@Override
	public void run() {
		lLastRun = System.currentTimeMillis();
		while(Thread.currentThread() == mainThread) {
			Thread.yield();

			long currentTime = System.currentTimeMillis();
			
			// Ticks run at least TICK_MS milliseconds apart.
			if (currentTime - lLastRun < TICK_MS) continue;
			
			// Until the first upright paint has set up resources and the first screen, the loop
			// only repaints.
			if (!bScreenSizeAdjusted) {
				repaint();
				lLastRun = currentTime;
				continue;
			}

			// lLastRun is not advanced here, so after a tilt lasting over 2000 ms the check below
			// runs one hide/show pair, and the first update gets the whole gap.
			if (handsetTilted) {
				repaint();
				continue;
			}
			
			// A gap over 2000 ms since the last tick is treated as an interruption: the top screen
			// gets beforeInteruption and then afterInteruption.
			if (!paintPaused && currentTime - lLastRun > 2000) {
				hideNotify();
				showNotify();
			}

			// actualize activeScreens LastScreen
			int activeScreensCount = activeScreens.size();
			// Every screen in the stack is updated, not only the top one.
			for (int i=0; i<activeScreensCount; ++i) {
				((IScreen) activeScreens.elementAt(i)).update(currentTime - lLastRun);
			}
			
			if (currentTime > lLastRun)
				lLastRun = currentTime;
		} // while
	}
	
	@Override
	public void paint(Graphics g) {
		if (paintPaused) return;
		
		// The clip size is taken as the canvas size on every paint.
		HEIGHT = g.getClipHeight();
		WIDTH = g.getClipWidth();
		// Tilted means the clip's orientation differs from the configured size; for example,
		// 240x320 configured with a 320x240 clip.
		if ((WIDTH_FROM_DC < HEIGHT_FROM_DC && WIDTH > HEIGHT)
				|| (WIDTH_FROM_DC > HEIGHT_FROM_DC && WIDTH < HEIGHT)) {
			handsetTilted = true;
			paintResRotation(g);
			// switch HEIGHT and WIDTH
			int h = HEIGHT;
			HEIGHT = WIDTH;
			WIDTH = h;
		} else {
			handsetTilted = false;
			
			if (!bScreenSizeAdjusted) {
				Resources.initGraphicsDirs(WIDTH, HEIGHT);
				Resolution.Calculate(WIDTH, HEIGHT);
				bScreenSizeAdjusted = true;
				this.addActiveScreen(new ScreenLanguage(this));
			}
			
			if(activeScreens.size() > 0) {
				paintIn = true;
				
				g.setColor(0x000000);
				g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
				g.setColor(0xffffff);
				g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
				
				int activeScreensCount = activeScreens.size();
				for (int i=0; i<activeScreensCount; ++i) {
					((IScreen) activeScreens.elementAt(i)).paint(g);
				}
				
				paintIn = false;
				
				return;
			}
		}
	}

	private void paintResRotation(Graphics g) {
		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		g.setColor(0x000000);
		g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		
		// The first tilted paint only loads the image and shows black; the image appears on a
		// later paint.
		if(Resources.resImgs[Resources.IMG_RES_ROTATION] == null)
			Resources.loadImage(Resources.IMG_RES_ROTATION);
		else {
			g.drawImage(Resources.resImgs[Resources.IMG_RES_ROTATION], MainCanvas.WIDTH/2, MainCanvas.HEIGHT/2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	@Override
	public void keyPressed(int keyCode) {
		if(handsetTilted) return;
		Keys.keyPressed(keyCode);
		if(activeScreens.size() > 0)
			((IScreen) activeScreens.lastElement()).keyPressed(keyCode);
	}

	/**
	 * The top screen gets the release before Keys records it, the reverse of keyPressed.
	 */
	private void onKeyReleased(int keyCode) {
		if(activeScreens.size() > 0)
			((IScreen) activeScreens.lastElement()).keyReleased(keyCode);
		Keys.keyReleased(keyCode);
	}

	@Override
	public void keyReleased(int keyCode) {
		if(handsetTilted) return;
		onKeyReleased(keyCode);
	}
	
	@Override
	public void pointerPressed(int x, int y) {
		if(handsetTilted) return;
		
		lastPointerPressedX = x;
		lastPointerPressedY = y;
		if(activeScreens.size() > 0)
			((IScreen) activeScreens.lastElement()).pointerPressed(x, y);
	}
	
	@Override
	public void pointerDragged(int x, int y) {
		if(handsetTilted) return;
		if(activeScreens.size() > 0)
			((IScreen) activeScreens.lastElement()).pointerDragged(x, y);
	}
	
	@Override
	public void pointerReleased(int x, int y) {
		if(handsetTilted) return;
		if(activeScreens.size() > 0)
			((IScreen) activeScreens.lastElement()).pointerReleased(x, y);
	}
}
