/*
 * Adds a FullscreenFragment for the given items and start position to a container, under the tag
 * "fullscreen". findFullscreenFragment finds it again by that tag and returns null when none was
 * added.
 */
package com.bramerel.collage.musically.grid.collage;

import android.support.v4.app.FragmentActivity;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.ImageItem;

import java.util.ArrayList;

/**
 * Opens the fullscreen viewer in a container and finds it again by its tag.
 */
public class FullscreenNavigator {
    static final String TAG = "fullscreen";

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<ImageItem> items, int position) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, FullscreenFragment.newInstance(items, position), TAG)
                .commitAllowingStateLoss();
    }

    public static FullscreenFragment findFullscreenFragment(FragmentActivity activity) {
        // The cast fails if a fragment of another type was added under the same tag.
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }
}
