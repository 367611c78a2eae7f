// Stand-in for the J2ME-on-Android bridge (not the maker's code): the launcher activity that
// creates the MIDlet named in the manifest, picks the canvas size from the registered resolutions,
// shows the current canvas scaled to fit and centred, and turns keys and taps into MIDP calls,
// delivered one at a time and never while the canvas paints, as MIDP does.
package inlogic.android.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class InlogicMidletActivity extends Activity {
    /** Meta-data of the launcher activity that names the MIDlet class. */
    public static final String MIDLET_META_DATA = "MIDlet";

    /** Each entry is {width, height} or, for a replacement, {width, height, targetWidth, targetHeight}. */
    private static final Vector<int[]> supported = new Vector<int[]>();
    private static final Vector<int[]> replacements = new Vector<int[]>();

    public static InlogicMidletActivity instance;
    public static int canvasWidth;
    public static int canvasHeight;

    private MIDlet midlet;
    private View view;
    private final Rect target = new Rect();

    public static void addSupportedResolution(int width, int height) {
        supported.addElement(new int[] { width, height });
    }

    public static void addReplacementResolution(int width, int height, int targetWidth, int targetHeight) {
        replacements.addElement(new int[] { width, height, targetWidth, targetHeight });
    }

    /**
     * The screen's own size when registered, else its replacement, else the largest registered size
     * that fits the screen, the smallest when none fits.
     */
    static int[] chooseCanvasSize(int width, int height) {
        for (int[] s : supported)
            if (s[0] == width && s[1] == height) return s;
        for (int[] r : replacements)
            if (r[0] == width && r[1] == height) return new int[] { r[2], r[3] };
        int[] largest = null;
        int[] smallest = null;
        for (int[] s : supported) {
            if (s[0] <= width && s[1] <= height && (largest == null || s[0] * s[1] > largest[0] * largest[1]))
                largest = s;
            if (smallest == null || s[0] * s[1] < smallest[0] * smallest[1])
                smallest = s;
        }
        return largest != null ? largest : smallest;
    }

    public static void invalidateView() {
        InlogicMidletActivity activity = instance;
        if (activity != null && activity.view != null) activity.view.postInvalidate();
    }

    public Bundle getMetaData() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        try {
            midlet = (MIDlet) Class.forName(getMetaData().getString(MIDLET_META_DATA)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the MIDlet", e);
        }
        int[] size = chooseCanvasSize(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        canvasWidth = size[0];
        canvasHeight = size[1];
        view = new MidletView();
        view.setFocusable(true);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle(0);
    }

    @Override
    protected void onPause() {
        lifecycle(1);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        lifecycle(2);
        super.onDestroy();
    }

    /**
     * Lifecycle calls, keys and taps reach the MIDlet one at a time and never while the canvas
     * paints, as MIDP delivers its events.
     */
    private Object eventLock() {
        GameCanvas canvas = Display.getDisplay(midlet).getCurrent();
        return canvas == null ? this : canvas.getBuffer();
    }

    private void lifecycle(int event) {
        synchronized (eventLock()) {
            try {
                midlet.dispatchLifecycle(event);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** D-pad -1 to -5, menu key -6 (left soft key), back key -7 (right soft key), digits 48 to 57. */
    static int toMidpKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER: return -5;
            case KeyEvent.KEYCODE_MENU: return -6;
            case KeyEvent.KEYCODE_BACK: return -7;
            default:
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                    return '0' + keyCode - KeyEvent.KEYCODE_0;
                return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GameCanvas canvas = Display.getDisplay(midlet).getCurrent();
        int code = toMidpKeyCode(keyCode);
        if (canvas == null || code == 0) return super.onKeyDown(keyCode, event);
        if (event.getRepeatCount() == 0)
            synchronized (canvas.getBuffer()) {
                canvas.keyPressed(code);
            }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        GameCanvas canvas = Display.getDisplay(midlet).getCurrent();
        int code = toMidpKeyCode(keyCode);
        if (canvas == null || code == 0) return super.onKeyUp(keyCode, event);
        synchronized (canvas.getBuffer()) {
            canvas.keyReleased(code);
        }
        return true;
    }

    private class MidletView extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        MidletView() {
            super(InlogicMidletActivity.this);
        }

        /** The canvas is scaled to fit the view and centred. */
        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            float scale = Math.min(width / (float) canvasWidth, height / (float) canvasHeight);
            int w = Math.round(canvasWidth * scale);
            int h = Math.round(canvasHeight * scale);
            target.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawColor(0xFF000000);
            GameCanvas canvas = Display.getDisplay(midlet).getCurrent();
            if (canvas == null) return;
            Bitmap buffer = canvas.getBuffer();
            synchronized (buffer) {
                c.drawBitmap(buffer, null, target, paint);
            }
        }

        /** Taps are mapped back to canvas coordinates. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            GameCanvas canvas = Display.getDisplay(midlet).getCurrent();
            if (canvas == null || target.width() == 0) return false;
            int x = (int) ((event.getX() - target.left) * canvasWidth / target.width());
            int y = (int) ((event.getY() - target.top) * canvasHeight / target.height());
            synchronized (canvas.getBuffer()) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: canvas.pointerPressed(x, y); break;
                    case MotionEvent.ACTION_MOVE: canvas.pointerDragged(x, y); break;
                    case MotionEvent.ACTION_UP: canvas.pointerReleased(x, y); break;
                }
            }
            return true;
        }
    }
}
