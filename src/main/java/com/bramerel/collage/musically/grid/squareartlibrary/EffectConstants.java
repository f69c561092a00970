/*
 * Static tables and helpers shared by the effect screen's lists. Within each list, index i of the
 * thumbnail array and index i of the resource array describe the same item, and index 0 stands for
 * "none". The border, texture and overlay resource arrays are the very same array objects as their
 * thumbnail arrays. A process-wide LRU cache holds the scaled list thumbnails, and ItemAdapter
 * reads both that cache and proUnlocked.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.nature.photo.editor.effects.R;

/**
 * The effect screen's lists (thumbnails and the resources drawn for them; index 0 of each is
 * "none") and what they share.
 */
public class EffectConstants {
    /**
     * Blend-mode codes used as the values of blendModes, one per texture index.
     */
    public static final int BLEND_NORMAL = 0;
    public static final int BLEND_OVERLAY = 1;
    static final int BLEND_SCREEN = 2;

    /** Filters 1 to 33 are built in, 34 on are the light filters. */
    public static final int[] filterThumbs = {R.drawable.effect_none,
            R.drawable.effect_filter_1, R.drawable.effect_filter_2, R.drawable.effect_filter_3, R.drawable.effect_filter_4,
            R.drawable.effect_filter_5, R.drawable.effect_filter_6, R.drawable.effect_filter_7, R.drawable.effect_filter_8,
            R.drawable.effect_filter_9, R.drawable.effect_filter_10, R.drawable.effect_filter_11, R.drawable.effect_filter_12,
            R.drawable.effect_filter_13, R.drawable.effect_filter_14, R.drawable.effect_filter_15, R.drawable.effect_filter_16,
            R.drawable.effect_filter_17, R.drawable.effect_filter_18, R.drawable.effect_filter_19, R.drawable.effect_filter_20,
            R.drawable.effect_filter_21, R.drawable.effect_filter_22, R.drawable.effect_filter_23, R.drawable.effect_filter_24,
            R.drawable.effect_filter_25, R.drawable.effect_filter_26, R.drawable.effect_filter_27, R.drawable.effect_filter_28,
            R.drawable.effect_filter_29, R.drawable.effect_filter_30, R.drawable.effect_filter_31, R.drawable.effect_filter_32,
            R.drawable.effect_filter_33,
            R.drawable.effect_light_0, R.drawable.effect_light_1, R.drawable.effect_light_2, R.drawable.effect_light_3};
    /**
     * Six entries: "none" plus five borders.
     */
    public static final int[] borderThumbs = {R.drawable.effect_none, R.drawable.effect_border_1, R.drawable.effect_border_2,
            R.drawable.effect_border_3, R.drawable.effect_border_4, R.drawable.effect_border_5};
    /**
     * The same array object as borderThumbs, so the drawable shown in the list is the one that
     * gets drawn, and a write to one array also changes the other.
     */
    public static final int[] borderResources = borderThumbs;
    public static final int[] textureThumbs = {R.drawable.effect_none, R.drawable.effect_texture_1, R.drawable.effect_texture_2,
            R.drawable.effect_texture_3, R.drawable.effect_texture_4, R.drawable.effect_texture_5};
    public static final int[] textureResources = textureThumbs;
    /** How each texture is blended: normal multiplies, overlay overlays, screen lightens. */
    public static final int[] blendModes = {BLEND_NORMAL, BLEND_NORMAL, BLEND_OVERLAY, BLEND_SCREEN, BLEND_NORMAL, BLEND_OVERLAY};
    public static final int[] overlayThumbs = {R.drawable.effect_none, R.drawable.effect_overlay_1, R.drawable.effect_overlay_2,
            R.drawable.effect_overlay_3, R.drawable.effect_overlay_4, R.drawable.effect_overlay_5};
    /** The overlay textures, by overlay index. */
    public static final int[] overlayResources = overlayThumbs;
    /** Whether the items that need pro may be used. */
    public static boolean proUnlocked;
    /**
     * With the default sizeOf, the limit counts entries, so at most 64 thumbnails are kept and the
     * least recently used one is evicted first. The key is the resource id alone, so the size of
     * the first request is the one kept for that resource.
     */
    private static final LruCache<Integer, Bitmap> thumbs = new LruCache<>(64);

    public static int getThumbSize(Activity activity) {
        // The thumbnail edge length in pixels, taken from a dimension resource.
        return activity.getResources().getDimensionPixelSize(R.dimen.lib_thumb_save_size);
    }

    /** Bytes the heap can still grow by. */
    public static long availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Maximum heap minus the bytes in use, where in use is total minus free. Example: max 256
        // MB, total 100 MB, free 40 MB gives 60 MB used and 196 MB available.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /** The thumbnail of a list item, decoded once at the given size. */
    static Bitmap getThumb(Context context, int resource, int size) {
        Bitmap thumb = thumbs.get(resource);
        if (thumb == null) {
            // The full resource is decoded and then squeezed to size by size, whatever its aspect
            // ratio.
            Bitmap full = BitmapFactory.decodeResource(context.getResources(), resource);
            thumb = Bitmap.createScaledBitmap(full, size, size, true);
            thumbs.put(resource, thumb);
        }
        return thumb;
    }

    /** Drops the decoded thumbnails. */
    public static void clearCache(Context context) {
        // Only the cache is cleared, and context is not used; the next getThumb decodes each
        // thumbnail again.
        thumbs.evictAll();
    }

    /**
     * Implemented by whoever must react when a locked item needs pro.
     */
    public interface ProPromptListener {
        void onProRequired();
    }

    public interface PrepareListener {
        void onPrepare();
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
