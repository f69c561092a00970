/*
 * Drives FrameActivity end to end under Robolectric: each test opens it with a picked two-colour
 * JPEG, sends synthetic touches and clicks, and checks the outcome by rendering the editor view
 * and sampling pixels at points mapped through the activity's frame and image matrices. Helpers
 * share ctl and a, which open() sets, and idle() advances the main looper after steps so posted
 * work, animations and fragment transactions finish before assertions. Colour checks go through
 * near() because JPEG compression shifts colours slightly.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.*;
import static android.content.DialogInterface.*;
import static android.graphics.Color.*;
import static android.graphics.Matrix.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static com.nature.photo.editor.effects.R.id.*;
import static com.bramerel.collage.musically.grid.TouchEvents.touch;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.canvas.*;
import com.bramerel.collage.musically.grid.collage.*;
import com.bramerel.collage.musically.grid.stickerlibrary.*;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.StickerEraserView;
import com.nature.photo.editor.effects.R;

import java.io.*;
import java.time.Duration;

import app.frame.data.FrameTable;
import lib.editor.base.core.common.image.ImageDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityTest {
	/**
	 * Pointer index 1 placed in the action's index bits, so ACTION_POINTER_DOWN | SECOND reports
	 * the second finger.
	 */
	static final int SECOND = 1 << ACTION_POINTER_INDEX_SHIFT;
	ActivityController<FrameActivity> ctl;
	FrameActivity a;

	static void idle() {
		// Runs queued main-thread work and advances the clock by 500 ms, so delayed posts also
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A picked 200x150 JPEG, left half green, right half the given colour. */
	static Intent picked(int right) throws IOException {
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(GREEN);
		Paint p = new Paint();
		p.setColor(right);
		new Canvas(b).drawRect(100, 0, 200, 150, p);
		// The file is named after the colour's int value, so each colour has its own file and a
		// repeat call overwrites it.
		File f = new File(getApplication().getFilesDir(), right + ".jpg");
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, o); }
		return new Intent().setData(Uri.fromFile(f));
	}

	void open(Intent intent) {
		// AsyncTasks then run synchronously on the calling thread, so the photo is loaded by the
		// time setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ctl = Robolectric.buildActivity(FrameActivity.class, intent).setup();
		a = ctl.get();
		idle();
	}

	void open() throws IOException {
		// Opens with MAX_SIZE 400 and the path of a fresh green and blue photo.
		open(new Intent(getApplication(), FrameActivity.class).putExtra("MAX_SIZE", 400)
				.putExtra("selectedImagePath", picked(BLUE).getData().getPath()));
	}

	<T extends View> T v(int id) {
		return a.findViewById(id);
	}

	void click(int id) {
		v(id).performClick();
		idle();
	}

	int px(float[] xy) {
		// Renders the whole editor view into a screen-sized bitmap and reads the pixel at xy,
		// truncated to ints.
		Bitmap b = Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.ARGB_8888);
		a.editorView.draw(new Canvas(b));
		return b.getPixel((int) xy[0], (int) xy[1]);
	}

	Bitmap res(int id) {
		return BitmapFactory.decodeResource(a.getResources(), id);
	}

	static int middle(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static String str(View v) {
		return ((TextView) v).getText().toString();
	}

	static float[] map(Matrix m, float x, float y) {
		float[] p = {x, y};
		m.mapPoints(p);
		return p;
	}

	float[] onFrame(float x, float y) {
		// Maps a point in frame coordinates to the screen through frameMatrix.
		return map(a.frameMatrix, x, y);
	}

	static boolean near(int c, int e) {
		// Sums the absolute red, green and blue differences and ignores alpha; GREEN against (10,
		// 240, 5) gives 10 + 15 + 5 = 30, which is under 40, so they match.
		return Math.abs(red(c) - red(e)) + Math.abs(green(c) - green(e)) + Math.abs(blue(c) - blue(e)) < 40;
	}

	boolean inFrame(int k) {
		// True when the screen at frame point (8, 150) matches pixel (5, 5) of frame k's resource
		// and the screen at (60, 150) shows the photo's green half.
		return near(px(onFrame(8, 150)), res(FrameTable.frames[k].frameResId).getPixel(5, 5))
				&& near(px(onFrame(60, 150)), GREEN);
	}

	float value(int index) {
		float[] v = new float[9];
		// Reads one of the nine matrix entries, such as MTRANS_X or MSCALE_X.
		a.imageMatrix.getValues(v);
		return v[index];
	}

	float rotation() {
		// Rotation in degrees as the editor view computes it from imageMatrix; the tests below see
		// a clockwise turn as a negative angle.
		return a.editorView.computeRotation(a.imageMatrix);
	}

	static void tap(View v, float[] xy) {
		touch(v, ACTION_DOWN, xy);
		touch(v, ACTION_UP, xy);
		idle();
	}

	/** Two fingers turn clockwise by degrees about (x, y); whether the guides showed. */
	boolean turn(float x, float y, double degrees) {
		// Fingers start 100 px apart on a horizontal line through (x, y) and move to the ends of a
		// 100 px segment turned by degrees, so the distance stays 100 and the pinch does not
		// scale; at 87 degrees dx is about 2.6 and dy about 49.9.
		double t = Math.toRadians(degrees);
		float dx = (float) (50 * Math.cos(t)), dy = (float) (50 * Math.sin(t));
		View v = a.editorView;
		touch(v, ACTION_DOWN, x - 50, y);
		touch(v, ACTION_POINTER_DOWN | SECOND, x - 50, y, x + 50, y);
		touch(v, ACTION_MOVE, x - dx, y - dy, x + dx, y + dy);
		// Snapping is sampled while both fingers are still down, before the lift.
		boolean guides = a.editorView.snapping;
		touch(v, ACTION_POINTER_UP | SECOND, x - dx, y - dy, x + dx, y + dy);
		touch(v, ACTION_UP, x - dx, y - dy);
		return guides;
	}

	Fragment fragment(String tag) {
		// Idles first so pending fragment transactions have been committed before the lookup.
		idle();
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static android.app.AlertDialog platformDialog() {
		// The platform AlertDialog, as opposed to the support one returned by dialog().
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String text(int id) {
		return str(dialog().findViewById(id));
	}

	static SeekBar bar(View v) {
		return (SeekBar) v;
	}

	TextData write(String text) {
		// Types into the open text editor and presses OK, then returns the data of the newest
		// child of the sticker container, which is where the text lands.
		View editor = fragment("text_editor").getView();
		((EditText) editor.findViewById(text_lib_edittext)).setText(text);
		editor.findViewById(text_lib_ok).performClick();
		idle();
		return ((TextDecorateView) a.stickerContainer.getChildAt(a.stickerContainer.getChildCount() - 1)).getTextData();
	}

	TextData addText(String text) {
		click(button_pip_text);
		return write(text);
	}

	/** Whether the export shows color near where the screen point xy lands. */
	boolean shows(Bitmap out, float[] xy, int color) {
		// Screen position of the frame's origin.
		float[] c = onFrame(0, 0);
		// Export pixels per screen pixel: export width over the on-screen width of 240 frame
		// units, as mapRadius(1) gives the frame's screen scale.
		float r = out.getWidth() / (240 * a.frameMatrix.mapRadius(1));
		// Tries a 13 by 13 square centred on the mapped point; d runs from 0 to 168, so offsets d
		// % 13 - 6 and d / 13 - 6 go from (-6, -6) to (6, 6).
		for (int d = 0; d < 169; d++)
			if (near(out.getPixel((int) ((xy[0] - c[0]) * r) + d % 13 - 6, (int) ((xy[1] - c[1]) * r) + d / 13 - 6), color)) return true;
		return false;
	}

	@Test
	public void opensInFrameOneFromTheStart() throws Exception {
		// Goes through the main screen's frame button and its pick result, so the activity starts
		// from what MainActivity launches.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(main_frame).performClick();
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		shadowOf(m).receiveResult(pick, RESULT_OK, picked(BLUE));
		open(shadowOf(m).getNextStartedActivity());
		// The photo opens in frame 1 with its blue half at frame point (180, 150).
		assertTrue(a.selectedFrame == 1 && inFrame(1) && near(px(onFrame(180, 150)), BLUE));
		// A path with no file behind it shows the failure toast and finishes the activity.
		open(new Intent(m, FrameActivity.class).putExtra("selectedImagePath", "/no/such.jpg"));
		assertEquals("The image could not be loaded", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void framesHoldThePhotoNoFrameShowsItAlone() throws Exception {
		open();
		RecyclerView list = v(pip_recyler);
		// Walks the list from frame 18 down to 0; scrolling first makes the item's view holder
		// exist so it can be clicked.
		for (int k = 18; k >= 0; k--) {
			list.scrollToPosition(k);
			idle();
			list.findViewHolderForAdapterPosition(k).itemView.performClick();
			assertEquals(k, a.selectedFrame);
			// Position 0 is the no-frame entry, so only the others are checked for a frame border.
			assertTrue(k == 0 || inFrame(k));
			// the photo's middle, where green meets blue, is the opening's middle
			float[] c = map(a.sourceMatrix, a.backgroundBitmap.getWidth() / 2f, a.backgroundBitmap.getHeight() / 2f);
			assertTrue(k == 0 || near(px(new float[]{c[0] - 5, c[1]}), GREEN) && near(px(new float[]{c[0] + 5, c[1]}), BLUE));
		}
		// With no frame the photo's green half still shows at x 150 on the row of image y 75.
		assertTrue(near(px(new float[]{150, map(a.imageMatrix, 0, 75)[1]}), GREEN));
		// Outside the photo with no frame, the screen stays fully transparent.
		assertEquals(0, px(onFrame(120, 8)));
	}

	@Test
	public void dragZoomRotateAndSnap() throws Exception {
		open();
		View v = a.editorView;
		float[] c = onFrame(120, 150);
		// Remembers the start translation and scale so each gesture is measured as a change.
		float x = c[0], y = c[1], tx = value(MTRANS_X), ty = value(MTRANS_Y), scale = value(MSCALE_X);
		touch(v, ACTION_DOWN, x, y);
		touch(v, ACTION_MOVE, x + 20, y + 10);
		touch(v, ACTION_UP, x + 20, y + 10);
		// A one-finger drag of (20, 10) moves the image by exactly that amount.
		assertEquals(tx + 20, value(MTRANS_X), 0.01);
		assertEquals(ty + 10, value(MTRANS_Y), 0.01);
		touch(v, ACTION_DOWN, x - 100, y);
		// Fingers start 200 px apart and end 300 px apart, so the scale must grow past 1.2 times.
		touch(v, ACTION_POINTER_DOWN | SECOND, x - 100, y, x + 100, y);
		for (int i = 1; i <= 5; i++) touch(v, ACTION_MOVE, x - 100 - 10 * i, y, x + 100 + 10 * i, y);
		touch(v, ACTION_POINTER_UP | SECOND, x - 150, y, x + 150, y);
		touch(v, ACTION_UP, x - 150, y);
		assertTrue(value(MSCALE_X) > scale * 1.2f);
		// A clockwise turn of 87 degrees shows the guides and lands exactly on -90.
		assertTrue(turn(x, y, 87));
		assertEquals(-90, rotation(), 0);
		// A further 88 degrees clockwise lands on 180, either sign.
		assertTrue(turn(x, y, 88));
		assertEquals(180, Math.abs(rotation()), 0);
		// Turning back 45 degrees counter-clockwise, from 180 to -135, shows no guides and stays
		// unsnapped.
		assertFalse(turn(x, y, -45));
		assertEquals(-135, rotation(), 0);
	}

	@Test
	public void layoutToolsRotateFlipReset() throws Exception {
		open();
		click(button_pip_layout);
		// Resetting first gives a known start matrix for the final comparison.
		click(nocrop_center);
		Matrix start = new Matrix(a.imageMatrix);
		click(button_straighten_rotate_left);
		assertEquals(90, rotation(), 0);
		click(button_straighten_rotate_right);
		assertEquals(0, rotation(), 0);
		click(button_straighten_flip_horizontal);
		// A horizontal flip makes the X scale negative and moves the blue right half to frame
		// point (60, 150).
		assertTrue(value(MSCALE_X) < 0 && value(MSCALE_Y) > 0 && near(px(onFrame(60, 150)), BLUE));
		click(button_straighten_flip_vertical);
		assertTrue(value(MSCALE_Y) < 0);
		click(nocrop_center);
		// The reset button restores the exact matrix saved at the start, undoing rotation and both
		// flips.
		assertEquals(start, a.imageMatrix);
	}

	@Test
	public void cropAppliesCancelsBacksOut() throws Exception {
		open();
		// Passes apply, then cancel, then back (0); the first pass picks button4, the others
		// button2, before closing.
		for (int id : new int[]{button_apply_action, button_cancel_action, 0}) {
			click(button_pip_crop);
			View crop = fragment("crop_fragment").getView();
			crop.findViewById(id == button_apply_action ? button4 : button2).performClick();
			if (id == 0) a.onBackPressed();
			else crop.findViewById(id).performClick();
			assertNull(fragment("crop_fragment"));
			// The applied crop leaves the photo 200x134, and the cancel and back passes keep that
			// size.
			assertTrue(a.mainBitmap.getWidth() == 200 && a.mainBitmap.getHeight() == 134);
		}
	}

	@Test
	public void blenderFadesBlurOnRelease() throws Exception {
		open();
		click(button_pip_blender);
		bar(v(skb_pip_foreground)).setProgress(100);
		// With the foreground bar at 100, frame point (8, 150) shows green above 100.
		assertTrue(green(px(onFrame(8, 150))) > 100);
		bar(v(skb_pip_background)).setProgress(100);
		// With the background bar at 100, the pixel's alpha is 100 within 2.
		assertEquals(100, alpha(px(onFrame(60, 150))), 2);
		click(button_pip_blur);
		SeekBar blur = v(pip_blur_seek_bar);
		touch(blur, ACTION_DOWN, blur.getWidth() / 2f, 5);
		// While the blur bar is still pressed there is no edited bitmap yet; it is made on
		// release.
		assertNull(a.editedBitmap);
		touch(blur, ACTION_UP, blur.getWidth() / 2f, 5);
		// The label shows the progress divided by 4, using integer division.
		assertEquals(blur.getProgress() / 4 + "", str(v(pip_blur_text_view)));
		// Image point (96, 75) lies just left of the green and blue edge, so blue leaks in only
		// once the blur is applied.
		assertTrue(blue(px(map(a.imageMatrix, 96, 75))) > 20);
	}

	@Test
	public void replaceForegroundBackgroundOrNot() throws Exception {
		open();
		a.editorView.cropImage(0, 0, 200, 100); // the new photo differs in size
		// Passes item 2, then 1, then 0 of the replace dialog; item 2 starts no picker, item 0
		// asks with request 443 and item 1 with 221.
		for (int item = 2; item >= 0; item--) {
			click(button_pip_replace);
			dialog().getListView().performItemClick(null, item, item);
			ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(item == 2 ? -1 : item == 0 ? 443 : 221, pick == null ? -1 : pick.requestCode);
			if (pick != null) shadowOf(a).receiveResult(pick.intent, RESULT_OK, picked(RED));
			// After item 1 the new picture is 150x150 while frame point (180, 150) still shows the
			// blue photo.
			if (item == 1) assertTrue(a.sourceBitmap.getWidth() == 150 && a.sourceBitmap.getHeight() == 150 && near(px(onFrame(180, 150)), BLUE));
		}
		// Only after item 0 does the red picture appear in the frame.
		assertTrue(near(px(onFrame(180, 150)), RED));
		float[] middle = map(a.imageMatrix, 100, 75);
		click(button_pip_layout);
		click(button_straighten_rotate_left);
		// Rotating the replaced picture keeps its centre (100, 75) on the same screen point within
		// half a pixel.
		assertArrayEquals(middle, map(a.imageMatrix, 100, 75), 0.5f);
		Bitmap photo = a.mainBitmap;
		// A cancelled result for 443 and a result for the unknown code 357 both leave the same
		// bitmap instance in place.
		a.onActivityResult(443, RESULT_CANCELED, picked(BLUE));
		a.onActivityResult(357, RESULT_OK, picked(BLUE));
		assertSame(photo, a.mainBitmap);
	}

	@Test
	public void effectsApplyCancelBackOut() throws Exception {
		open();
		// Passes cancel, back (0), then apply; only the apply pass picks filter 1 from the effects
		// list.
		for (int id : new int[]{effect_button_cancel, 0, effect_button_apply}) {
			click(button_pip_adj);
			assertTrue(a.squareArtFragment.isVisible());
			View art = a.squareArtFragment.getView();
			if (id == effect_button_apply) {
				art.findViewById(button_fx).performClick();
				idle();
				((RecyclerView) art.findViewById(filter_RecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
				idle();
			}
			if (id == 0) a.onBackPressed();
			else art.findViewById(id).performClick();
			idle();
			assertFalse(a.squareArtFragment.isVisible());
			int c = px(onFrame(60, 150));
			// Red equals green, a grey pixel, only once the filter has been applied.
			assertEquals(id == effect_button_apply, red(c) == green(c));
		}
		// the grey picture's bottom-right quarter, which was blue
		click(button_pip_crop);
		ViewGroup box = fragment("crop_fragment").getView().findViewById(crop_view_container);
		View crop = box.getChildAt(box.getChildCount() - 1);
		// Drags the crop box's top-left corner to its centre, keeping the bottom-right quarter.
		touch(crop, ACTION_DOWN, 0, 0);
		touch(crop, ACTION_MOVE, crop.getWidth() / 2f, crop.getHeight() / 2f);
		click(button_apply_action);
		int c = px(onFrame(60, 150));
		// The crop halves the width to 100 and the kept pixel is grey and dark.
		assertTrue(a.mainBitmap.getWidth() == 100 && red(c) == green(c) && red(c) < 80);
	}

	@Test
	public void stickersPickEraseFadeDelete() throws Exception {
		open();
		click(button_pip_sticker);
		View gallery = fragment("sticker_gallery").getView();
		FrameLayout box = a.stickerContainer;
		GridView grid = gallery.findViewById(gridView);
		// Picks the first two stickers, which land as children 0 and 1, the second drawn on top.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		gallery.findViewById(sticker_gallery_ok).performClick();
		assertNull(fragment("sticker_gallery"));
		StickerView s = (StickerView) box.getChildAt(0), s2 = (StickerView) box.getChildAt(1);
		float[] mid = map(s.getStickerData().getMatrix(), 0, 0), over = {mid[0] + 60, mid[1]};
		// the second sticker is dragged right until it covers only the first one's right edge
		touch(box, ACTION_DOWN, mid);
		touch(box, ACTION_MOVE, mid[0] + 120, mid[1]);
		touch(box, ACTION_UP, mid[0] + 120, mid[1]);
		// Dragging does not leave the sticker showing its frame.
		assertFalse(framed(s2));
		tap(box, mid);
		assertEquals(View.VISIBLE, v(fl_sticker_edit).getVisibility());
		click(btn_sticker_eraser);
		StickerEraserView eraser = (StickerEraserView) ((ViewGroup) v(fl_eraser_sticker)).getChildAt(0);
		click(btn_sticker_eraser_size);
		bar(shadowOf(platformDialog()).getView()).setProgress(30);
		click(btn_sticker_eraser_hardness);
		bar(shadowOf(platformDialog()).getView()).setProgress(2);
		// The size dialog sets a stroke width of 30 and the hardness dialog a blur radius of 2.
		assertTrue(eraser.getStrokeWidth() == 30 && eraser.getBlurRadius() == 2);
		tap(eraser, mid);
		// One erase stroke enables undo; undo then enables redo and disables undo.
		assertTrue(v(btn_eraser_undo).isEnabled());
		click(btn_eraser_undo);
		assertTrue(v(btn_eraser_redo).isEnabled() && !v(btn_eraser_undo).isEnabled());
		click(btn_eraser_redo);
		click(btn_eraser_sticker_done);
		// After redo and done, the sticker bitmap is clear at its middle while the view's own
		// alpha stays 255.
		assertEquals(0, alpha(middle(s.stickerBitmap)));
		assertEquals(255, s.getBitmapAlpha());
		click(btn_sticker_transparent);
		bar(v(seekbar_sticker_opacity)).setProgress(90);
		click(btn_transparent_sticker_done);
		// Opacity 90 is drawn 40 px left of the erased middle, within 1.
		assertEquals(90, alpha(drawn(s).getPixel((int) mid[0] - 40, (int) mid[1])), 1);
		// one decoration selected at a time, and the edit bar follows the stickers
		TextData t = addText("Hi");
		TextDecorateView text = (TextDecorateView) box.getChildAt(2);
		// Point over lies on the second sticker's area, 60 px right of the first one's centre.
		tap(box, over);
		assertTrue(framed(s2) && !framed(s) && !text.isSelected());
		tap(box, map(t.getMatrix(), t.x + 5, t.y - 5));
		assertTrue(text.isSelected() && !framed(s2) && v(fl_sticker_edit).getVisibility() == View.GONE);
		tap(box, mid);
		assertTrue(framed(s) && !text.isSelected());
		tap(box, over);
		assertTrue(framed(s2) && !framed(s) && v(fl_sticker_edit).getVisibility() == View.VISIBLE);
		// Tapping the second sticker's corner, where its delete handle sits, opens a confirmation;
		// confirming removes it and hides the edit bar.
		tap(box, map(s2.getStickerData().getMatrix(), s2.getStickerData().offsetX, s2.getStickerData().offsetY));
		platformDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(box.indexOfChild(s2) < 0 && !framed(s) && v(fl_sticker_edit).getVisibility() == View.GONE);
	}

	Bitmap drawn(View sticker) {
		Bitmap b = Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.ARGB_8888);
		sticker.draw(new Canvas(b));
		return b;
	}

	/** Whether the sticker shows its frame and delete handle. */
	boolean framed(StickerView s) {
		// The sticker's corner is its matrix applied to the data's offset; 8 px below it must have
		// the delete-handle colour.
		float[] corner = map(s.getStickerData().getMatrix(), s.getStickerData().offsetX, s.getStickerData().offsetY);
		return drawn(s).getPixel((int) corner[0], (int) corner[1] + 8) == a.getResources().getColor(R.color.sticker_delete);
	}

	@Test
	public void textIsAddedMovedAndEdited() throws Exception {
		open();
		TextData t = addText("Hello");
		View box = a.stickerContainer;
		// p is a point just inside the text near its baseline start, and q is p moved by (30, 20).
		float[] p = map(t.getMatrix(), t.x + 5, t.y - 5), q = {p[0] + 30, p[1] + 20};
		touch(box, ACTION_DOWN, p);
		touch(box, ACTION_MOVE, q);
		touch(box, ACTION_UP, q);
		// Dragging from p to q moves the text so that the same text point lands exactly on q.
		assertArrayEquals(q, map(t.getMatrix(), t.x + 5, t.y - 5), 0.01f);
		// two fingers from q turn the text a quarter and double it
		touch(box, ACTION_DOWN, q);
		touch(box, ACTION_POINTER_DOWN | SECOND, q[0], q[1], q[0] + 40, q[1]);
		// Fingers go from a horizontal pair 40 px apart to a vertical pair 80 px apart, a quarter
		// turn with the distance doubled.
		touch(box, ACTION_MOVE, q[0] + 20, q[1] - 40, q[0] + 20, q[1] + 40);
		touch(box, ACTION_POINTER_UP | SECOND, q[0] + 20, q[1] - 40, q[0] + 20, q[1] + 40);
		touch(box, ACTION_UP, q[0] + 20, q[1] - 40);
		float[] unit = {1, 0};
		t.getMatrix().mapVectors(unit);
		// The unit vector (1, 0) therefore maps to (0, 2).
		assertArrayEquals(new float[]{0, 2}, unit, 0.01f);
		q = map(t.getMatrix(), t.x + 5, t.y - 5);
		// Tapping the text again opens the editor for it; writing then changes the same TextData
		// in place, so the container still holds one child.
		tap(box, q);
		write("Bye");
		assertEquals("Bye", t.text);
		assertEquals(1, ((ViewGroup) box).getChildCount());
		// back closes the editor first, then deselects the text
		TextDecorateView view = (TextDecorateView) ((ViewGroup) box).getChildAt(0);
		tap(box, q);
		a.onBackPressed();
		assertTrue(fragment("text_editor") == null && view.isSelected());
		a.onBackPressed();
		assertFalse(view.isSelected());
		// the delete handle on the text box's top-left corner, after confirming
		tap(box, q);
		// The handle sits pad px left of the box and above it; the ascent is negative, so y +
		// ascent is the box's top edge.
		float pad = a.screenWidth / 60f;
		tap(box, map(t.getMatrix(), t.x - pad, t.y + t.paint.getFontMetrics().ascent - pad));
		platformDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, ((ViewGroup) box).getChildCount());
	}

	@Test
	public void savesWithStickersAndTextsOncePermitted() throws Exception {
		open();
		String[] write = {WRITE_EXTERNAL_STORAGE};
		click(button_save_pip_image);
		// Without permission, saving only asks for it under REQUEST_SAVE.
		assertEquals(FrameSaveHelper.REQUEST_SAVE, shadowOf(a).getLastRequestedPermission().requestCode);
		// Reopens so the save below starts from a fresh activity.
		open();
		int res = DefaultStickers.resIds[1][0];
		FrameLayout box = a.stickerContainer;
		box.addView(new StickerView(a, res, null));
		TextData t = addText("HHHH");
		// With a rationale to show, the save first shows the permission dialog.
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		click(button_save_pip_image);
		assertEquals("Storage permission", text(alertTitle));
		dialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(a.getApplication()).grantPermissions(write);
		shadowOf(a).clearNextStartedActivities();
		// Delivers the grant as if the system answered, which runs the save.
		a.onRequestPermissionsResult(FrameSaveHelper.REQUEST_SAVE, write, new int[]{0});
		idle();
		Intent shown = shadowOf(a).getNextStartedActivity();
		String path = shown.getStringExtra("imagePath");
		Bitmap out = ImageDecoder.decode(path, 0), sticker = res(res);
		// The JPEG export's longer side is 1280 px.
		assertTrue(path.endsWith(".jpg") && Math.max(out.getWidth(), out.getHeight()) == 1280);
		float[] mid = map(((StickerView) box.getChildAt(0)).getStickerData().getMatrix(), 0, 0);
		// The sticker's middle colour and the text's colour are each found near where they show on
		// screen.
		assertTrue(shows(out, mid, middle(sticker)));
		assertTrue(shows(out, map(t.getMatrix(), t.x + 3, t.y - 3), t.paint.getColor()));
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
		assertEquals("Image saved to /PhotoEditor/", str(save.findViewById(frame_save_folder)));
		assertNotNull(((ImageView) save.findViewById(frame_save_image)).getDrawable());
		// At 102 of 255, about 40% foreground, the export is a PNG, whose first byte is 0x89; at
		// full 255 it is a JPEG starting with 0xFF.
		bar(v(skb_pip_foreground)).setProgress(102); // 40%
		click(button_save_pip_image);
		path = shadowOf(a).getNextStartedActivity().getStringExtra("imagePath");
		assertTrue(path.endsWith(".png") && new FileInputStream(path).read() == 0x89);
		bar(v(skb_pip_foreground)).setProgress(255);
		click(button_save_pip_image);
		path = shadowOf(a).getNextStartedActivity().getStringExtra("imagePath");
		assertTrue(path.endsWith(".jpg") && new FileInputStream(path).read() == 0xFF);
		// a file where the folder should be: the save fails and says so
		File folder = new File(path).getParentFile();
		// Replaces the output folder with a plain file, so the next save cannot write there.
		for (File f : folder.listFiles()) f.delete();
		assertTrue(folder.delete() && folder.createNewFile());
		click(button_save_pip_image);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWalksPanelsThenAsks() throws Exception {
		// Permission is granted up front so the positive button can save without asking.
		shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// Each pass opens afresh and answers the save question with a different button.
		for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE}) {
			open();
			click(button_pip_sticker);
			a.onBackPressed();
			// The first back closes the sticker gallery.
			assertNull(fragment("sticker_gallery"));
			click(button_pip);
			a.onBackPressed();
			// Back from the page opened by button_pip returns the flipper to page 4.
			assertEquals(4, ((ViewFlipper) v(pip_view_flipper)).getDisplayedChild());
			a.onBackPressed();
			// A further back, with no panel left open, asks whether to save.
			assertEquals("Do you want to save the image?", text(android.R.id.message));
			dialog().getButton(button).performClick();
			idle();
			// Only the negative answer keeps the activity open; neutral and positive finish it.
			assertEquals(button != BUTTON_NEGATIVE, a.isFinishing());
		}
		// The positive pass, which ran last, saved the image.
		assertEquals("Image saved to /PhotoEditor/", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textsSurviveRecreation() throws Exception {
		// a picked image with no file behind it
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The image is served only through the content resolver, so loading must work from a
		// content uri.
		shadowOf(m.getContentResolver()).registerInputStream(uri, new FileInputStream(picked(BLUE).getData().getPath()));
		m.findViewById(main_frame).performClick();
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, RESULT_OK, new Intent().setData(uri));
		open(shadowOf(m).getNextStartedActivity());
		TextData data = addText("Kept");
		data.setFont(FontList.fonts[0], a);
		data.getMatrix().setRotate(20, 100, 100);
		click(button_pip_text); // an editor open across the recreation
		// the saved state goes through a parcel, as when the process is ended
		Bundle state = new Bundle();
		// Saves the state and tears the activity down before the state is written to a parcel.
		ctl.saveInstanceState(state).pause().stop().destroy();
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Rebuilds the activity from a bundle read back out of the parcel, so only parcelable and
		// serializable state comes through.
		ctl = Robolectric.buildActivity(FrameActivity.class, a.getIntent()).setup(Bundle.CREATOR.createFromParcel(parcel));
		a = ctl.get();
		idle();
		assertFalse(a.isFinishing());
		TextDecorateView view = (TextDecorateView) a.stickerContainer.getChildAt(0);
		TextData kept = view.getTextData();
		// The restored text is a new object with the same text and matrix and a typeface set
		// again.
		assertTrue(kept != data && kept.text.equals("Kept") && kept.getMatrix().equals(data.getMatrix()) && kept.paint.getTypeface() != null);
		// the export draws the text as the screen shows it
		Bitmap export = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888), shown = export.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(export);
		canvas.setMatrix(kept.getMatrix());
		FontList.drawText(canvas, kept, view.getWidth());
		view.draw(new Canvas(shown));
		// The export path draws the text exactly as the view does, and the result is not blank.
		assertTrue(export.sameAs(shown) && !export.sameAs(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		write("Again");
		// The editor opened before recreation is still usable and adds a second text.
		assertEquals(2, a.stickerContainer.getChildCount());
	}

	@Test
	public void frameSelectionClampsReloadsWhenAsked() throws Exception {
		open();
		FrameAdapter adapter = (FrameAdapter) this.<RecyclerView>v(pip_recyler).getAdapter();
		// 99 is out of range and clamps to 18, since the next select(18, false) keeps the same
		// bitmap.
		adapter.select(99, false);
		Bitmap frame = a.frameBitmap;
		adapter.select(18, false);
		assertTrue(a.selectedFrame == 18 && frame == a.frameBitmap);
		adapter.select(18, true);
		// Passing true reloads frame 18 and recycles the old bitmap.
		assertTrue(frame.isRecycled());
		frame = a.frameBitmap;
		adapter.select(-4, false);
		// -4 clamps to 0 and keeps the current bitmap unrecycled.
		assertTrue(a.selectedFrame == 0 && frame == a.frameBitmap && !frame.isRecycled());
	}

	@Test
	public void pagesSlideByOriginAndHighlight() throws Exception {
		open();
		ViewFlipper flipper = v(pip_view_flipper);
		click(button_pip_layout);
		Object fromRight = flipper.getInAnimation();
		click(button_pip);
		Object fromLeft = flipper.getInAnimation();
		click(button_pip_blender);
		// A page entered from the left gets a different in-animation from one entered from the
		// right.
		assertTrue(fromLeft != fromRight && flipper.getInAnimation() == fromRight);
		a.switchPage(4);
		// switchPage(4) uses the from-right animation and button_pip_blur the from-left one.
		assertSame(fromRight, flipper.getInAnimation());
		click(button_pip_blur);
		assertSame(fromLeft, flipper.getInAnimation());
		Button blur = v(button_pip_blur);
		assertEquals(a.getResources().getColor(R.color.red_main), ((ColorDrawable) blur.getBackground()).getColor());
		// The current button gets a red_main background and white text, while the previous one
		// loses its colour background.
		assertTrue(blur.getCurrentTextColor() == WHITE && !(v(button_pip_blender).getBackground() instanceof ColorDrawable));
		a.switchPage(4);
		// Switching back to page 4 clears the blur button's highlight.
		assertFalse(blur.getBackground() instanceof ColorDrawable);
	}
}
