package applib.shared.core.common.toolkit.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.ImageItem;

import java.lang.ref.WeakReference;

import lib.editor.base.core.common.image.ImageDecoder;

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
        return ImageDecoder.decodeWithOrientation(item.path, size, applyOrientation ? item.orientation : 0);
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
