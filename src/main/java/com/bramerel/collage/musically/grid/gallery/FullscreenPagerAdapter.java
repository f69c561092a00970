/*
 * Supplies the ViewPager pages of FullscreenFragment, one per image item, each inflated from
 * layout_fullscreen. A page's image view first shows a placeholder bitmap, decoded once in the
 * constructor, while an ImageLoaderTask loads the item at the fixed size computed there. Pages
 * serve as their own keys, so isViewFromObject and destroyItem work directly on the view that
 * instantiateItem returns.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import applib.shared.core.common.toolkit.imageloader.ImageLoaderTask;
import com.nature.photo.editor.effects.R;
import com.bramerel.collage.musically.grid.collage.FileUriHelper;

import java.util.ArrayList;

public class FullscreenPagerAdapter extends PagerAdapter
{
    private final Context context;
    private ArrayList<ImageItem> items;
    private Bitmap placeholder;
    private int imageSize;
    
    public FullscreenPagerAdapter(final Context context, final ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Computed once from 1500 in the dip unit; every load task receives this same size.
        this.imageSize = FileUriHelper.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 1500.0f);
    }
    
    /**
     * The page position is the load key. A task starts only when ImageLoaderTask.needsLoad returns
     * true for that key and view; the AsyncDrawable puts the placeholder and the task into the
     * view together before execute runs it.
     */
    private void loadImage(final long key, final ImageView imageView, final ImageItem imageItem) {
        if (ImageLoaderTask.needsLoad(key, imageView)) {
            final ImageLoaderTask task = new ImageLoaderTask(this.context, imageView, imageItem, true, this.imageSize);
            imageView.setImageDrawable(new ImageLoaderTask.AsyncDrawable(this.context.getResources(), this.placeholder, task));
            task.execute(key);
        }
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public Object instantiateItem(final ViewGroup viewGroup, final int position) {
        final View page = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.layout_fullscreen, viewGroup, false);
        // An out-of-range position still returns an inflated page, but one never added to the
        // container.
        if (position < this.items.size()) {
            this.loadImage(position, page.findViewById(R.id.imv_fullscreen_content), this.items.get(position));
            viewGroup.addView(page);
        }
        return page;
    }
    
    @Override
    public void destroyItem(final ViewGroup viewGroup, final int position, final Object object) {
        // The cast needs layout_fullscreen to have a RelativeLayout root, since instantiateItem
        // returns that inflated root as the key.
        viewGroup.removeView((RelativeLayout)object);
    }
    
    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == (RelativeLayout)object;
    }
}
