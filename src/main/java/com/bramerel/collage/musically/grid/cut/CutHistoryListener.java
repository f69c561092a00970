package com.bramerel.collage.musically.grid.cut;

/**
 * Steps back and forth through the brush strokes.
 */
public interface CutHistoryListener {
    void undo();

    void redo();
}
