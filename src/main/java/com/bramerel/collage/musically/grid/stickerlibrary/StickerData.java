package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.Matrix;

import com.bramerel.collage.musically.grid.canvas.DecorateData;
import com.bramerel.collage.musically.grid.canvas.Transform;

/**
 * Where a sticker stands: its bitmap is drawn at (offsetX, offsetY) through the matrix, so with the
 * offsets at minus half the bitmap's size the matrix carries the sticker's centre.
 */
public class StickerData implements DecorateData {
    public float offsetX;
    public float offsetY;
    private final Matrix matrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();
    private Transform transform;

    public StickerData(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public Transform getTransform() {
        return transform;
    }

    @Override
    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * Records this sticker's matrix relative to the photo's, so that the photo's matrix
     * post-concatenated to the base gives the matrix back.
     */
    @Override
    public void setBaseMatrix(Matrix photoMatrix) {
        Matrix inverse = new Matrix();
        photoMatrix.invert(inverse);
        baseMatrix.set(matrix);
        baseMatrix.postConcat(inverse);
        transform = new Transform(matrix);
    }
}
