package com.bramerel.collage.musically.grid.cut;

/**
 * The eraser panel as the drawing side sees it: told when undo and redo become possible.
 */
public interface CutEraserView {
    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);
}
