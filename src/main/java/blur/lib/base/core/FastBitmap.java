package blur.lib.base.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Box blur in plain Java: three box passes in each direction come close to a gaussian blur.
 */
public final class FastBitmap {

    private FastBitmap() {
    }

    /**
     * Returns a new bitmap of options.width x options.height holding the source, scaled to that
     * size and blurred with options.radius; the source is left as it is. A radius of 0 or less
     * returns the scaled copy. The context is not needed by the Java blur.
     */
    public static Bitmap blur(Context context, Bitmap source, Options options) {
        int w = options.width;
        int h = options.height;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (options.radius <= 0) {
            return result;
        }
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Each call blurs the rows and writes them as columns, so two calls blur both ways.
            blurRows(pixels, turned, w, h, options.radius);
            blurRows(turned, pixels, h, w, options.radius);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | blue / div;
                // slide the window: the pixel entering on the right replaces the one leaving on the left
                int add = in[row + Math.min(x + r + 1, w - 1)];
                int sub = in[row + Math.max(x - r, 0)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                green += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                blue += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }
}
