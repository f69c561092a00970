package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the gallery: its drawable and how often it is picked (0 or 1).
 */
public class StickerItem {
    public int resId;
    public boolean loaded = false;
    public int selectedCount = 0;

    public StickerItem(int resId) {
        this.resId = resId;
    }
}
