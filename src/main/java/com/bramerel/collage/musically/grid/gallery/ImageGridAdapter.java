/*
 * Binds image items into grid cells, each with its image, a delete button and a share button. Each
 * thumbnail is decoded by an ImageLoaderTask at a size derived from 200 dp, with a shared
 * placeholder shown meanwhile. Every click goes through the holder, which looks up the item at its
 * current position and routes it by view id to the listener. The adapter never deletes on its own:
 * the listener decides, and removeItem then changes the same list object the caller passed in.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import applib.shared.core.common.toolkit.imageloader.ImageLoaderTask;
import com.bramerel.collage.musically.grid.collage.FileUriHelper;
import com.nature.photo.editor.effects.R;

import java.util.List;

/**
 * Grid cells of images: the thumbnail (loaded off the main thread) with a delete and a share
 * button. The list is shared with the caller, so a removal shows in both.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.Holder> {
    private final Context context;
    private final List<ImageItem> items;
    private final Bitmap placeholder;
    private final int thumbSize;
    private ImageActionListener actionListener;

    public ImageGridAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        // Decoded once and reused in every cell's placeholder drawable.
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // The 200 dp size in pixels, passed to each load task.
        this.thumbSize = FileUriHelper.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 200.0f);
    }

    public void setActionListener(ImageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Drops item position from the list and tells the grid it left. */
    public void removeItem(int position) {
        // position must be valid in the current list; the caller keeps the same list, so it sees
        // the removal too.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.gallery_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageItem item = items.get(position);
        // A new task starts only when ImageLoaderTask.needsLoad allows it for this id and view;
        // otherwise the view keeps its current drawable.
        if (ImageLoaderTask.needsLoad(item.id, holder.image)) {
            ImageLoaderTask task = new ImageLoaderTask(context, holder.image, item, true, thumbSize);
            // The drawable is built with the task, so it is set before execute starts the load,
            // and the placeholder shows until the load finishes.
            holder.image.setImageDrawable(new ImageLoaderTask.AsyncDrawable(context.getResources(), placeholder, task));
            task.execute(item.id);
        }
    }

    /**
     * Delete and share also get the item's path; the listener is responsible for calling
     * removeItem after a delete.
     */
    public interface ImageActionListener {
        void onImageClick(View view, int position);

        void onImageDelete(View view, int position, String path);

        void onImageShare(View view, int position, String path);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.gallery_item_image);
            image.setOnClickListener(this);
            view.findViewById(R.id.gallery_item_delete).setOnClickListener(this);
            view.findViewById(R.id.gallery_item_share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects earlier removals. It is
            // NO_POSITION while the item is being removed or laid out, and such taps are dropped,
            // just as they are without a listener.
            int position = getAdapterPosition();
            if (actionListener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            String path = items.get(position).path;
            if (view.getId() == R.id.gallery_item_delete) {
                actionListener.onImageDelete(view, position, path);
            } else if (view.getId() == R.id.gallery_item_share) {
                actionListener.onImageShare(view, position, path);
            } else {
                // The image is the only other view given this click listener, so any remaining
                // click is a tap on the picture.
                actionListener.onImageClick(view, position);
            }
        }
    }
}
