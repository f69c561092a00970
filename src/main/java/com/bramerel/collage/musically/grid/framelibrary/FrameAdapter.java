/*
 * Shows FrameStyle thumbnails in a RecyclerView, building each cell in code as a square ImageView
 * sized and padded from dimensions. A tap goes through select, which stores the position, rebinds
 * every cell so only the selected one is white, and tells the listener. Taps pass forceReload
 * false, while other callers of select can pass true.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nature.photo.editor.effects.R;

import java.util.List;

/**
 * The frame list: one thumbnail cell per FrameStyle, the selected cell on white.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ThumbHolder> {

    public interface Listener {
        void onFrameSelected(int position, boolean forceReload);
    }

    private final List<FrameStyle> items;
    private Listener listener;
    /**
     * -1 means nothing is selected, so no cell is white until select is called.
     */
    private int selectedPosition = -1;

    public FrameAdapter(List<FrameStyle> items) {
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Marks the position and reports it with the given forceReload flag.
     */
    public void select(int position, boolean forceReload) {
        selectedPosition = position;
        // The whole list is rebound because the previously selected position is not kept.
        notifyDataSetChanged();
        // Without a listener the position is still marked, but nothing is reported.
        if (listener != null) listener.onFrameSelected(position, forceReload);
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = parent.getResources().getDimensionPixelSize(R.dimen.frame_thumb_size);
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.frame_thumb_padding);
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(items.get(position).thumbResId);
        view.setBackgroundResource(position == selectedPosition ? R.color.white : R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ThumbHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION is returned while the holder's item is removed or the adapter is
            // updating, and such taps are ignored.
            if (position != RecyclerView.NO_POSITION) select(position, false);
        }
    }
}
