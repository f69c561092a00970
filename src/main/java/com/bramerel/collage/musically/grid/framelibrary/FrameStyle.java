package com.bramerel.collage.musically.grid.framelibrary;

/**
 * One frame of the editor: the ring drawn over the photo, the drawable whose size gives the
 * photo's area, the list thumbnail, and where that area starts inside the frame (frame pixels).
 */
public class FrameStyle {
    public float offsetX;
    public float offsetY;
    public int frameResId;
    public int backgroundResId;
    public int thumbResId;

    public FrameStyle(float offsetX, float offsetY, int frameResId, int backgroundResId, int thumbResId) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.frameResId = frameResId;
        this.backgroundResId = backgroundResId;
        this.thumbResId = thumbResId;
    }
}
