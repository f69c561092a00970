package com.bramerel.collage.musically.grid.cut;

/**
 * The eraser panel's brush controls: size and hardness bars.
 */
public interface CutControlsView {
    void setSizeProgress(int progress);

    void setHardnessProgress(int progress);

    void resetPanel();
}
