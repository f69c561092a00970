/*
 * An EditText that only passes its context and XML attributes on to the base constructor.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text editor's input field.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
