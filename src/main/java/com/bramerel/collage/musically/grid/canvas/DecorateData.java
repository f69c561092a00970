package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * What a decoration on the canvas keeps so that it can follow the photo: once the photo is touched,
 * setBaseMatrix records where the decoration stands relative to the photo's matrix, and
 * getTransform stays null until then.
 */
public interface DecorateData {

	Transform getTransform();

	Matrix getBaseMatrix();

	void setBaseMatrix(Matrix photoMatrix);
}
