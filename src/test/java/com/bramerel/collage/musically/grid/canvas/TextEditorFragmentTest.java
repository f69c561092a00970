/*
 * Runs TextEditorFragment inside a Robolectric FragmentActivity and drives its views by id:
 * typing, opening the font, colour and background panels, picking grid items, moving opacity bars
 * and cycling the alignment button. Each TextData handed to the listener is collected in results,
 * so a test reads what the OK button delivered, or checks that nothing was delivered. Arguments
 * may carry an existing TextData under "text_data" to test editing.
 */
package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.nature.photo.editor.effects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorFragmentTest {
	TextEditorFragment editor;
	List<TextData> results = new ArrayList<TextData>();

	/**
	 * Attaches the fragment with commitNow and then idles the main looper, so its view exists and
	 * posted setup has run before any lookup by id.
	 */
	void open(Bundle args) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		editor = new TextEditorFragment();
		editor.setArguments(args);
		// Each TextData the fragment delivers is appended to results, so results.get(0) is the
		// first delivery.
		editor.setOnTextEditListener(results::add);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}

	View v(int id) {
		return editor.getView().findViewById(id);
	}

	EditText field() {
		return (EditText) v(R.id.text_lib_edittext);
	}

	/**
	 * Clicks the grid item at position without a child view; the item id passed is 0.
	 */
	void pick(int gridId, int position) {
		((GridView) v(gridId)).performItemClick(null, position, 0);
	}

	void seek(int id, int progress) {
		((SeekBar) v(id)).setProgress(progress);
	}

	@Test
	public void writesANewText() {
		open(new Bundle());
		field().setText("Hello");
		v(R.id.text_lib_font).performClick();
		assertEquals(View.VISIBLE, v(R.id.gridview_font).getVisibility());
		pick(R.id.gridview_font, 1);
		v(R.id.text_lib_color).performClick();
		seek(R.id.seekbar_text_color_opacity, 128);
		pick(R.id.gridViewColor, 1); // Color.rgb(255, 0, 0), keeping the opacity
		v(R.id.text_lib_bg_color).performClick();
		seek(R.id.seekbar_text_background_color_opacity, 100);
		pick(R.id.gridViewBackgroundColor, 0); // no background stays clear at any opacity
		// Background colour 0 at any opacity leaves the alpha at 0, so the picked 100 is not
		// applied to it.
		assertEquals(0, Color.alpha(editor.textData.getBgColor()));
		pick(R.id.gridViewBackgroundColor, 1);
		// Each press moves the alignment one step, 1 to 2 to 0 and back to 1, checked through the
		// paint after each click.
		for (int alignment : new int[] { 1, 2, 0, 1 }) { // centre, right, left, centre
			v(R.id.text_lib_align).performClick();
			assertEquals(alignment, TextGravityUtil.getAlignment(editor.textData.paint));
		}
		v(R.id.text_lib_ok).performClick();

		TextData data = results.get(0);
		assertEquals("Hello", data.text);
		assertEquals(FontList.fonts[1], data.getFontName());
		assertNotNull(data.paint.getTypeface());
		// Opacity 128 picked before the red swatch is kept, giving argb(128, 255, 0, 0).
		assertEquals(Color.argb(128, 255, 0, 0), data.paint.getColor());
		assertEquals(100, data.getBgAlpha());
		// The background bar's 100 is applied once a real background colour is picked.
		assertEquals(Color.argb(100, 255, 0, 0), data.getBgColor());
		assertEquals(Paint.Align.CENTER, data.paint.getTextAlign());
	}

	@Test
	public void emptyOrPlaceholderTextIsRefused() {
		open(new Bundle());
		String message = RuntimeEnvironment.getApplication().getString(R.string.canvas_text_enter_text);
		for (String text : new String[] { "", "Preview Text", "preview TEXT" }) {
			// Starts each pass from the non-empty text "x" before setting the case under test.
			field().setText("x");
			field().setText(text);
			// Clearing toasts first means the assertion sees only the toast raised by this OK
			// click.
			ShadowToast.reset();
			v(R.id.text_lib_ok).performClick();
			assertEquals(message, ShadowToast.getTextOfLatestToast());
		}
		// No refused text reaches the listener.
		assertTrue(results.isEmpty());
	}

	@Test
	public void editsACopyOfAText() {
		TextData original = new TextData(30);
		original.text = "Old";
		original.setFont(FontList.fonts[2], RuntimeEnvironment.getApplication());
		original.getColorFor(Color.BLUE);
		original.paint.setAlpha(200);
		original.paint.setTextAlign(Paint.Align.CENTER);
		original.setBgColor(Color.GREEN);
		original.setBgAlpha(90);
		Bundle args = new Bundle();
		// The fragment reads the text to edit from this key.
		args.putSerializable("text_data", original);
		open(args);

		assertEquals("Old", field().getText().toString());
		// On opening, the field shows the stored text, colour, typeface, centre gravity and both
		// opacities.
		assertEquals(original.paint.getColor(), field().getCurrentTextColor());
		assertSame(FontLoader.load(editor.getActivity(), FontList.fonts[2]), field().getTypeface());
		assertEquals(Gravity.CENTER, field().getGravity() & Gravity.CENTER);
		assertEquals(200, ((SeekBar) v(R.id.seekbar_text_color_opacity)).getProgress());
		assertEquals(90, ((SeekBar) v(R.id.seekbar_text_background_color_opacity)).getProgress());

		field().setText("New");
		v(R.id.text_lib_ok).performClick();
		TextData edited = results.get(0);
		assertEquals("New", edited.text);
		// The delivered text is new while the original still says "Old", so the fragment edits a
		// copy; colour, background, font and alignment carry over unchanged.
		assertEquals("Old", original.text);
		assertEquals(original.paint.getColor(), edited.paint.getColor());
		assertEquals(original.getBgColor(), edited.getBgColor());
		assertEquals(FontList.fonts[2], edited.getFontName());
		assertEquals(Paint.Align.CENTER, edited.paint.getTextAlign());
	}
}
