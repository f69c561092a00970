/*
 * Supplies a color palette to a grid, one square image view per color. The list starts with the
 * color passed to the constructor, then six 16-step ramps around the hue circle and one gray ramp.
 * Position 0 is always drawn as a "none" icon on a transparent background, while getItem still
 * returns the stored color.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nature.photo.editor.effects.R;

import java.util.ArrayList;
import java.util.List;

public class ColorGridAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> colors = new ArrayList<Integer>();
	int columnWidth;
	
	public ColorGridAdapter(Context context, int defaultColor) {
		this.context = context;
		colors.add(defaultColor);
		columnWidth = (int) context.getResources().getDimension(R.dimen.colorGridColumnWidth);
		// Each hue ramp has 16 steps: 0 to 240 when rising, or 255 down to 15 when falling. The
		// gray ramp runs 255, 244, … down to 2 in 24 steps, so the list holds 1 + 96 + 24 = 121
		// entries.
		for (int i = 0; i <= 255; i += 16)
			colors.add(Color.rgb(255, i, 0));
		for (int i = 255; i >= 0; i -= 16)
			colors.add(Color.rgb(i, 255, 0));
		for (int i = 0; i <= 255; i += 16)
			colors.add(Color.rgb(0, 255, i));
		for (int i = 255; i >= 0; i -= 16)
			colors.add(Color.rgb(0, i, 255));
		for (int i = 0; i <= 255; i += 16)
			colors.add(Color.rgb(i, 0, 255));
		for (int i = 255; i >= 0; i -= 16)
			colors.add(Color.rgb(255, 0, i));
		for (int i = 255; i >= 0; i -= 11)
			colors.add(Color.rgb(i, i, i));
	}
	
	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Integer getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Recycled views keep the square layout params they were given when created, so only new
		// views set them.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		} else {
			imageView = (ImageView) convertView;
		}
		
		int color;
		if (position == 0) {
			imageView.setImageResource(R.drawable.color_none);
			color = ContextCompat.getColor(context, R.color.transparent);
		}
		else {
			imageView.setImageResource(R.color.transparent);
			color = colors.get(position);
		}
		imageView.setBackgroundColor(color);
		imageView.setId(position);

		return imageView;
	}

}
