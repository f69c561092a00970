package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.stickerlibrary.eraser.EraserDialog;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.StickerEraserView;
import com.nature.photo.editor.effects.R;

import java.time.Duration;
import java.util.ArrayList;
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
public class StickerEditTest {
    FragmentActivity activity;
    FrameLayout stickers, layer;
    int boxId = View.generateViewId();
    List<String> events = new ArrayList<>();
    StickerView.StickerListener listener = new StickerView.StickerListener() {
        public void onStickerSelected(StickerView v) { events.add("selected " + stickers.indexOfChild(v)); }
        public void onStickerDeselected(StickerView v) { events.add("deselected"); }
    };

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        stickers = new FrameLayout(activity);
        layer = new FrameLayout(activity);
        FrameLayout box = new FrameLayout(activity);
        box.setId(boxId);
        root.addView(stickers);
        root.addView(layer);
        root.addView(box);
        activity.setContentView(root);
        frames(0);
    }

    void frames(long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A touch event with one pointer per x, y pair. */
    static boolean touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void stroke(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    static float[] map(StickerView v, float x, float y) {
        float[] p = {x, y};
        v.getStickerData().getMatrix().mapPoints(p);
        return p;
    }

    StickerGalleryFragment gallery() {
        return (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerHelper.GALLERY_TAG);
    }

    @Test
    public void chosenStickersGoOnThePhotoAndAreEdited() {
        StickerHelper helper = new StickerHelper();
        helper.attach(activity, stickers, boxId, listener);
        frames(100);
        GridView grid = gallery().getView().findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        gallery().getView().findViewById(R.id.sticker_gallery_ok).performClick();
        frames(100);
        assertNull(gallery());
        assertEquals(2, stickers.getChildCount());
        StickerView top = (StickerView) stickers.getChildAt(1);
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        assertArrayEquals(new float[]{cx, cy}, map(top, 0, 0), 0.01f);
        final List<Object> touchedUp = new ArrayList<>();
        top.setOnDecorateViewTouchUp(touchedUp::add);

        stroke(stickers, cx, cy, cx + 20, cy + 10, cx + 50, cy + 20);
        assertArrayEquals(new float[]{cx + 50, cy + 20}, map(top, 0, 0), 0.01f);
        assertEquals(top.getData(), touchedUp.get(0));
        assertTrue(events.isEmpty());
        stroke(stickers, cx + 50, cy + 20);
        assertEquals("[selected 1]", events.toString());

        touch(stickers, MotionEvent.ACTION_DOWN, cx + 10, cy + 20);
        touch(stickers, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx + 10, cy + 20, cx + 90, cy + 20);
        touch(stickers, MotionEvent.ACTION_MOVE, cx + 50, cy - 20, cx + 50, cy + 60);
        touch(stickers, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx + 50, cy - 20, cx + 50, cy + 60);
        touch(stickers, MotionEvent.ACTION_UP, cx + 50, cy - 20);
        float[] p = map(top, 1, 0);
        assertArrayEquals(new float[]{cx + 50, cy + 21}, p, 0.01f);

        top.setBitmapAlpha(128);
        Bitmap shot = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(shot));
        assertEquals(128, Color.alpha(shot.getPixel((int) cx + 50, (int) cy + 20)), 2);

        stroke(stickers, 2, 2);
        assertEquals("[selected 1, deselected]", events.toString());
        stroke(stickers, cx + 50, cy + 20);
        float[] corner = map(top, top.getStickerData().offsetX, top.getStickerData().offsetY);
        stroke(stickers, corner[0], corner[1]);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(0);
        assertEquals(1, stickers.getChildCount());
        assertEquals("[selected 1, deselected, selected 1, deselected]", events.toString());

        helper.attach(activity, stickers, boxId, listener);
        frames(100);
        assertTrue(gallery().isVisible());
        assertTrue(helper.handleBack());
        frames(100);
        assertNull(gallery());
        assertFalse(helper.handleBack());
    }
}
