// Stand-in for the J2ME-on-Android bridge (not the maker's code): an image decoded from the class
// path into an Android bitmap.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {
    private static Bitmap.Config config = Bitmap.Config.ARGB_8888;
    final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Sets the bitmap configuration of the decodes that follow. */
    public static void setImageConfig(Bitmap.Config c) {
        config = c;
    }

    public static Image createImage(String path) throws IOException {
        InputStream in = Image.class.getResourceAsStream(path);
        if (in == null) throw new IOException("no image " + path);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("not an image " + path);
            return new Image(bitmap);
        } finally {
            in.close();
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
