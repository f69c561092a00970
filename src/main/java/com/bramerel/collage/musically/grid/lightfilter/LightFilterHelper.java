package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.nature.photo.editor.effects.R;

/**
 * The light filters: light textures screened over the picture.
 */
public class LightFilterHelper {
    static final int[] LIGHTS = {R.drawable.effect_light_0, R.drawable.effect_light_1, R.drawable.effect_light_2, R.drawable.effect_light_3};

    private final Context context;

    public LightFilterHelper(Context context) {
        this.context = context;
    }

    /**
     * Blends the light texture at index, stretched to the bitmap, over it in screen mode; other indexes do nothing.
     */
    public void applyFilter(Bitmap bitmap, int index) {
        if (index < 0 || index >= LIGHTS.length) {
            return;
        }
        Bitmap light = BitmapFactory.decodeResource(context.getResources(), LIGHTS[index]);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(bitmap).drawBitmap(light, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        light.recycle();
    }
}
