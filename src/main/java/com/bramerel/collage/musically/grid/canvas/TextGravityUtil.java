package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Paint;

public class TextGravityUtil {

	/** 0 left, 1 centre, 2 right, from the paint's text align. */
	public static int getAlignment(Paint paint) {
		Paint.Align align = paint.getTextAlign();
		if (align == Paint.Align.CENTER)
			return 1;
		if (align == Paint.Align.RIGHT)
			return 2;
		return 0;
	}
}
