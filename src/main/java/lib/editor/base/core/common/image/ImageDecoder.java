package lib.editor.base.core.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes picked images small enough to edit: sampled and scaled so the longest side is at most
 * maxSize, always a mutable ARGB_8888 bitmap, or null when the file can't be read.
 */
public class ImageDecoder {

    public static Bitmap decode(String path, int maxSize) {
        return decodeWithOrientation(path, maxSize, 0);
    }

    /**
     * As decode, then rotated clockwise by degrees (the EXIF orientation of the file).
     */
    public static Bitmap decodeWithOrientation(String path, int maxSize, int degrees) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        read(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) return null;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        // Halve while the next halving still leaves at least maxSize, then scale the rest.
        options.inSampleSize = 1;
        while (maxSize > 0 && longest / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = read(path, options);
        if (decoded == null) return null;
        Matrix matrix = new Matrix();
        longest = Math.max(decoded.getWidth(), decoded.getHeight());
        if (maxSize > 0 && longest > maxSize) {
            float scale = (float) maxSize / longest;
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(degrees);
        if (matrix.isIdentity() && decoded.getConfig() == Bitmap.Config.ARGB_8888 && decoded.isMutable()) {
            return decoded;
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result == decoded || !result.isMutable() || result.getConfig() != Bitmap.Config.ARGB_8888) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        decoded.recycle();
        return result;
    }

    private static Bitmap read(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
