package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;

import blur.lib.base.core.FastBitmap;
import blur.lib.base.core.Options;

/**
 * Blurs and scales bitmaps for the effect screen.
 */
public class BlurHelper {

    /**
     * Returns a blurred copy of the bitmap at its own size.
     */
    public Bitmap blur(Context context, Bitmap bitmap, int radius) {
        Options options = new Options();
        options.width = bitmap.getWidth();
        options.height = bitmap.getHeight();
        options.radius = radius;
        return FastBitmap.blur(context, bitmap, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
