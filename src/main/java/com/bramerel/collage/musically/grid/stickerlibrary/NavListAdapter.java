/*
 * Supplies the sticker drawer's ListView with one row per NavItem, binding its title, icon and new
 * badge into an inflated row layout. Rows are recycled through a ViewHolder stored as the view
 * tag, so the view lookups happen once per inflated row.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nature.photo.editor.effects.R;

public class NavListAdapter extends BaseAdapter{
    Context context;
    com.bramerel.collage.musically.grid.stickerlibrary.NavItem[] items;

    public NavListAdapter(Context context, com.bramerel.collage.musically.grid.stickerlibrary.NavItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
        ImageView newBadge;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView== null){
            // The context is cast to Activity to reach its LayoutInflater, so the adapter must be
            // built with an Activity; attachToRoot false applies the parent's layout params
            // without adding the row to it.
            convertView = ((Activity)context).getLayoutInflater()
                    .inflate(R.layout.layout_sticker_nav_list,parent,false);
            vh = new ViewHolder();
            vh.label = convertView.findViewById(R.id.nav_list_text);
            vh.icon = convertView.findViewById(R.id.nav_list_image);
            vh.newBadge = convertView.findViewById(R.id.nav_list_new_badge);
            convertView.setTag(vh);

        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        vh.label.setText(items[position].title);
        vh.icon.setImageResource(items[position].iconRes);
        // Both branches set visibility because a recycled row may still show the badge of an
        // earlier item; INVISIBLE keeps the badge's layout space.
        if (items[position].isNew) {
            vh.newBadge.setVisibility(View.VISIBLE);
        } else {
            vh.newBadge.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
