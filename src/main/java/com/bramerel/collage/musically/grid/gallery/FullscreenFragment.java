/*
 * Shows a list of image items as swipeable full-screen pages, starting at a chosen one, and
 * removes itself when its back button is pressed or close is called. newInstance stores the list
 * and start position in the arguments bundle, and onCreateView reads them back into a
 * FullscreenPagerAdapter on the ViewPager. CollectionFragment also calls close when a back press
 * finds this fragment visible.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nature.photo.editor.effects.R;

import java.util.ArrayList;

public class FullscreenFragment extends Fragment
{
    /**
     * putParcelableArrayList compiles only because ImageItem is Parcelable; onCreateView reads the
     * list and position back under these same keys.
     */
    public static FullscreenFragment newInstance(final ArrayList<ImageItem> list, final int position) {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", list);
        bundle.putInt("position", position);
        final FullscreenFragment fullscreenFragment = new FullscreenFragment();
        fullscreenFragment.setArguments(bundle);
        return fullscreenFragment;
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View rootView = layoutInflater.inflate(R.layout.fragment_fullscreen_image, viewGroup, false);
        final ViewPager viewPager = rootView.findViewById(R.id.vpg_fullscreen_img);
        final ImageButton imageButton = rootView.findViewById(R.id.imb_fullscreen_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FullscreenFragment.this.close();
            }
        });
        final Bundle arguments = this.getArguments();
        // Without arguments the pager gets no adapter and stays empty.
        if (arguments != null) {
            final int position = arguments.getInt("position");
            final ArrayList items = arguments.getParcelableArrayList("data");
            viewPager.setAdapter(new FullscreenPagerAdapter(this.getActivity(), items));
            // ViewPager clamps the position into the list's range, so an out-of-range value opens
            // the nearest end page.
            viewPager.setCurrentItem(position);
        }
        rootView.findViewById(R.id.rlt_fullscreen_root).setBackgroundColor(ContextCompat.getColor(this.getActivity(), R.color.background_main));
        // MULTIPLY blends the button's image with the tint colour, darkening it.
        imageButton.setColorFilter(ContextCompat.getColor(this.getActivity(), R.color.black_30), PorterDuff.Mode.MULTIPLY);
        return rootView;
    }
    
    /**
     * Needs the fragment attached, since getActivity supplies the fragment manager.
     * commitAllowingStateLoss lets the removal run even after the activity has saved its state,
     * though the removal can then be lost if that state is restored.
     */
    public void close() {
        final FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }
}
