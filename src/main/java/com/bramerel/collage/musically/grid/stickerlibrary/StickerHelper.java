/*
 * Manages a sticker gallery fragment found by a fixed tag and turns its picks into StickerView
 * children of a container. handleBack only acts once attach or restore has set the activity. After
 * the activity is recreated, restore gives the gallery found by tag a new callback bound to the
 * new container. Both callback outcomes remove the fragment rather than hide it, so the next
 * attach adds a fresh gallery.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

/**
 * Opens the sticker gallery over the editor and turns the chosen stickers into StickerViews in
 * the sticker container.
 */
public class StickerHelper {

    /**
     * attach, restore, handleBack and closeGallery each look the gallery up by this tag, which is
     * their only link to it.
     */
    static final String GALLERY_TAG = "sticker_gallery";

    private FragmentActivity activity;
    private StickerView.StickerListener listener;

    /**
     * Shows the gallery in containerId; the stickers chosen there are added to container, centred,
     * each reporting its selection to listener.
     */
    public void attach(FragmentActivity activity, ViewGroup container, int containerId,
                       StickerView.StickerListener listener) {
        this.activity = activity;
        this.listener = listener;
        FragmentManager manager = activity.getSupportFragmentManager();
        // A gallery still held by the manager is shown again instead of being added twice.
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved.
        StickerGalleryFragment gallery = (StickerGalleryFragment) manager.findFragmentByTag(GALLERY_TAG);
        if (gallery == null) {
            gallery = new StickerGalleryFragment();
            manager.beginTransaction().add(containerId, gallery, GALLERY_TAG).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(gallery).commitAllowingStateLoss();
        }
        // Both branches reach this line, so the callback is set on whichever instance is now
        // showing.
        gallery.setCallback(new GalleryCallback(container));
    }

    /** Gives a gallery recreated with the activity its callback back. */
    public void restore(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        Fragment gallery = activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        if (gallery instanceof StickerGalleryFragment) {
            ((StickerGalleryFragment) gallery).setCallback(new GalleryCallback(container));
        }
    }

    /** Closes an open gallery; true when there was one. */
    public boolean handleBack() {
        // Before attach or restore no activity is known, so the back press is left to the caller.
        if (activity == null) return false;
        Fragment gallery = activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        // A gallery that is hidden or not added counts as closed, so back passes on.
        if (gallery == null || !gallery.isAdded() || gallery.isHidden()) return false;
        closeGallery();
        return true;
    }

    private void closeGallery() {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment gallery = manager.findFragmentByTag(GALLERY_TAG);
        // Removing the fragment discards it. This is why attach takes the add branch again
        // afterwards.
        if (gallery != null) manager.beginTransaction().remove(gallery).commitAllowingStateLoss();
    }

    class GalleryCallback implements StickerGalleryFragment.StickerCallback {
        private final ViewGroup container;

        GalleryCallback(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void onStickersChosen(StickerItem[] stickers) {
            for (StickerItem sticker : stickers) {
                // Each chosen sticker becomes its own view filling the container, and later picks
                // stack on top. Each StickerView centres itself once it is given a size.
                container.addView(new StickerView(activity, sticker.resId, listener),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            closeGallery();
        }

        @Override
        public void onCancel() {
            closeGallery();
        }
    }
}
