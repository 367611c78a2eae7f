// Stand-in for the J2ME-on-Android bridge (not the maker's code): the default font on the machine's
// default typeface.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
    private static final Font defaultFont = new Font();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font() {
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(14);
    }

    public static Font getDefaultFont() {
        return defaultFont;
    }

    public int getHeight() {
        return paint.getFontMetricsInt(null);
    }
}
