package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from assets/fonts/ once and keeps them.
 */
public class FontLoader {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	/** The typeface in assets/fonts/name, or null when it can't be read. */
	public static synchronized Typeface load(Context context, String name) {
		Typeface typeface = cache.get(name);
		if (typeface == null && name != null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
				cache.put(name, typeface);
			} catch (RuntimeException e) {
				return null;
			}
		}
		return typeface;
	}
}
