package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nature.photo.editor.effects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontListTest {
	static final int EDITOR = 0x7f0f0001;
	FragmentActivity activity;
	FrameLayout container;
	FontList list = new FontList();

	FrameLayout screen() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		FrameLayout texts = new FrameLayout(activity);
		FrameLayout editor = new FrameLayout(activity);
		editor.setId(EDITOR);
		root.addView(texts);
		root.addView(editor);
		activity.setContentView(root);
		return texts;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 480, 800);
	}

	TextEditorFragment editor() {
		return (TextEditorFragment) activity.getSupportFragmentManager().findFragmentById(EDITOR);
	}

	void write(String text) {
		((EditText) editor().getView().findViewById(R.id.text_lib_edittext)).setText(text);
		editor().getView().findViewById(R.id.text_lib_ok).performClick();
		idle();
	}

	void touch(int action, float... xy) {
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
		container.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	float[] centre(TextDecorateView view) {
		float[] c = view.corners();
		return new float[] { (c[0] + c[4]) / 2, (c[1] + c[5]) / 2 };
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static boolean inked(Bitmap bitmap) {
		return !bitmap.sameAs(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void textOnThePhoto() {
		container = screen();
		list.attach(activity, container, EDITOR);
		idle();
		write("Hello");
		assertNull(editor());
		TextDecorateView view = (TextDecorateView) container.getChildAt(0);
		assertEquals("Hello", view.getTextData().text);
		assertTrue(inked(draw(view)));
		final DecorateData[] touchedUp = { null };
		view.setOnDecorateViewTouchUp(data -> touchedUp[0] = data);

		float[] c = centre(view);
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0] + 50, c[1] + 30);
		touch(MotionEvent.ACTION_UP, c[0] + 50, c[1] + 30);
		float[] moved = centre(view);
		assertEquals(c[0] + 50, moved[0], 0.01);
		assertEquals(c[1] + 30, moved[1], 0.01);
		assertSame(view.getTextData(), touchedUp[0]);
		assertTrue(view.isSelected());

		c = moved;
		touch(MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c[0] - 20, c[1], c[0] + 20, c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 40, c[0], c[1] + 40);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c[0], c[1] - 40, c[0], c[1] + 40);
		touch(MotionEvent.ACTION_UP, c[0], c[1] - 40);
		float[] unit = { 1, 0 };
		view.getTextData().getMatrix().mapVectors(unit);
		assertEquals(0, unit[0], 0.01);
		assertEquals(2, unit[1], 0.01);

		tap(c[0], c[1]);
		assertNotNull(editor());
		write("Bye");
		assertEquals("Bye", view.getTextData().text);

		tap(c[0], c[1]);
		assertTrue(list.popPanel(activity));
		idle();
		assertNull(editor());
		assertTrue(list.closePanel(activity));
		assertFalse(view.isSelected());
		assertFalse(list.popPanel(activity));
		assertFalse(list.closePanel(activity));

		tap(c[0], c[1]);
		float[] corner = view.corners();
		tap(corner[0], corner[1]);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, container.getChildCount());
		assertFalse(FontList.hasTextViews(container));
	}

	@Test
	public void textsSurviveRecreationAndExport() {
		container = screen();
		list.attach(activity, container, EDITOR);
		idle();
		write("Kept");
		TextData data = ((TextDecorateView) container.getChildAt(0)).getTextData();
		data.setFont(FontList.fonts[0], activity);
		data.getMatrix().setRotate(20, 100, 100);
		Bundle state = new Bundle();
		list.saveState(state, container, null);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		state = Bundle.CREATOR.createFromParcel(parcel);

		container = screen();
		FontList restored = new FontList();
		restored.restoreState(activity, state, container, EDITOR, null);
		idle();
		TextDecorateView view = (TextDecorateView) container.getChildAt(0);
		assertNotSame(data, view.getTextData());
		assertEquals("Kept", view.getTextData().text);
		assertEquals(data.getMatrix(), view.getTextData().getMatrix());
		assertNotNull(view.getTextData().paint.getTypeface());

		Bitmap export = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(export);
		canvas.setMatrix(view.getTextData().getMatrix());
		FontList.drawText(canvas, view.getTextData(), 480);
		assertTrue(inked(export));
		assertTrue(export.sameAs(draw(view)));

		restored.attach(activity, container, EDITOR);
		idle();
		editor().setOnTextEditListener(null);
		new FontList().reattach(activity, container, EDITOR);
		write("Again");
		assertEquals(2, container.getChildCount());
	}
}
