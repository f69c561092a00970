package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nature.photo.editor.effects.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerGalleryTest {
    FragmentActivity activity;
    StickerGalleryFragment gallery;
    List<StickerItem> chosen = new ArrayList<>();
    boolean cancelled;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StickerGalleryFragment.currentCategory = 0;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        activity.setContentView(box);
        gallery = new StickerGalleryFragment();
        gallery.setCallback(new StickerGalleryFragment.StickerCallback() {
            public void onStickersChosen(StickerItem[] stickers) { for (StickerItem s : stickers) chosen.add(s); }
            public void onCancel() { cancelled = true; }
        });
        activity.getSupportFragmentManager().beginTransaction().add(box.getId(), gallery).commit();
        frames(0);
    }

    /** Lets time pass frame by frame, drawing the screen as a display would, so animations run. */
    void frames(long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    <T extends View> T find(int id) { return gallery.getView().findViewById(id); }

    String header() { return ((TextView) find(R.id.textView_header)).getText().toString(); }

    StickerItem item(int position) { return (StickerItem) ((GridView) find(R.id.gridView)).getAdapter().getItem(position); }

    void pick(int position) {
        GridView grid = find(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    void category(int position) {
        ListView nav = find(R.id.sticker_nav_drawer);
        nav.performItemClick(nav.getChildAt(position), position, 0);
        frames(400);
    }

    @Test
    public void picksUpToTwelveInOrderAndHandsThemOn() {
        DrawerLayout drawer = find(R.id.layout_gallery_fragment_drawer);
        assertEquals("Choose up to 12 stickers", header());
        frames(500);
        assertFalse(drawer.isDrawerOpen(3));
        frames(500);
        assertTrue(drawer.isDrawerOpen(3));
        List<Integer> order = new ArrayList<>();
        for (int c = 0; c < 3; c++) {
            category(c + 1);
            for (int i = 3; i >= 0; i--) {
                pick(i);
                order.add(DefaultStickers.resIds[c][i]);
            }
        }
        assertEquals("12 of 12 selected", header());
        assertEquals(View.VISIBLE, ((GridView) find(R.id.gridView)).getChildAt(2).findViewById(R.id.image_view_item_selected).getVisibility());
        category(4);
        pick(0);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You can choose up to 12 stickers", shadowOf(limit).getMessage().toString());
        assertEquals(0, item(0).selectedCount);
        assertEquals("12 of 12 selected", header());
        find(R.id.sticker_gallery_ok).performClick();
        List<Integer> got = new ArrayList<>();
        for (StickerItem s : chosen) got.add(s.resId);
        assertEquals(order, got);
    }

    @Test
    public void menuOpensTheDrawerThenCancels() {
        DrawerLayout drawer = find(R.id.layout_gallery_fragment_drawer);
        pick(1);
        find(R.id.imb_fragment_sticker_menu).performClick();
        frames(400);
        assertTrue(drawer.isDrawerOpen(3));
        assertFalse(cancelled);
        find(R.id.imb_fragment_sticker_menu).performClick();
        assertTrue(cancelled);
        assertEquals(0, item(1).selectedCount);
        assertTrue(gallery.selectedStickers.isEmpty());
    }

    @Test
    public void drawerPositionShowsItsCategory() {
        frames(1000);
        category(5);
        GridView grid = find(R.id.gridView);
        assertEquals(DefaultStickers.resIds[4][0], item(0).resId);
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable()).getBitmap();
        Bitmap sticker = BitmapFactory.decodeResource(activity.getResources(), DefaultStickers.resIds[4][0]);
        assertEquals(sticker.getWidth() / 2, shown.getWidth());
        assertEquals(sticker.getPixel(80, 80), shown.getPixel(40, 40));
        category(11);
        assertEquals(DefaultStickers.resIds[10][3], item(3).resId);
    }

    @Test
    public void limitCountsPreselectedStickers() {
        gallery.updateSelectedCount(10);
        assertEquals("10 of 12 selected", header());
        pick(0);
        pick(1);
        pick(2);
        assertEquals("12 of 12 selected", header());
        assertEquals(0, item(2).selectedCount);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        pick(0);
        pick(2);
        assertEquals("12 of 12 selected", header());
        assertEquals(0, item(0).selectedCount);
        assertEquals(1, item(2).selectedCount);
        assertEquals(Arrays.asList(item(1), item(2)), gallery.selectedStickers);
    }
}
