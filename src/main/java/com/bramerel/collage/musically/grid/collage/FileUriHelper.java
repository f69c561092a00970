package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;

import com.bramerel.collage.musically.grid.squareartlibrary.EffectConstants;

import java.io.File;

/**
 * Sizes in pixels and content URIs for files.
 */
public class FileUriHelper {

    /** value in the given TypedValue unit, in pixels, rounded. */
    public static int applyDimension(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }

    /** The same as applyDimension. */
    public static int dimensionToPixels(Context context, int unit, float value) {
        return applyDimension(context, unit, value);
    }

    /**
     * The longest side of an export: maxSize, or less when a square ARGB_8888 bitmap of that
     * side would take more than a quarter of the memory the heap can still grow by.
     */
    public static int computeSize(Context context, int maxSize) {
        int byMemory = (int) Math.sqrt(EffectConstants.availableMemory() / 16);
        return Math.min(maxSize, byMemory);
    }

    /** Deletes the files kept in the app's cache folder, such as copies of picked images. */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }

    /**
     * A content URI for file from the app's FileProvider (authority: package + ".fileprovider"),
     * or with fileScheme a plain file URI.
     */
    public static Uri getUriForFile(Context context, File file, boolean fileScheme) {
        if (fileScheme) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
