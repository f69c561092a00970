/*
 * Shows one square thumbnail per entry of an int array of drawables and highlights the selected
 * entry with a background colour. The last PRO_ITEMS entries are locked unless
 * EffectConstants.proUnlocked is set. A tap on a free entry moves the selection and notifies the
 * value listener, while every tap, locked or not, reaches the click listener. Thumbnails come from
 * EffectConstants' shared cache.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A row of thumbnails, one selected. The last items of every list need pro: while pro is locked
 * a tap on them selects nothing and only tells the click listener, which asks to buy pro.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    /**
     * Number of trailing entries locked behind pro.
     */
    static final int PRO_ITEMS = 2;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ValueListener {
        void onValueChanged(int position);
    }

    private final int[] thumbs;
    private final ItemClickListener clickListener;
    private final int backgroundColor;
    private final int selectedColor;
    private final int thumbSize;
    private ValueListener valueListener;
    private int selectedIndex;
    /** Items up to this index are free. */
    public int lastFreeIndex;

    /**
     * The colours are resources. Items are not animated, so animationDuration is not used.
     */
    public ItemAdapter(int[] thumbs, ItemClickListener clickListener, int backgroundColor, int selectedColor, int animationDuration, int thumbSize) {
        this.thumbs = thumbs;
        this.clickListener = clickListener;
        this.backgroundColor = backgroundColor;
        this.selectedColor = selectedColor;
        this.thumbSize = thumbSize;
        // Example: 6 thumbs gives lastFreeIndex 6 - 1 - 2 = 3, so indexes 4 and 5 are locked. The
        // field is public, so callers can move the boundary.
        this.lastFreeIndex = thumbs.length - 1 - PRO_ITEMS;
    }

    public void setValueListener(ValueListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * Both the old and the new index are rebound, so the old cell loses the highlight and the new
     * one gains it.
     */
    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // The padding is a sixteenth of the thumbnail, and the background colour shows through it
        // as a frame. Example: thumbSize 96 gives padding 6 and a 108 px square cell.
        int padding = thumbSize / 16;
        view.setLayoutParams(new RecyclerView.LayoutParams(thumbSize + 2 * padding, thumbSize + 2 * padding));
        view.setPadding(padding, padding, padding, padding);
        final Holder holder = new Holder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, and NO_POSITION, seen while the item is
                // changing, is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // A locked tap skips both the selection and the value listener, so the effect does
                // not change.
                if (position <= lastFreeIndex || EffectConstants.proUnlocked) {
                    setSelectedIndex(position);
                    if (valueListener != null) {
                        valueListener.onValueChanged(position);
                    }
                }
                // Runs for every tap after any selection change, which lets the listener prompt
                // for pro on locked entries.
                clickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // The cached thumbnail is shared, not owned by this view.
        view.setImageBitmap(EffectConstants.getThumb(view.getContext(), thumbs[position], thumbSize));
        // Both colours are resource ids, resolved on each bind.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), position == selectedIndex ? selectedColor : backgroundColor));
    }

    /**
     * No fields are needed, because the item view is itself the ImageView.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
