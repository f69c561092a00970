package com.bramerel.collage.musically.grid.framelibrary;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.canvas.TextData;
import com.bramerel.collage.musically.grid.canvas.TextDecorateView;
import com.bramerel.collage.musically.grid.collage.FileUriHelper;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.stickerlibrary.DefaultStickers;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.StickerEraserView;
import com.nature.photo.editor.effects.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.frame.data.FrameTable;
import lib.editor.base.core.common.image.ImageDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityTest {
    ActivityController<FrameActivity> ctl;
    FrameActivity a;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A 200x150 JPEG, left half green and right half the given colour. */
    static File jpeg(String name, int right) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        Paint p = new Paint();
        p.setColor(right);
        new Canvas(b).drawRect(100, 0, 200, 150, p);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, o); }
        return f;
    }

    static Intent pickAnswer(File f) {
        return new Intent().setData(Uri.fromFile(f));
    }

    void open(Intent intent) {
        ctl = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        a = ctl.get();
        idle();
    }

    void open() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", jpeg("in.jpg", Color.BLUE).getPath())
                .putExtra("MAX_SIZE", 400).putExtra("orientationImage", 0));
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The editor's drawing at (x, y) of the screen. */
    int px(float[] xy) {
        Bitmap b = Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.ARGB_8888);
        a.editorView.draw(new Canvas(b));
        return b.getPixel((int) xy[0], (int) xy[1]);
    }

    static float[] map(Matrix m, float x, float y) {
        float[] p = {x, y};
        m.mapPoints(p);
        return p;
    }

    float[] onFrame(float x, float y) {
        return map(a.frameMatrix, x, y);
    }

    static boolean near(int c, int e) {
        return Math.abs(Color.red(c) - Color.red(e)) + Math.abs(Color.green(c) - Color.green(e)) + Math.abs(Color.blue(c) - Color.blue(e)) < 40;
    }

    int frameColor(int k) {
        return BitmapFactory.decodeResource(a.getResources(), FrameTable.frames[k].frameResId).getPixel(5, 5);
    }

    float value(int index) {
        float[] v = new float[9];
        a.imageMatrix.getValues(v);
        return v[index];
    }

    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void tap(View v, float[] xy) {
        touch(v, ACTION_DOWN, xy);
        touch(v, ACTION_UP, xy);
        idle();
    }

    static final int SECOND = 1 << ACTION_POINTER_INDEX_SHIFT;

    /** Two fingers 100 px apart about (x, y), turned clockwise by degrees, then lifted; whether the guides showed. */
    boolean turn(float x, float y, double degrees) {
        float dx = (float) (50 * Math.cos(Math.toRadians(degrees))), dy = (float) (50 * Math.sin(Math.toRadians(degrees)));
        View v = a.editorView;
        touch(v, ACTION_DOWN, x - 50, y);
        touch(v, ACTION_POINTER_DOWN | SECOND, x - 50, y, x + 50, y);
        touch(v, ACTION_MOVE, x - dx, y - dy, x + dx, y + dy);
        boolean guides = a.editorView.snapping;
        touch(v, ACTION_POINTER_UP | SECOND, x - dx, y - dy, x + dx, y + dy);
        touch(v, ACTION_UP, x - dx, y - dy);
        return guides;
    }

    Fragment fragment(String tag) {
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Whether out shows color within 6 px of the screen point xy, exported through the frame. */
    boolean shows(Bitmap out, float[] xy, int color) {
        float[] c = onFrame(0, 0);
        float r = out.getWidth() / (240 * a.frameMatrix.mapRadius(1));
        for (int dx = -6; dx <= 6; dx++)
            for (int dy = -6; dy <= 6; dy++)
                if (near(out.getPixel((int) ((xy[0] - c[0]) * r) + dx, (int) ((xy[1] - c[1]) * r) + dy), color)) return true;
        return false;
    }

    /** Drags the seek bar from its left end to share of its width and lets go. */
    static void drag(SeekBar bar, float share) {
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, ACTION_DOWN, bar.getPaddingLeft(), y);
        touch(bar, ACTION_MOVE, x, y);
        touch(bar, ACTION_UP, x, y);
    }

    TextData addText(String text) {
        click(R.id.button_pip_text);
        View editor = fragment("text_editor").getView();
        ((EditText) editor.findViewById(R.id.text_lib_edittext)).setText(text);
        editor.findViewById(R.id.text_lib_ok).performClick();
        idle();
        return ((TextDecorateView) a.stickerContainer.getChildAt(a.stickerContainer.getChildCount() - 1)).getTextData();
    }

    @Test
    public void opensFromTheStartScreenInFrameOne() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.main_frame).performClick();
        ShadowActivity sm = shadowOf(m);
        Intent pick = sm.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        sm.receiveResult(pick, Activity.RESULT_OK, pickAnswer(jpeg("in.jpg", Color.BLUE)));
        open(sm.getNextStartedActivity());
        assertEquals(1, a.selectedFrame);
        assertTrue(near(px(onFrame(8, 150)), frameColor(1)));
        assertTrue(near(px(onFrame(60, 150)), Color.GREEN));
        assertTrue(near(px(onFrame(180, 150)), Color.BLUE));

        open(new Intent(m, FrameActivity.class).putExtra("selectedImagePath", "/no/such.jpg"));
        assertEquals("The image could not be loaded", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachFrameHoldsThePhotoAndNoFrameShowsItAlone() throws Exception {
        open();
        RecyclerView list = a.findViewById(R.id.pip_recyler);
        for (int k = 18; k >= 0; k--) {
            list.scrollToPosition(k);
            idle();
            list.findViewHolderForAdapterPosition(k).itemView.performClick();
            assertEquals(k, a.selectedFrame);
            if (k > 0) {
                assertTrue(near(px(onFrame(8, 150)), frameColor(k)));
                assertTrue(near(px(onFrame(60, 150)), Color.GREEN));
            }
        }
        float[] photo = {a.screenWidth / 2f - 10, map(a.imageMatrix, 0, 75)[1]};
        assertTrue(near(px(photo), Color.GREEN));
        assertEquals(0, px(onFrame(120, 8)));
    }

    @Test
    public void dragZoomAndRotateWithSnapping() throws Exception {
        open();
        View v = a.editorView;
        float[] c = onFrame(120, 150);
        float x = c[0], y = c[1], tx = value(Matrix.MTRANS_X), ty = value(Matrix.MTRANS_Y), scale = value(Matrix.MSCALE_X);
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_MOVE, x + 20, y + 10);
        touch(v, ACTION_UP, x + 20, y + 10);
        assertEquals(tx + 20, value(Matrix.MTRANS_X), 0.01);
        assertEquals(ty + 10, value(Matrix.MTRANS_Y), 0.01);

        touch(v, ACTION_DOWN, x - 100, y);
        touch(v, ACTION_POINTER_DOWN | SECOND, x - 100, y, x + 100, y);
        for (int i = 1; i <= 5; i++) touch(v, ACTION_MOVE, x - 100 - 10 * i, y, x + 100 + 10 * i, y);
        touch(v, ACTION_POINTER_UP | SECOND, x - 150, y, x + 150, y);
        touch(v, ACTION_UP, x - 150, y);
        assertTrue(value(Matrix.MSCALE_X) > scale * 1.2f);

        assertTrue(turn(x, y, 87));
        assertEquals(-90, a.editorView.computeRotation(a.imageMatrix), 0);
        assertTrue(turn(x, y, 88));
        assertEquals(180, Math.abs(a.editorView.computeRotation(a.imageMatrix)), 0);
        assertFalse(turn(x, y, -45));
        assertEquals(-135, a.editorView.computeRotation(a.imageMatrix), 0);
    }

    @Test
    public void layoutToolsRotateFlipAndReset() throws Exception {
        open();
        click(R.id.button_pip_layout);
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        click(R.id.nocrop_center);
        Matrix start = new Matrix(a.imageMatrix);
        click(R.id.button_straighten_rotate_left);
        assertEquals(90, a.editorView.computeRotation(a.imageMatrix), 0);
        click(R.id.button_straighten_rotate_right);
        assertEquals(0, a.editorView.computeRotation(a.imageMatrix), 0);
        click(R.id.button_straighten_flip_horizontal);
        assertTrue(value(Matrix.MSCALE_X) < 0 && value(Matrix.MSCALE_Y) > 0);
        assertTrue(near(px(onFrame(60, 150)), Color.BLUE));
        click(R.id.button_straighten_flip_vertical);
        assertTrue(value(Matrix.MSCALE_Y) < 0);
        click(R.id.nocrop_center);
        assertEquals(start, a.imageMatrix);
    }

    @Test
    public void cropAppliesCancelsAndBacksOut() throws Exception {
        open();
        for (int id : new int[]{R.id.button_apply_action, R.id.button_cancel_action, 0}) {
            click(R.id.button_pip_crop);
            View crop = fragment("crop_fragment").getView();
            crop.findViewById(id == R.id.button_apply_action ? R.id.button4 : R.id.button2).performClick();
            if (id == 0) a.onBackPressed();
            else crop.findViewById(id).performClick();
            assertNull(fragment("crop_fragment"));
            assertEquals(200, a.mainBitmap.getWidth());
            assertEquals(134, a.mainBitmap.getHeight());
        }
    }

    @Test
    public void blenderFadesAndBlurAppliesOnRelease() throws Exception {
        open();
        click(R.id.button_pip_blender);
        ((SeekBar) a.findViewById(R.id.skb_pip_foreground)).setProgress(100);
        assertTrue(Color.green(px(onFrame(8, 150))) > 100);
        ((SeekBar) a.findViewById(R.id.skb_pip_background)).setProgress(100);
        assertEquals(100, Color.alpha(px(onFrame(60, 150))), 2);

        click(R.id.button_pip_blur);
        SeekBar blur = a.findViewById(R.id.pip_blur_seek_bar);
        touch(blur, ACTION_DOWN, blur.getWidth() / 2f, 5);
        assertNull(a.editedBitmap);
        touch(blur, ACTION_UP, blur.getWidth() / 2f, 5);
        assertEquals(blur.getProgress() / 4 + "", ((TextView) a.findViewById(R.id.pip_blur_text_view)).getText().toString());
        assertTrue(Color.blue(a.editedBitmap.getPixel(96, 75)) > 20);
        assertTrue(Color.blue(px(map(a.imageMatrix, 96, 75))) > 20);
    }

    @Test
    public void replaceTakesForegroundOrBackgroundOrNothing() throws Exception {
        open();
        File red = jpeg("red.jpg", Color.RED);
        for (int item = 2; item >= 0; item--) {
            click(R.id.button_pip_replace);
            ((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            if (item == 2) {
                assertNull(pick);
                continue;
            }
            assertEquals(item == 0 ? 443 : 221, pick.requestCode);
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, pickAnswer(red));
            if (item == 1) assertTrue(a.sourceBitmap.getWidth() == 150 && a.sourceBitmap.getHeight() == 150);
        }
        assertTrue(near(px(onFrame(180, 150)), Color.RED));
        Bitmap photo = a.mainBitmap;
        a.onActivityResult(443, Activity.RESULT_CANCELED, pickAnswer(jpeg("in.jpg", Color.BLUE)));
        a.onActivityResult(357, Activity.RESULT_OK, pickAnswer(jpeg("in.jpg", Color.BLUE)));
        assertSame(photo, a.mainBitmap);
    }

    @Test
    public void effectScreenAppliesCancelsAndBacksOut() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
        for (int id : new int[]{R.id.effect_button_cancel, 0, R.id.effect_button_apply}) {
            click(R.id.button_pip_adj);
            assertTrue(a.squareArtFragment.isVisible());
            View art = a.squareArtFragment.getView();
            if (id == R.id.effect_button_apply) {
                art.findViewById(R.id.button_fx).performClick();
                idle();
                RecyclerView filters = art.findViewById(R.id.filter_RecyclerView);
                filters.findViewHolderForAdapterPosition(1).itemView.performClick();
                idle();
            }
            if (id == 0) a.onBackPressed();
            else art.findViewById(id).performClick();
            idle();
            assertFalse(a.squareArtFragment.isVisible());
            int c = px(onFrame(60, 150));
            assertEquals(id == R.id.effect_button_apply, Color.red(c) == Color.green(c));
        }
    }

    @Test
    public void stickersPickEraseFadeAndDelete() throws Exception {
        open();
        click(R.id.button_pip_sticker);
        View gallery = fragment("sticker_gallery").getView();
        GridView grid = gallery.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        StickerView s = (StickerView) a.stickerContainer.getChildAt(0);
        float[] mid = map(s.getStickerData().getMatrix(), 0, 0);
        tap(a.stickerContainer, mid);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_sticker_edit).getVisibility());

        click(R.id.btn_sticker_eraser);
        StickerEraserView eraser = (StickerEraserView) ((ViewGroup) a.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        click(R.id.btn_sticker_eraser_size);
        ((SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setProgress(30);
        click(R.id.btn_sticker_eraser_hardness);
        ((SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setProgress(2);
        assertEquals(30, eraser.getStrokeWidth(), 0);
        assertEquals(2, eraser.getBlurRadius(), 0);
        tap(eraser, mid);
        assertTrue(a.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_undo);
        assertTrue(a.findViewById(R.id.btn_eraser_redo).isEnabled() && !a.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_redo);
        click(R.id.btn_eraser_sticker_done);
        Bitmap b = s.stickerBitmap;
        assertEquals(0, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
        assertEquals(255, s.getBitmapAlpha());

        click(R.id.btn_sticker_transparent);
        ((SeekBar) a.findViewById(R.id.seekbar_sticker_opacity)).setProgress(90);
        click(R.id.btn_transparent_sticker_done);
        assertEquals(90, s.getBitmapAlpha());

        float[] corner = map(s.getStickerData().getMatrix(), s.getStickerData().offsetX, s.getStickerData().offsetY);
        tap(a.stickerContainer, corner);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, a.stickerContainer.getChildCount());
    }

    @Test
    public void textIsAddedMovedAndEdited() throws Exception {
        open();
        TextData t = addText("Hello");
        float[] p = map(t.getMatrix(), t.x + 5, t.y - 5);
        touch(a.stickerContainer, ACTION_DOWN, p);
        touch(a.stickerContainer, ACTION_MOVE, p[0] + 30, p[1] + 20);
        touch(a.stickerContainer, ACTION_UP, p[0] + 30, p[1] + 20);
        assertArrayEquals(new float[]{p[0] + 30, p[1] + 20}, map(t.getMatrix(), t.x + 5, t.y - 5), 0.01f);
        tap(a.stickerContainer, new float[]{p[0] + 30, p[1] + 20});
        View editor = fragment("text_editor").getView();
        ((EditText) editor.findViewById(R.id.text_lib_edittext)).setText("Bye");
        editor.findViewById(R.id.text_lib_ok).performClick();
        assertEquals("Bye", t.text);
        assertEquals(1, a.stickerContainer.getChildCount());
    }

    @Test
    public void savesWithStickersAndTextsAfterThePermission() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
        String[] write = {WRITE_EXTERNAL_STORAGE};
        click(R.id.button_save_pip_image);
        assertEquals(FrameSaveHelper.REQUEST_SAVE, shadowOf(a).getLastRequestedPermission().requestCode);
        open();
        int res = DefaultStickers.resIds[1][0];
        a.stickerContainer.addView(new StickerView(a, res, null));
        TextData t = addText("HHHH");
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        click(R.id.button_save_pip_image);
        assertEquals("Storage permission", text(R.id.alertTitle));
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(write, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(write);
        assertNull(shadowOf(a).getNextStartedActivityForResult().intent.getComponent());
        a.onRequestPermissionsResult(FrameSaveHelper.REQUEST_SAVE, write, new int[]{0});
        idle();
        Intent shown = shadowOf(a).getNextStartedActivity();
        String path = shown.getStringExtra("imagePath");
        assertTrue(path.endsWith(".jpg"));
        Bitmap out = ImageDecoder.decode(path, 0);
        assertEquals(1280, Math.max(out.getWidth(), out.getHeight()));
        Bitmap sticker = BitmapFactory.decodeResource(a.getResources(), res);
        assertTrue(shows(out, map(((StickerView) a.stickerContainer.getChildAt(0)).getStickerData().getMatrix(), 0, 0), sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)));
        assertTrue(shows(out, map(t.getMatrix(), t.x + 3, t.y - 3), t.paint.getColor()));

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        assertEquals("Image saved to /PhotoEditor/", ((TextView) save.findViewById(R.id.frame_save_folder)).getText().toString());
        assertNotNull(((ImageView) save.findViewById(R.id.frame_save_image)).getDrawable());

        ((SeekBar) a.findViewById(R.id.skb_pip_foreground)).setProgress(200);
        click(R.id.button_save_pip_image);
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("imagePath").endsWith(".png"));
        assertEquals(1280, FileUriHelper.computeSize(a, 1280));
        assertTrue(FileUriHelper.computeSize(a, Integer.MAX_VALUE) < 100000);
    }

    @Test
    public void backWalksPanelsThenTheCancelDialog() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        for (int button : new int[]{Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_POSITIVE}) {
            open();
            click(R.id.button_pip_sticker);
            a.onBackPressed();
            assertNull(fragment("sticker_gallery"));
            click(R.id.button_pip);
            a.onBackPressed();
            assertEquals(4, ((ViewFlipper) a.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
            a.onBackPressed();
            assertEquals("Do you want to save the image?", text(android.R.id.message));
            ((AlertDialog) dialog()).getButton(button).performClick();
            idle();
            assertEquals(button != Dialog.BUTTON_NEGATIVE, a.isFinishing());
        }
        assertEquals("Image saved to /PhotoEditor/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textsSurviveRecreation() throws Exception {
        open();
        addText("Kept");
        ctl.recreate();
        a = ctl.get();
        idle();
        assertEquals("Kept", ((TextDecorateView) a.stickerContainer.getChildAt(0)).getTextData().text);
    }

    @Test
    public void frameSelectionClampsAndReloadsOnlyWhenAsked() throws Exception {
        open();
        FrameAdapter adapter = (FrameAdapter) ((RecyclerView) a.findViewById(R.id.pip_recyler)).getAdapter();
        adapter.select(99, false);
        assertEquals(18, a.selectedFrame);
        Bitmap frame = a.frameBitmap;
        adapter.select(18, false);
        assertSame(frame, a.frameBitmap);
        adapter.select(18, true);
        assertTrue(frame.isRecycled());
        frame = a.frameBitmap;
        adapter.select(-4, false);
        assertEquals(0, a.selectedFrame);
        assertSame(frame, a.frameBitmap);
        assertFalse(frame.isRecycled());
    }

    @Test
    public void pagesSlideByWhereTheyComeFromAndHighlightTheirButton() throws Exception {
        open();
        ViewFlipper flipper = a.findViewById(R.id.pip_view_flipper);
        click(R.id.button_pip_layout);
        Object fromRight = flipper.getInAnimation();
        click(R.id.button_pip);
        Object fromLeft = flipper.getInAnimation();
        assertNotSame(fromLeft, fromRight);
        click(R.id.button_pip_blender);
        assertSame(fromRight, flipper.getInAnimation());
        a.switchPage(4);
        assertSame(fromRight, flipper.getInAnimation());
        click(R.id.button_pip_blur);
        assertSame(fromLeft, flipper.getInAnimation());
        Button blur = a.findViewById(R.id.button_pip_blur), blender = a.findViewById(R.id.button_pip_blender);
        assertEquals(a.getResources().getColor(R.color.red_main), ((ColorDrawable) blur.getBackground()).getColor());
        assertEquals(Color.WHITE, blur.getCurrentTextColor());
        assertFalse(blender.getBackground() instanceof ColorDrawable);
        a.switchPage(4);
        assertFalse(blur.getBackground() instanceof ColorDrawable);
    }
}
