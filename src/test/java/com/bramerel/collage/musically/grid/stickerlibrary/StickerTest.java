/*
 * Tests the sticker gallery, the placing and gesturing of stickers, and the sticker eraser in a
 * plain FragmentActivity. Its root stacks a sticker layer, an eraser layer and an empty box that
 * fragments are added to. frames() advances the main looper in 16 ms steps and draws the whole
 * window at each step, so layout, animation and drawing run in order. The gallery tests add
 * StickerGalleryFragment directly and record its callback, and the placement test goes through
 * StickerHelper. The eraser tests open a StickerEraserView over a sticker and log undo and redo
 * callbacks into the shared events list.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static com.bramerel.collage.musically.grid.TouchEvents.touch;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import com.bramerel.collage.musically.grid.stickerlibrary.eraser.StickerEraserView;
import com.nature.photo.editor.effects.R;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    FragmentActivity activity;
    FrameLayout stickers, layer;
    /**
     * SECOND puts pointer index 1 into the action's index bits, so ACTION_POINTER_DOWN | SECOND
     * means the second finger.
     */
    int boxId = View.generateViewId(), SECOND = 1 << ACTION_POINTER_INDEX_SHIFT;
    /**
     * The sticker listener and the eraser listener both append here, so one list shows the order
     * of all callbacks.
     */
    List<String> events = new ArrayList<>();
    StickerView.StickerListener listener = new StickerView.StickerListener() {
        // A selection is logged with the sticker's index among the layer's children.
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
        // Children stack in order, so the eraser layer sits over the stickers and the box over
        // both.
        root.addView(box);
        activity.setContentView(root);
        frames(0);
    }

    void frames(long ms) {
        // Each 16 ms step idles the looper, then draws the window into an off-screen 320 by 480
        // bitmap. t runs from 0 to ms inclusive, so frames(0) is one step and frames(400) is 26.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * The first pair is the down point, the later pairs are moves, and the last pair is also the
     * up point; a single pair is a tap.
     */
    static void stroke(View view, float... xy) {
        touch(view, ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) touch(view, ACTION_MOVE, xy[i], xy[i + 1]);
        touch(view, ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Maps a point in sticker coordinates through the sticker's matrix into layer coordinates.
     */
    static float[] map(StickerView v, float x, float y) {
        float[] p = {x, y};
        v.getStickerData().getMatrix().mapPoints(p);
        return p;
    }

    StickerGalleryFragment gallery;
    List<StickerItem> chosen = new ArrayList<>();
    boolean cancelled;

    /** The gallery on its own, reporting to this test. */
    void openGallery() {
        // currentCategory is static, so it is reset before each gallery opens to keep one test's
        // choice from reaching the next.
        StickerGalleryFragment.currentCategory = 0;
        gallery = new StickerGalleryFragment();
        gallery.setCallback(new StickerGalleryFragment.StickerCallback() {
            public void onStickersChosen(StickerItem[] stickers) { chosen.addAll(Arrays.asList(stickers)); }
            public void onCancel() { cancelled = true; }
        });
        // commit runs on a later looper pass, which frames(0) provides.
        activity.getSupportFragmentManager().beginTransaction().add(boxId, gallery).commit();
        frames(0);
    }

    <T extends View> T find(int id) { return gallery.getView().findViewById(id); }

    String header() { return ((TextView) find(R.id.textView_header)).getText().toString(); }

    StickerItem item(int position) { return (StickerItem) ((GridView) find(R.id.gridView)).getAdapter().getItem(position); }

    void pick(int position) {
        GridView grid = find(R.id.gridView);
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    void category(int position) {
        ListView nav = find(R.id.sticker_nav_drawer);
        // Nav position p shows category p - 1 (see the drawer test), and 400 ms of frames let the
        // switch finish.
        nav.performItemClick(nav.getChildAt(position), position, 0);
        frames(400);
    }

    /**
     * Stickers 3 down to 0 are picked in each of categories 0 to 2, and the chosen list must
     * follow pick order, not grid order.
     */
    @Test
    public void picksUpToTwelveInOrderAndHandsThemOn() {
        openGallery();
        DrawerLayout drawer = find(R.id.layout_gallery_fragment_drawer);
        assertEquals("Choose up to 12 stickers", header());
        frames(500);
        // The drawer is expected to be closed after about half a second and open by about one
        // second.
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
        // A thirteenth pick raises the limit alert, leaves the item unselected and keeps the count
        // at 12.
        category(4);
        pick(0);
        assertEquals("You can choose up to 12 stickers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, item(0).selectedCount);
        assertEquals("12 of 12 selected", header());
        find(R.id.sticker_gallery_ok).performClick();
        for (int i = 0; i < 12; i++) assertEquals((int) order.get(i), chosen.get(i).resId);
    }

    /**
     * With one sticker picked, the menu opens the drawer. A tap at the menu button's window
     * position must still reach the button and cancel, which clears the pick.
     */
    @Test
    public void menuOpensTheDrawerThenCancels() {
        openGallery();
        DrawerLayout drawer = find(R.id.layout_gallery_fragment_drawer);
        pick(1);
        find(R.id.imb_fragment_sticker_menu).performClick();
        frames(400);
        assertTrue(drawer.isDrawerOpen(3));
        // a finger on the menu button, which the open drawer must not cover
        int[] at = new int[2];
        find(R.id.imb_fragment_sticker_menu).getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        touch(window, ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(window, ACTION_UP, at[0] + 5, at[1] + 5);
        frames(0);
        assertTrue(cancelled);
        assertEquals(0, item(1).selectedCount);
        assertTrue(gallery.selectedStickers.isEmpty());
    }

    @Test
    public void drawerPositionShowsItsCategory() {
        openGallery();
        frames(1000);
        category(5);
        // Nav position 5 holds navItems[4] and fills the grid with category 4's stickers.
        assertSame(gallery.navItems[4], ((ListView) find(R.id.sticker_nav_drawer)).getItemAtPosition(5));
        GridView grid = find(R.id.gridView);
        assertEquals(DefaultStickers.resIds[4][0], item(0).resId);
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable()).getBitmap();
        Bitmap sticker = BitmapFactory.decodeResource(activity.getResources(), DefaultStickers.resIds[4][0]);
        // The thumbnail is half the sticker's width, and sticker pixel (80, 80) reappears at (40,
        // 40), so the sticker is shown at half scale.
        assertEquals(sticker.getWidth() / 2, shown.getWidth());
        assertEquals(sticker.getPixel(80, 80), shown.getPixel(40, 40));
        category(11);
        assertEquals(DefaultStickers.resIds[10][3], item(3).resId);
    }

    /**
     * With 10 already counted, picks 0 and 1 reach 12 and pick 2 is refused. Picking 0 again
     * deselects it (11), so 2 then fits, leaving items 1 and 2 in selection order.
     */
    @Test
    public void limitCountsPreselectedStickers() {
        openGallery();
        gallery.updateSelectedCount(10);
        assertEquals("10 of 12 selected", header());
        pick(0);
        pick(1);
        pick(2);
        assertEquals("12 of 12 selected", header());
        assertEquals(0, item(2).selectedCount);
        pick(0);
        pick(2);
        assertEquals("12 of 12 selected", header());
        assertEquals(Arrays.asList(item(1), item(2)), gallery.selectedStickers);
    }

    StickerGalleryFragment gallery() {
        // Returns null once the gallery has been removed.
        return (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerHelper.GALLERY_TAG);
    }

    /**
     * Two stickers are chosen through StickerHelper. Child 1, the later one, lies on top, with its
     * origin at the layer centre.
     */
    @Test
    public void chosenStickersMoveScaleTurnAndDeselect() {
        StickerHelper helper = new StickerHelper();
        helper.attach(activity, stickers, boxId, listener);
        frames(100);
        GridView grid = gallery().getView().findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        gallery().getView().findViewById(R.id.sticker_gallery_ok).performClick();
        frames(100);
        StickerView top = (StickerView) stickers.getChildAt(1);
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        assertArrayEquals(new float[]{cx, cy}, map(top, 0, 0), 0.01f);
        List<Object> touchedUp = new ArrayList<>();
        top.setOnDecorateViewTouchUp(touchedUp::add);

        // A drag from the centre moves the sticker by the same (50, 20), passes its data to the
        // touch-up callback and selects nothing; only the tap that follows selects it.
        stroke(stickers, cx, cy, cx + 20, cy + 10, cx + 50, cy + 20);
        assertArrayEquals(new float[]{cx + 50, cy + 20}, map(top, 0, 0), 0.01f);
        assertEquals(top.getData(), touchedUp.get(0));
        assertTrue(events.isEmpty());
        stroke(stickers, cx + 50, cy + 20);
        assertEquals("[selected 1]", events.toString());

        // The fingers move from (cx+10, cy+20) and (cx+90, cy+20) to (cx+50, cy-20) and (cx+50,
        // cy+60). The midpoint stays at (cx+50, cy+20) and the spacing stays 80, while the line
        // turns from horizontal to vertical. The sticker therefore turns 90 degrees without
        // scaling, and the point one unit right of its origin lands one unit below it.
        touch(stickers, ACTION_DOWN, cx + 10, cy + 20);
        touch(stickers, ACTION_POINTER_DOWN | SECOND, cx + 10, cy + 20, cx + 90, cy + 20);
        touch(stickers, ACTION_MOVE, cx + 50, cy - 20, cx + 50, cy + 60);
        touch(stickers, ACTION_POINTER_UP | SECOND, cx + 50, cy - 20, cx + 50, cy + 60);
        touch(stickers, ACTION_UP, cx + 50, cy - 20);
        assertArrayEquals(new float[]{cx + 50, cy + 21}, map(top, 1, 0), 0.01f);

        // A tap at (2, 2), away from the sticker, deselects it.
        stroke(stickers, 2, 2);
        assertEquals("[selected 1, deselected]", events.toString());

        // Attaching again reopens the gallery. Back closes it and returns true, then returns false
        // with nothing open.
        helper.attach(activity, stickers, boxId, listener);
        frames(100);
        assertTrue(gallery().isVisible());
        assertTrue(helper.handleBack());
        frames(100);
        assertNull(gallery());
        assertFalse(helper.handleBack());
    }

    StickerEraserView eraser;
    /**
     * Top-left corner of the sticker in layer coordinates, taking the sticker as 160 pixels square
     * and centred, so 80 is half its side.
     */
    float left, top;

    /** A square sticker centred on the photo, opened in the eraser as the frame editor does. */
    void openEraser() {
        StickerView sticker = new StickerView(activity, DefaultStickers.resIds[0][1], listener);
        stickers.addView(sticker);
        frames(0);
        left = stickers.getWidth() / 2f - 80;
        top = stickers.getHeight() / 2f - 80;
        eraser = new StickerEraserView(activity, sticker);
        eraser.setUndoRedoStateChangeListener(new StickerEraserView.EraserListener() {
            public void onUndoAvailable() { events.add("undo+"); }
            public void onUndoEmpty() { events.add("undo-"); }
            public void onRedoAvailable() { events.add("redo+"); }
            public void onRedoEmpty() { events.add("redo-"); }
        });
        layer.addView(eraser);
        sticker.setBitmapAlpha(0);
        frames(0);
    }

    /**
     * Alpha of the eraser's source bitmap at sticker-bitmap coordinates.
     */
    int alpha(int x, int y) {
        return Color.alpha(eraser.getSourceBitmap().getPixel(x, y));
    }

    /**
     * Strokes from (x0, y0) to (x1, y1) in sticker coordinates through their midpoint, shifted by
     * left and top into the layer.
     */
    void line(float x0, float y0, float x1, float y1) {
        stroke(eraser, left + x0, top + y0, left + (x0 + x1) / 2, top + (y0 + y1) / 2, left + x1, top + y1);
    }

    @Test
    public void erasesAlongTheFingerWithASoftEdge() {
        // The default brush clears (80, 80) on the line and leaves (80, 30), 50 pixels above it,
        // untouched.
        openEraser();
        line(40, 80, 120, 80);
        assertEquals(0, alpha(80, 80));
        assertEquals(255, alpha(80, 30));
        // a thinner, soft brush: clear in the middle, partly clear at its edge
        eraser.setStrokeWidth(20);
        eraser.setBlurRadius(10);
        line(110, 25, 110, 40);
        // (110, 30) lies on the new stroke, while (122, 30) is 12 pixels to its side, past the
        // 10-pixel half width but inside the blur.
        assertTrue(alpha(110, 30) < 128);
        assertTrue(alpha(122, 30) > 0 && alpha(122, 30) < 255);
    }

    @Test
    public void newStrokeEndsRedoAndEmptyHistoryDoesNothing() {
        openEraser();
        // Undo and redo with no history raise no events.
        eraser.undo();
        eraser.redo();
        assertTrue(events.isEmpty());
        line(40, 40, 60, 40);
        line(40, 100, 60, 100);
        // Undoing the second stroke brings back y = 100. The next stroke clears the redo step, so
        // the redo that follows changes nothing. Each stroke adds undo+ and redo-, the undo adds
        // undo+ and redo+, and the final redo adds nothing.
        eraser.undo();
        line(100, 100, 120, 100);
        eraser.redo();
        assertEquals(0, alpha(50, 40));
        assertEquals(255, alpha(50, 100));
        assertEquals(0, alpha(110, 100));
        assertEquals("[undo+, redo-, undo+, redo-, undo+, redo+, undo+, redo-]", events.toString());
    }
}
