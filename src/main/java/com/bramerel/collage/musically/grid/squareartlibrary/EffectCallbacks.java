package com.bramerel.collage.musically.grid.squareartlibrary;

/**
 * Listeners the effect screen tells about its work and its tabs.
 */
public class EffectCallbacks {

    public interface BusyListener {
        void onBusy(boolean busy);
    }

    public interface SelectionListener {
        void onSelectionChanged(int tab);
    }
}
