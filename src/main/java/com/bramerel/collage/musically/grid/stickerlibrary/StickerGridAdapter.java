/*
 * Backs the sticker GridView with one StickerItem array (one category) that the fragment swaps
 * through setStickers. getView recycles cells through StickerViewHolder, shows a selected badge
 * while selectedCount is positive and, for items not yet loaded, calls loadBitmap. loadBitmap puts
 * an AsyncDrawable holding the placeholder bitmap and a weak link to a new BitmapLoaderTask into
 * the ImageView, so a later request for a recycled cell can find and cancel the old task, and a
 * finished task sets its bitmap only if it is still that cell's task.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nature.photo.editor.effects.R;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

    /**
     * Decodes one drawable resource with the adapter's decodeOptions; the ImageView is held weakly
     * so a pending task does not keep a discarded cell alive.
     */
    class BitmapLoaderTask extends app.common.base.core.util.task.BackgroundTask<Long,Void,Bitmap> {
        private int resId;
        /**
         * Set to the id passed to execute only when doInBackground starts, so until then it reads
         * 0, which cancelPotentialWork treats as unset.
         */
        private long stickerId = 0;
        private final WeakReference<ImageView> imageViewRef;
        private Resources resources;

        public BitmapLoaderTask(ImageView imageView, Resources resources, Integer id) {
            imageViewRef = new WeakReference<>(imageView);
            resId = id;
            this.resources = resources;
        }


        @Override
        protected Bitmap doInBackground(Long... params) {
            stickerId = params[0];
            return BitmapFactory.decodeResource(this.resources, resId,decodeOptions);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled())
                bitmap = null;

            // Change bitmap only if this task is still associated with the image view
            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                // The view may have been recycled for another position; its current AsyncDrawable
                // then links a newer task, so this result is dropped.
                if (this == getLoaderTask(imageView)) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    Context context;
    Bitmap placeholderBitmap;


    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak link, so the drawable does not keep a task alive; getLoaderTask may then return
         * null.
         */
        private final WeakReference<BitmapLoaderTask> loaderTaskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoaderTask loaderTask) {
            super(res, bitmap);
            loaderTaskRef = new WeakReference<>(loaderTask);
        }

        public BitmapLoaderTask getLoaderTask() {
            return loaderTaskRef.get();
        }
    }

    StickerViewHolder holder;
    LayoutInflater inflater;

    StickerItem[] stickers;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public StickerGridAdapter(Context context, StickerItem[] stickers, GridView gridView) {
        this.inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Decoded once and reused as the placeholder behind every AsyncDrawable.
        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        // inSampleSize 2 decodes every image at half width and height, e.g. 200x200 becomes
        // 100x100, a quarter of the pixels; these options are shared by all tasks.
        decodeOptions.inSampleSize = 2;

        this.stickers = stickers;

    }

    /**
     * Returns false only when the view's current task is already loading the same non-zero id;
     * otherwise cancels any task and returns true so the caller starts a new one.
     */
    public static boolean cancelPotentialWork(long stickerId, ImageView imageView) {
        final BitmapLoaderTask loaderTask = getLoaderTask(imageView);
        if (loaderTask != null) {
            // getView passes the position as the id, so a task for position 0 always reads as
            // unset here and is cancelled and restarted.
            final long taskStickerId = loaderTask.stickerId;
            // If taskStickerId is not yet set or it differs from the new id
            if (taskStickerId != 0 && taskStickerId == stickerId) {
                // The same work is already in progress.
                return false;
            }
            else {
                // Cancel previous task
                loaderTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }



    private static BitmapLoaderTask getLoaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getLoaderTask();
            }
        }
        return null;
    }

    public void loadBitmap(long stickerId, ImageView imageView, int resId) {
        if (cancelPotentialWork(stickerId, imageView)) {
            final BitmapLoaderTask task = new BitmapLoaderTask(imageView, context.getResources(), resId);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholderBitmap, task);
            // The drawable is set before execute, so getLoaderTask finds this task at once and a
            // later call can cancel it.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(stickerId);
        }
    }

    /**
     * Callers must then call notifyDataSetChanged, as the fragment does.
     */
    public void setStickers(StickerItem[] stickers) {
        this.stickers = stickers;
    }



    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public StickerItem getItem(int position) {
        return stickers[position];
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_grid, null);

            holder = new StickerViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.selectedBadge = convertView.findViewById(R.id.image_view_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (StickerViewHolder) convertView.getTag();

        }

        // Load sticker image asynchronously
        if (!stickers[position].loaded)
            loadBitmap(position, holder.imageView, stickers[position].resId);

        // Update image view to indicate whether the item is selected
        if (stickers[position].selectedCount > 0){
            // Both branches exist because a recycled cell may still show the badge of the item it
            // displayed before.
            if (holder.selectedBadge.getVisibility()==View.INVISIBLE) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            }
        }
        else if (holder.selectedBadge.getVisibility()== View.VISIBLE) {
            holder.selectedBadge.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    // Hold references for re-use of grid views
    static class StickerViewHolder {
        ImageView imageView;
        ImageView selectedBadge;
    }

}
