package app.utils;

import android.support.design.widget.TabLayout;

import com.nature.photo.editor.effects.R;

/**
 * Icons of the blur/eraser screen's two tabs, brush first and blur second.
 */
public class CutTabHelper {

    public static int[] selectedTabIcons = {R.drawable.cut_tab_brush_selected, R.drawable.cut_tab_blur_selected};
    public static int[] normalTabIcons = {R.drawable.cut_tab_brush_normal, R.drawable.cut_tab_blur_normal};

    /**
     * Adds one tab per normal icon. None is selected here, so no tab listener is called; the
     * caller marks the first tab itself.
     */
    public static void setupTabIcons(int[] normal, int[] selected, TabLayout tabLayout) {
        for (int icon : normal) {
            tabLayout.addTab(tabLayout.newTab().setIcon(icon), false);
        }
    }
}
