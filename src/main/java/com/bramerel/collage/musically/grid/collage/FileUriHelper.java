package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;

import java.io.File;

/**
 * Sizes in pixels and content URIs for files.
 */
public class FileUriHelper {

    /** value in the given TypedValue unit, in pixels, rounded. */
    public static int applyDimension(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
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
