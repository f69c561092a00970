package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * The matrix a decoration is drawn with.
 */
public class Transform extends Matrix {

	public Transform(Matrix src) {
		super(src);
	}
}
