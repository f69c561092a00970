package applib.shared.core.common.toolkit.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.ImageItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an item's image file off the main thread, no side longer than size, and shows it in the
 * ImageView if the view still waits for this task. The key passed to execute names the request.
 */
public class ImageLoaderTask extends AsyncTask<Long, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewRef;
    private final ImageItem item;
    private final boolean applyOrientation;
    private final int size;
    private volatile long key = Long.MIN_VALUE;

    /** With applyOrientation the bitmap is turned by the item's orientation (degrees). */
    public ImageLoaderTask(Context context, ImageView imageView, ImageItem item, boolean applyOrientation, int size) {
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.item = item;
        this.applyOrientation = applyOrientation;
        this.size = size;
    }

    @Override
    protected Bitmap doInBackground(Long... keys) {
        key = keys[0];
        if (item.path == null || isCancelled()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(item.path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(item.path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        float scale = Math.min(1f, size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        if (applyOrientation) {
            matrix.postRotate(item.orientation);
        }
        return matrix.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        if (bitmap != null && !isCancelled() && imageView != null && taskOf(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static ImageLoaderTask taskOf(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskRef.get() : null;
    }

    /**
     * True when the view needs a new task for key: it has none, or one for another key, which is
     * cancelled here. False when the view's task already loads key.
     */
    public static boolean needsLoad(long key, ImageView imageView) {
        ImageLoaderTask task = taskOf(imageView);
        if (task != null) {
            if (task.key == key) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    /** Shows the placeholder while its task runs, and ties the task to the view. */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageLoaderTask> taskRef;

        public AsyncDrawable(Resources resources, Bitmap placeholder, ImageLoaderTask task) {
            super(resources, placeholder);
            this.taskRef = new WeakReference<ImageLoaderTask>(task);
        }
    }
}
