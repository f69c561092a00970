/*
 * Shows a sticker picker: a grid of one sticker category beside a drawer listing the categories,
 * where the user taps stickers to select up to 12 and confirms with an OK button. onCreateView
 * builds the drawer list and header, then onActivityCreated loads the sticker table (custom rows
 * first, then default rows), binds the grid to row currentCategory and opens the drawer 600 ms
 * later. Choosing a drawer entry swaps the grid adapter to the matching row, while grid taps
 * toggle each StickerItem's selectedCount and keep selectedStickers in tap order. The OK button
 * hands the selected items to StickerCallback when no downloads are pending, or hides the
 * fragment, and the menu button either cancels the selection or opens the drawer.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nature.photo.editor.effects.R;

import app.common.base.core.util.stickers.CustomStickers;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener {

    /**
     * Count of downloads still in progress; OK only calls back while it is zero or less, and the
     * 30-second check hides the fragment if it stays positive.
     */
    int pendingDownloads = 0;
    /**
     * ListView position of the active category: the drawer list has a header at position 0, so
     * category c sits at c + 1. Read from the static currentCategory when the fragment is
     * constructed.
     */
    int selectedNavIndex = currentCategory + 1;
    /**
     * Screen x of the toggle button's right edge; 0 means not measured yet, which onDrawerSlide
     * uses to measure lazily.
     */
    int drawerEdgeX = 0;
    float drawerOffset = 0;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    StickerCallback callback;
    Context context;
    View.OnClickListener clickListener = new ButtonClickHandler();
    View progressView;
    ListView navList;
    ImageView toggleButton;
    TextView headerText;
    android.support.v4.widget.DrawerLayout drawerLayout;
    GridView gridView;

    StickerGridAdapter stickerAdapter;

    /**
     * Selected stickers in tap order across all categories; each entry is the same StickerItem
     * object held in stickers, which is why removal compares by identity.
     */
    List<com.bramerel.collage.musically.grid.stickerlibrary.StickerItem> selectedStickers = new ArrayList<>();

    com.bramerel.collage.musically.grid.stickerlibrary.NavItem[] navItems;
    /**
     * Static, so it is shared by every instance of the fragment; it indexes stickers rows, and the
     * drawer shows it at list position currentCategory + 1.
     */
    public static int currentCategory;

    private LinearLayout gridContent;

    /**
     * One row per category: custom rows first, then default rows, in the same order as navItems.
     */
    com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[][] stickers;

    /**
     * Fills rows start..end-1 from rows 0..end-start-1 of stickerResIds, so the source needs at least end-start
     * rows. A null source leaves those rows null.
     */
    private void fillStickers(int start, int end, int[][] stickerResIds) {
        // Make sure there is a sticker resource
        if (stickerResIds == null) return;

        // Rows start..end-1 of stickers are filled from rows 0.. of stickerResIds
        for (int i = start, k = 0; i < end; i++, k++) {
            // Each row is sized to its source row, so rows may differ in length.
            stickers[i] = new com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[stickerResIds[k].length];

            for (int p = 0; p < stickers[i].length; p++) {
                stickers[i][p] = new com.bramerel.collage.musically.grid.stickerlibrary.StickerItem(stickerResIds[k][p]);
            }
        }

    }

    private void loadStickers() {

        int[][] customStickerResIds = CustomStickers.getStickerResIds();

        int defaultStickerResIdsSize = DefaultStickers.resIds.length;
        int customStickerResIdsSize = customStickerResIds == null ? 0 : customStickerResIds.length;

        // Example: 2 custom rows and 3 default rows give 5 rows; the custom fill writes rows 0-1
        // and the default fill writes rows 2-4 from default rows 0-2. With null custom ids the
        // size is 0 and the custom fill returns at once.
        stickers = new com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[defaultStickerResIdsSize + customStickerResIdsSize][];

        // Fill custom resources
        fillStickers(0, customStickerResIdsSize, customStickerResIds);


        // Fill default resources
        fillStickers(customStickerResIdsSize, stickers.length, DefaultStickers.resIds);

    }

    /**
     * Needs the fragment's view, so it runs from onActivityCreated after onCreateView; loads
     * stickers on first use and binds the grid to row currentCategory, which must be a valid row
     * index.
     */
    private void setupGrid() {
        // Load drawer gridview content
        gridView = getView().findViewById(R.id.gridView);

        if (stickers == null) loadStickers();

        stickerAdapter = new StickerGridAdapter(context, stickers[currentCategory], gridView);
        gridView.setAdapter(stickerAdapter);

        // Grid taps go to this fragment's own onItemClick.
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        // progress view

        progressView = view.findViewById(R.id.progress_download);
        if (progressView != null)
            progressView.setVisibility(View.INVISIBLE);


        headerText = view.findViewById(R.id.textView_header);
        // Initial header; 12 is passed to the format string, the same value as the selection limit
        // in onItemClick.
        headerText.setText(String.format(getString(R.string.sticker_items_selected_zero),12));

        // Setup menu button
        ImageButton menuButton = view.findViewById(R.id.imb_fragment_sticker_menu);
        menuButton.setOnClickListener(clickListener);


        gridContent = view.findViewById(R.id.grid_content_layout);
        ImageButton okButton = view.findViewById(R.id.sticker_gallery_ok);
        okButton.setOnClickListener(clickListener);

        // Setup toggle button. Touching it opens the drawer
        toggleButton = view.findViewById(R.id.toggle_button);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);

        toggleButton.setOnTouchListener(new ToggleTouchListener());
        // Measurement is posted so it runs after the button has been laid out, when its width and
        // screen position are set.
        toggleButton.post(new MeasureToggleTask());

        // Setup drawer
        initNavItems();
        // navItems must be built before the adapter, since the adapter keeps this array reference.
        NavListAdapter navAdapter = new NavListAdapter(getActivity(), navItems);
        //R.id.layout_gallery_fragment_drawer in sticker_fragment_gallery.xml
        drawerLayout = view.findViewById(R.id.layout_gallery_fragment_drawer);
        navList = view.findViewById(R.id.sticker_nav_drawer);
        // The header is added before setAdapter and marked not selectable, shifting every category
        // to position index + 1.
        navList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false), null, false);
        navList.setAdapter(navAdapter);
        // Checks the entry for the current category, using the + 1 header offset.
        navList.setItemChecked(currentCategory+1, true);
        navList.setOnItemClickListener(new NavItemClickListener());
        drawerLayout.setDrawerListener(new DrawerListener());

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is needed later by initNavItems in onCreateView and by the grid adapter in
        // setupGrid.
        context = getActivity();
    }


    public void setCallback(StickerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupGrid();
        setupViews();

        // Open drawer after displaying for 600ms
        if (drawerLayout != null) {
            // Posted on the drawer's own view so the delayed open runs on its UI thread.
            drawerLayout.postDelayed(new OpenDrawerTask(), 600);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the page becomes hidden and the grid exists; gridView and
        // stickerAdapter are both set in setupGrid, so a non-null gridView means the adapter was
        // created too.
        if (gridView != null && !isVisibleToUser) {
            stickerAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    /**
     * When the drawer is open this cancels: every selectedCount returns to 0 and the list is
     * emptied before onCancel, so the next visit starts with nothing selected; callback must be
     * set for that branch.
     */
    public void onMenuButtonClick() {
        // Cancel the selection when the drawer is open, otherwise open the drawer
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Cancel sticker selection and reset counts
            for (com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[] row : stickers) {
                for (com.bramerel.collage.musically.grid.stickerlibrary.StickerItem sticker : row) {
                    sticker.selectedCount = 0;
                }
            }
            selectedStickers.clear();

            callback.onCancel();
        } else {
            drawerLayout.openDrawer(navList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }



    /**
     * Right edge in screen coordinates, e.g. left at 0 and width 120 gives 120; onDrawerSlide
     * moves the toggle by this distance.
     */
    void measureToggleEdge() {
        int[] loc = new int[2];
        toggleButton.getLocationOnScreen(loc);
        drawerEdgeX = loc[0] + toggleButton.getWidth();
    }

    void setupViews() {
    }
    // Update the selected count display
    public void updateSelectedCount(int count) {
        // Stickers chosen elsewhere count toward the 12-item limit in onItemClick.
        preselectedCount = count;
        // The two ints are summed before string concatenation because + evaluates left to right,
        // e.g. 3 + 2 gives 5 followed by the formatted text.
        if (headerText != null)
            headerText.setText(preselectedCount+selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), 12));

    }

    // Callback interface from fragment to main activity

    public interface StickerCallback {
        void onStickersChosen(com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[] stickers);
        void onCancel();
    }

    int preselectedCount = 0;


    // Handle top bar button clicks
    class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both ids are checked with separate ifs; a view matches at most one of them.
            int id = view.getId();

            if (id == R.id.imb_fragment_sticker_menu)
                onMenuButtonClick();

            // OK: posts the 30-second download check, zeroes every selectedCount, copies the
            // selection in tap order into an array and empties the list, then hides the fragment
            // or calls back.
            if(id== R.id.sticker_gallery_ok) {
                // Check pending downloads after a time out
                new android.os.Handler().postDelayed(new DelayedDownloadCheck(), 30000);

                // Clear sticker selected count
                for (com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[] row : stickers) {
                    // Counts are reset before the callback, so the receiver gets items whose
                    // selectedCount is 0 and the grid shows no badges on the next visit.
                    for (com.bramerel.collage.musically.grid.stickerlibrary.StickerItem sticker : row) {
                        sticker.selectedCount = 0;
                    }
                }

                // Make array from current list and callback

                com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[] stickerArray = new com.bramerel.collage.musically.grid.stickerlibrary.StickerItem[selectedStickers.size()];
                for (int i = 0; i < stickerArray.length; i++) {
                    stickerArray[i] = selectedStickers.get(i);
                }
                // Cleared only after copying, so the array keeps the items while the list starts
                // empty.
                selectedStickers.clear();
                // Without a callback the fragment hides itself; commitAllowingStateLoss lets the
                // commit proceed even after the activity has saved its state.
                if (callback == null) {
                    // If not added via callbacks, use support fragment manager

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.hide(StickerGalleryFragment.this);
                    transaction.commitAllowingStateLoss();
                } else {
                    boolean staySelected[] = new boolean[stickerArray.length];
                    for (int i = 0; i < stickerArray.length; i++) {
                        staySelected[i] = (stickerArray[i].loaded);
                    }

                    // Hide progress view and call back only when no downloads are pending
                    if (pendingDownloads <= 0) {
                        if (progressView != null)
                            progressView.setVisibility(View.INVISIBLE);
                    }
                    // While downloads are pending nothing is called back here; the delayed check
                    // then hides the fragment after 30 seconds if they are still pending.
                    if (pendingDownloads <= 0) {

                        if(callback != null)callback.onStickersChosen(stickerArray);
                        else {

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.hide(StickerGalleryFragment.this);
                            transaction.commitAllowingStateLoss();
                        }

                    }

                }
            }
        }

        /**
         * Skips the transaction when getActivity() returns null by the time the delay has passed.
         */
        class DelayedDownloadCheck implements Runnable {
            @Override
            public void run() {
                // Runs on the Handler created in onClick, which is bound to the looper of the
                // thread that handled the click.
                if (pendingDownloads > 0) {
                    // Hide progress view and remove the fragment
                    if (progressView != null)
                        progressView.setVisibility(View.INVISIBLE);
                    if (getActivity() != null){
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.hide(StickerGalleryFragment.this);
                        transaction.commitAllowingStateLoss();
                    }

                }
            }
        }
    }


    /**
     * Gives the limit dialog's OK button no extra action; the dialog closes by itself when a
     * button is pressed.
     */
    class NoOpDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    // Setup navigation items
    void initNavItems() {
        // Built once: later onCreateView calls reuse the array and its isNew flags.
        if (navItems != null)
            return;
        int id=101;
        // Custom entries come first, matching the custom rows at the start of stickers; this
        // relies on CustomStickers returning as many nav items as sticker rows.
        com.bramerel.collage.musically.grid.stickerlibrary.NavItem[] custom = CustomStickers.getNavItems(context);
        int customLength = 0;
        // Fill custom items
        if (custom != null) {
            customLength = custom.length;

            // 11 fixed entries follow the custom ones, e.g. 3 custom items give 14 entries at
            // indices 0-13.
            int newItemLength = customLength + 11;
            navItems = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem[newItemLength];

            for (int i = 0; i < custom.length; i++) {
                navItems[i] = custom[i];
            }
        } else {
            navItems = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem[11];
        }

        // Entry customLength + k is shown over stickers row customLength + k, which is row k of
        // DefaultStickers.resIds, so this order must match that table.
        navItems[customLength + 0] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_accessory),
                R.drawable.list_accessory,
                id++
        );
        navItems[customLength + 1] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_cat_face),
                R.drawable.list_cat_face_44,
                id++
        );
        navItems[customLength + 2] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_dog_face),
                R.drawable.list_dog_face,
                id++
        );
        navItems[customLength + 3] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_emoji),
                R.drawable.list_emoji,
                id++
        );
        navItems[customLength + 4] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_monster),
                R.drawable.list_monster,
                id++
        );
        navItems[customLength + 5] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_glasses),
                R.drawable.list_glasses,
                id++
        );
        navItems[customLength + 6] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_hat),
                R.drawable.list_hat_18,
                id++
        );
        navItems[customLength + 7] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_flower_crown),
                R.drawable.list_flower_crown_17,
                id++
        );

        navItems[customLength + 8] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_rainbow),
                R.drawable.list_rainbow_05,
                id++
        );

        navItems[customLength + 9] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_text),
                R.drawable.list_text_04,
                id++
        );

        navItems[customLength + 10] = new com.bramerel.collage.musically.grid.stickerlibrary.NavItem(
                context.getString(R.string.sticker_navigation_name_list_others),
                R.drawable.list_other_48,
                id++
        );

        // Only when there are no custom items
        if (custom == null) {
            // Set new category flags
            navItems[9].isNew = true;
            // These indices are absolute and fit only while customLength is 0: 9, 4 and 3 are then
            // the text, monster and emoji entries.
            navItems[4].isNew = true;
            navItems[3].isNew = true;
        }
    }

    // Move the toggle button along with the drawer
    @SuppressLint("NewApi")
    class DrawerListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Measures here if the posted measurement has not run or gave no width yet.
            if (drawerEdgeX <= 0) measureToggleEdge();
            // Moves the toggle left in step with the drawer: with edge 120 and slideOffset 0.5 it
            // sits at x = -60, and fully open (1.0) at -120.
            drawerOffset = -slideOffset * drawerEdgeX;
            // View.setX exists only from API 11, so older devices leave the toggle in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)

                toggleButton.setX(drawerOffset);


        }

        @Override
        public void onDrawerStateChanged(int state) {
            if (state == android.support.v4.widget.DrawerLayout.STATE_SETTLING)

                drawerLayout.isDrawerOpen(Gravity.LEFT);

        }
    }

    /**
     * Every touch event calls openDrawer(navList), not just a tap. Returning true consumes the event.
     */
    class ToggleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            drawerLayout.openDrawer(navList);
            return true;
        }
    }

    class MeasureToggleTask implements Runnable {
        @Override
        public void run() {
            measureToggleEdge();
        }
    }

    class OpenDrawerTask implements Runnable {
        @Override
        public void run() {
            drawerLayout.openDrawer(navList);
        }
    }

    class NavItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the drawer on every pick; the grid only changes when a different entry is
            // picked, e.g. tapping position 3 while on 3 just closes it.
            drawerLayout.closeDrawer(navList);
            if (selectedNavIndex != position) {
                if (stickers==null) loadStickers();
                // Position 0 is the list header
                stickerAdapter.setStickers(stickers[position-1]);
                // Scrolls to the top so the new category starts at its first sticker.
                gridView.smoothScrollToPosition(0);
                stickerAdapter.notifyDataSetChanged();
            }

            selectedNavIndex = position;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Limit of 12, counting stickers preselected elsewhere plus those picked here.
        Integer limit = 12;

        // Do check to restrict view change
        if (preselectedCount+selectedStickers.size() >= limit && stickerAdapter.stickers[position].selectedCount==0) {

            // Reached only when adding would pass the limit: with 3 preselected and 9 picked the
            // total is 12, so tapping an unselected sticker shows this dialog while tapping a
            // selected one still deselects it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(String.format(getString(R.string.sticker_choose_limit), limit));
            dialog.setPositiveButton("OK", new NoOpDialogClickListener());

            dialog.create().show();

            return;
        }

        // Toggle selection
        if (stickerAdapter.stickers[position].selectedCount == 0) {
            // selectedCount flips between 0 and 1; any nonzero value is reset to 0.
            stickerAdapter.stickers[position].selectedCount++;

        }
        else {
            stickerAdapter.stickers[position].selectedCount = 0;

        }

        // Updates the tapped cell directly instead of redrawing the grid; the indicator ends
        // visible exactly when selectedCount is 1.
        ImageView selectIndicator = view.findViewById(R.id.image_view_item_selected);
            // Toggle view on selection
        if (selectIndicator.getVisibility()== View.INVISIBLE) {
            if (stickerAdapter.stickers[position].selectedCount == 1) {

                selectIndicator.setVisibility(View.VISIBLE);
            }
        }
        // This check cannot undo a badge just shown above, since that happens only when
        // selectedCount is 1.
        if (selectIndicator.getVisibility()==View.VISIBLE) {
            if (stickerAdapter.stickers[position].selectedCount == 0)
                selectIndicator.setVisibility(View.INVISIBLE);
        }

        // Maintain list counter of sticker selection
        com.bramerel.collage.musically.grid.stickerlibrary.StickerItem sticker = stickerAdapter.stickers[position];
        // If this item is no longer selected, remove it from the list
        if (stickerAdapter.stickers[position].selectedCount != 1) {
            // Remove from list
            for (int i = 0; i < selectedStickers.size(); i++) {
                // Compared by identity, and only the first match is removed; an item is added once
                // per change to 1, so the list holds it once.
                if (selectedStickers.get(i) == sticker) {
                    selectedStickers.remove(i);
                    break;
                }
            }
        } else {
            // Appended at the end, so selectedStickers keeps tap order for the OK callback.
            selectedStickers.add(stickerAdapter.stickers[position]);
        }

        // Same header text as updateSelectedCount: preselected plus picked, then the formatted
        // string.
        headerText.setText(preselectedCount+selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), 12));

    }
}
