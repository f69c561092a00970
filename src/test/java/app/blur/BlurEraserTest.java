/*
 * Robolectric tests that drive the blur and erase screen through MainActivity, with native
 * graphics so drawing yields real pixels. open writes a picture of 2 px black and white columns to
 * a PNG and answers the start screen's picker with it. It then locates the fragment, the drawing
 * view and the brush panel. Checks read getOriginalBitmap on row 100. A blurred pixel there comes
 * out grey and an untouched one stays near black or white, while erase is judged by alpha. The
 * tests cover brush modes, saving, undo and redo, zoom, the mode toggle, seek bars remembered in
 * the "setting" preferences, and EXIF rotation.
 */
package app.blur;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.TouchEvents;
import com.bramerel.collage.musically.grid.stickerlibrary.DefaultStickers;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import com.nature.photo.editor.effects.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEraserTest {
    MainActivity act;
    BlurEraserFragment frag;
    View root;
    ViewGroup canvas;
    BlurDrawView draw;
    CutEraserFragment panel;

    /**
     * Runs the tasks posted to the main looper, so the effect of a click or touch is in place
     * before the assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Blur or Erase from the start screen on a 320x200 picture of 2 px black/white stripes. */
    void open(int button) throws Exception {
        // The activity is kept across calls, so a second open in the same test reuses it and its
        // preferences.
        if (act == null) act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap src = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        // x / 2 % 2 makes columns 0 and 1 black, 2 and 3 white, and so on.
        for (int x = 0; x < 320; x++) for (int y = 0; y < 200; y++) src.setPixel(x, y, x / 2 % 2 == 0 ? Color.BLACK : Color.WHITE);
        File file = new File(act.getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) { src.compress(Bitmap.CompressFormat.PNG, 100, out); }
        pick(button, file);
    }

    /** Taps Blur or Erase on the start screen and answers the picker with the file. */
    void pick(int button, File file) {
        act.findViewById(button).performClick();
        // The start button must open the system content picker for images. The test answers it
        // with the file's Uri.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // "blurEraser" and "fragmentBlur" are the tags under which the screen and its brush panel
        // are found.
        frag = (BlurEraserFragment) act.getSupportFragmentManager().findFragmentByTag("blurEraser");
        root = frag.getView();
        canvas = root.findViewById(R.id.linear);
        // The drawing view is taken to be the last child of the canvas layout.
        draw = (BlurDrawView) canvas.getChildAt(canvas.getChildCount() - 1);
        panel = (CutEraserFragment) act.getSupportFragmentManager().findFragmentByTag("fragmentBlur");
    }

    static void touch(View v, int action, float... xy) {
        TouchEvents.touch(v, action, xy);
        idle();
    }

    /** A vertical stroke over the whole view at x. */
    void stroke(float x) {
        touch(draw, MotionEvent.ACTION_DOWN, x, 0);
        touch(draw, MotionEvent.ACTION_MOVE, x, draw.getHeight());
        touch(draw, MotionEvent.ACTION_UP, x, draw.getHeight());
    }

    void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    int px(int x) {
        // Row 100 is the middle of the 200-pixel-high test picture.
        return draw.getOriginalBitmap().getPixel(x, 100);
    }

    /**
     * The stripes are pure black or white, so the red channel alone tells grey from sharp.
     */
    static boolean grey(int c) {
        return Math.abs(Color.red(c) - 128) < 40 && Color.alpha(c) == 255;
    }

    static boolean sharp(int c) {
        return (Color.red(c) < 25 || Color.red(c) > 230) && Color.alpha(c) == 255;
    }

    /** Erased: the soft brush edge leaves a few percent at the stroke's middle. */
    static void assertClear(int c) {
        assertTrue(Color.alpha(c) < 20);
    }

    static void assertOpaque(int c) {
        assertTrue(Color.alpha(c) > 235);
    }

    /**
     * listFiles returns null when the folder does not exist, which counts as no saved files.
     */
    File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), act.getString(R.string.directory)).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void blurBrushRestoreAmountAndSave() throws Exception {
        // The blur screen opens with the whole picture blurred, and the brush brings sharpness
        // back under the stroke.
        open(R.id.main_blur);
        assertTrue(grey(px(160)) && grey(px(40)));
        stroke(160);
        assertTrue(sharp(px(160)) && grey(px(40)));
        // The redraw button switches the brush back to blurring, so the same stroke turns x 160
        // grey again.
        click(R.id.btn_redraw_cut);
        stroke(160);
        assertTrue(grey(px(160)));
        // The second tab holds the blur-amount bar. Progress 0 leaves even untouched areas sharp.
        frag.tabLayout.getTabAt(1).select();
        idle();
        ((SeekBar) root.findViewById(R.id.seekbar_blur_cut)).setProgress(0);
        assertTrue(sharp(px(40)));
        // Kept before saving, so the PNG can be compared pixel by pixel.
        Bitmap result = draw.getOriginalBitmap();
        click(R.id.btnSave);
        // Saving closes the screen and writes exactly one PNG.
        assertNull(act.getSupportFragmentManager().findFragmentByTag("blurEraser"));
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        try (FileInputStream in = new FileInputStream(files[0])) { assertTrue(BitmapFactory.decodeStream(in).sameAs(result)); }
    }

    @Test
    public void eraseMakesTransparentRestorePaintsBackCancelCloses() throws Exception {
        // Erasing lowers alpha only under the stroke, and layout_redraw paints it back. Back
        // closes the screen without writing a file.
        open(R.id.main_erase);
        stroke(160);
        assertClear((px(160)));
        assertEquals(255, Color.alpha(px(40)));
        click(R.id.layout_redraw);
        stroke(160);
        assertOpaque(px(160));
        click(R.id.btnBack);
        assertNull(act.getSupportFragmentManager().findFragmentByTag("blurEraser"));
        assertEquals(0, saved().length);
        // a sticker cut in "eraser_sticker" mode keeps what the brush left, in its own size
        StickerView sticker = new StickerView(act, DefaultStickers.resIds[1][0], null);
        Bitmap whole = sticker.getSavedStickerBitmap();
        Bitmap[] cut = new Bitmap[1];
        frag = BlurEraserFragment.newInstance("eraser_sticker");
        frag.setStickerView(sticker);
        frag.setListener(new BlurEraserFragment.BlurEraserListener() {
            public void onSave(Bitmap bitmap) { cut[0] = bitmap; }
            public void onCancel() { }
        });
        act.getSupportFragmentManager().beginTransaction().add(R.id.main_container, frag).commit();
        idle();
        root = frag.getView();
        canvas = root.findViewById(R.id.linear);
        draw = (BlurDrawView) canvas.getChildAt(canvas.getChildCount() - 1);
        stroke(160);
        click(R.id.btnSave);
        // The stroke at view x 160 shows up at sticker x 80, while x 40 keeps the sticker's pixel.
        assertClear(cut[0].getPixel(80, 80));
        assertOpaque(cut[0].getPixel(40, 80));
        // Masking with 0xFFFFFF compares colour only, ignoring alpha.
        assertEquals(whole.getPixel(40, 80) & 0xFFFFFF, cut[0].getPixel(40, 80) & 0xFFFFFF);
        assertEquals(whole.getWidth(), cut[0].getWidth());
    }

    @Test
    public void seekBarsSetBrushShowPreviewAndAreRemembered() throws Exception {
        // Dragging the size bar to a tenth of its track should give progress near 10. The track
        // excludes the bar's padding.
        open(R.id.main_blur);
        SeekBar size = root.findViewById(R.id.seekbar_size_cut);
        float y = size.getHeight() / 2f;
        touch(size, MotionEvent.ACTION_DOWN, size.getWidth() / 2f, y);
        float tenth = size.getPaddingLeft() + (size.getWidth() - size.getPaddingLeft() - size.getPaddingRight()) / 10f;
        touch(size, MotionEvent.ACTION_MOVE, tenth, y);
        int brush = size.getProgress();
        View preview = root.findViewById(R.id.copedImage);
        assertTrue(brush > 5 && brush < 15);
        // The brush preview is attached to the canvas only while the size bar is held.
        assertSame(canvas, preview.getParent());
        touch(size, MotionEvent.ACTION_UP, tenth, y);
        assertNull(preview.getParent());
        SeekBar hardness = root.findViewById(R.id.seekbar_hardness_cut);
        // Dropping the hardness thumb at the track's right end sets it to 100.
        touch(hardness, MotionEvent.ACTION_DOWN, hardness.getWidth() - hardness.getPaddingRight(), y);
        touch(hardness, MotionEvent.ACTION_UP, hardness.getWidth() - hardness.getPaddingRight(), y);
        assertEquals(100, hardness.getProgress());
        stroke(160);
        // With hardness 100 the brush edge is hard, so a pixel one brush size from the stroke
        // stays blurred.
        assertTrue(sharp(px(160)) && grey(px(160 + brush)));
        SharedPreferences prefs = act.getSharedPreferences("setting", 0);
        // Both values are stored on change and restored when the screen is opened again.
        assertEquals(brush, prefs.getInt("size", 0));
        assertEquals(100, prefs.getInt("hardness", 0));
        click(R.id.btnBack);
        open(R.id.main_blur);
        assertEquals(brush, ((SeekBar) root.findViewById(R.id.seekbar_size_cut)).getProgress());
        assertEquals(100, ((SeekBar) root.findViewById(R.id.seekbar_hardness_cut)).getProgress());
    }

    @Test
    public void undoRedoFollowStrokes() throws Exception {
        // Undo and redo start disabled, and each stroke, undo or redo changes both buttons'
        // states.
        open(R.id.main_erase);
        View undo = root.findViewById(R.id.btn_eraser_undo_cut), redo = root.findViewById(R.id.btn_eraser_redo_cut);
        assertFalse(undo.isEnabled() || redo.isEnabled());
        stroke(160);
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        click(R.id.btn_eraser_undo_cut);
        assertOpaque(px(160));
        assertTrue(!undo.isEnabled() && redo.isEnabled());
        click(R.id.btn_eraser_redo_cut);
        assertClear((px(160)));
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        click(R.id.btn_eraser_undo_cut);
        // A new stroke after an undo drops the redo step, so redo is disabled again.
        stroke(80);
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        assertClear((px(80)));
        assertOpaque(px(160));
    }

    @Test
    public void zoomMovesPictureWithoutDrawing() throws Exception {
        // In zoom mode, touches pan and pinch the picture but never change the bitmap. Undo and
        // redo are disabled until a brush is picked again.
        open(R.id.main_erase);
        View undo = root.findViewById(R.id.btn_eraser_undo_cut);
        stroke(300);
        click(R.id.btn_zoom_cut);
        assertTrue(root.findViewById(R.id.btn_zoom_cut).isSelected());
        assertFalse(undo.isEnabled() || root.findViewById(R.id.btn_eraser_redo_cut).isEnabled());
        Bitmap before = draw.getOriginalBitmap();
        touch(draw, MotionEvent.ACTION_DOWN, 100, 100);
        touch(draw, MotionEvent.ACTION_MOVE, 150, 100);
        touch(draw, MotionEvent.ACTION_UP, 150, 100);
        touch(draw, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at pointer index 1, 40 px from the first. It then moves to
        // 80 px, doubling the scale.
        touch(draw, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 140, 100);
        touch(draw, MotionEvent.ACTION_MOVE, 100, 100, 180, 100);
        touch(draw, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 180, 100);
        touch(draw, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(before.sameAs(draw.getOriginalBitmap()));
        // Returning to the eraser brings undo back for the stroke made before zoom.
        click(R.id.btn_eraser_cut);
        assertTrue(undo.isEnabled());
        // Panned by 50, then pinched to twice the size about the fingers: view x is 2 * picture x.
        stroke(250);
        assertClear((px(125)));
        // Picture x 200 is far from the stroke and stays opaque.
        assertEquals(255, Color.alpha(px(200)));
    }

    @Test
    public void toggleSwapsEraserAndRedrawButtons() throws Exception {
        // btn_toggle switches the view between mode 1 and mode 2. In mode 2 the redraw button
        // erases and the eraser button paints back, each marking the other button selected.
        open(R.id.main_erase);
        click(R.id.btn_toggle);
        assertEquals(2, draw.getMode());
        click(R.id.btn_redraw_cut);
        assertTrue(root.findViewById(R.id.btn_eraser_cut).isSelected());
        stroke(160);
        assertClear((px(160)));
        click(R.id.btn_eraser_cut);
        assertTrue(root.findViewById(R.id.btn_redraw_cut).isSelected());
        stroke(160);
        assertOpaque(px(160));
        click(R.id.btn_toggle);
        assertEquals(1, draw.getMode());
        click(R.id.btn_eraser_cut);
        assertTrue(root.findViewById(R.id.btn_eraser_cut).isSelected());
        stroke(80);
        assertClear((px(80)));
    }

    @Test
    public void previewBitmapsClampAndSaveTheirValues() throws Exception {
        // The size is stored at no less than 5, and the width follows size plus 10 in both cases.
        // The hardness is stored within 8 to 60.
        open(R.id.main_blur);
        SharedPreferences prefs = act.getSharedPreferences("setting", 0);
        assertEquals(15, frag.createSizeBitmap(2).getWidth());
        assertEquals(5, prefs.getInt("size", 0));
        assertEquals(50, frag.createSizeBitmap(40).getWidth());
        assertEquals(80, frag.createBlurBitmap(0).getWidth());
        assertEquals(8, prefs.getInt("hardness", 0));
        frag.createBlurBitmap(61);
        assertEquals(60, prefs.getInt("hardness", 0));
    }

    @Test
    public void tabSwitchSkipsOneSizeAndOneHardnessEvent() throws Exception {
        // After the tabs are switched away and back, the first change on each bar is ignored:
        // nothing is stored and no preview appears. The second changes are stored and show the
        // preview.
        open(R.id.main_blur);
        View preview = root.findViewById(R.id.copedImage);
        frag.tabLayout.getTabAt(1).select();
        idle();
        frag.tabLayout.getTabAt(0).select();
        idle();
        View bars = act.getSupportFragmentManager().findFragmentByTag("fragmentBlur").getView();
        SeekBar size = bars.findViewById(R.id.seekbar_size_cut), hardness = bars.findViewById(R.id.seekbar_hardness_cut);
        SharedPreferences prefs = act.getSharedPreferences("setting", 0);
        size.setProgress(30);
        hardness.setProgress(20);
        assertFalse(prefs.contains("size") || prefs.contains("hardness"));
        assertNull(preview.getParent());
        size.setProgress(31);
        hardness.setProgress(22);
        assertEquals(31, prefs.getInt("size", 0));
        assertEquals(22, prefs.getInt("hardness", 0));
        assertSame(canvas, preview.getParent());
    }

    @Test
    public void largeTurnedPicturesOpenUpright() throws Exception {
        // A 1600x800 JPEG tagged as turned 90 degrees must open twice as tall as wide. The exact
        // size may be reduced.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = new File(act.getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 800, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        pick(R.id.main_blur, file);
        Bitmap b = draw.getOriginalBitmap();
        assertEquals(2 * b.getWidth(), b.getHeight());
    }
}
