/*
 * Adapts a list of font names to a grid in which each cell's text is drawn in one font. The
 * typefaces are loaded once in the constructor and held in a list that TextEditorFragment clears
 * when it is destroyed.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nature.photo.editor.effects.R;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<ClipData.Item> {
	
	ArrayList<Typeface> typefaces = new ArrayList<Typeface>();

	public FontAdapter(Context context, int resource, String[] fontNames) {
		super(context, resource);
		// Names whose typeface fails to load are skipped, so position i matches fontNames[i] only
		// when every earlier font loaded.
		for (String font : fontNames) {
			Typeface typeface = FontLoader.load(context, font);
			if (typeface != null)
				typefaces.add(typeface);
		}
	}
	
	/**
	 * The base adapter is given no items, so the count comes from the loaded typefaces.
	 */
	@Override
	public int getCount() {
		return typefaces.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_row_grid, parent, false);
		}
		else {
			view = convertView;
		}
		
		TextView itemText = view.findViewById(R.id.item_text);
		itemText.setTypeface(typefaces.get(position));
		
		return view;
	}

}
