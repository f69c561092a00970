package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The fonts of the text feature, the drawing of a text, and the text editor's life on a screen:
 * opening it, closing it, and keeping the texts across recreation.
 */
public class FontList {

	/** File names in assets/fonts/. */
	public static final String[] fonts = { "DejaVuSerif.ttf", "DejaVuSansMono.ttf",
			"DejaVuSerif-Italic.ttf", "DejaVuSansMono-Bold.ttf" };

	static final String EDITOR_TAG = "text_editor";
	static final String STATE_KEY = "text_data_list";
	static final String INDEX_KEY = "text_view_index";

	/** The container of the texts, kept for closePanel. */
	ViewGroup container;

	/** The background's margin around the text. */
	static float padding(int screenWidth) {
		return screenWidth / 60f;
	}

	/** The box a text takes, background padding included, before its matrix. */
	static RectF getBounds(TextData data, int screenWidth) {
		float pad = padding(screenWidth);
		float width = 0;
		String[] lines = data.text.split("\n");
		for (String line : lines)
			width = Math.max(width, data.paint.measureText(line));
		Paint.FontMetrics metrics = data.paint.getFontMetrics();
		return new RectF(data.x - pad, data.y + metrics.ascent - pad, data.x + width + pad,
				data.y + metrics.descent + (lines.length - 1) * data.paint.getFontSpacing() + pad);
	}

	/** Draws the text's background and lines, aligned in their box, at (x, y) of canvas. */
	public static void drawText(Canvas canvas, TextData data, int screenWidth) {
		RectF box = getBounds(data, screenWidth);
		int bgColor = data.getBgColor();
		if (Color.alpha(bgColor) != 0) {
			Paint bgPaint = new Paint();
			bgPaint.setColor(bgColor);
			canvas.drawRect(box, bgPaint);
		}
		float width = box.width() - 2 * padding(screenWidth);
		float offset = 0;
		if (data.paint.getTextAlign() == Paint.Align.CENTER)
			offset = width / 2;
		else if (data.paint.getTextAlign() == Paint.Align.RIGHT)
			offset = width;
		String[] lines = data.text.split("\n");
		for (int i = 0; i < lines.length; i++)
			canvas.drawText(lines[i], data.x + offset, data.y + i * data.paint.getFontSpacing(), data.paint);
	}

	public static boolean hasTextViews(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof TextDecorateView)
				return true;
		return false;
	}

	/** Opens the editor for a new text, which is added to container on OK. */
	public void attach(FragmentActivity activity, ViewGroup container, int containerId) {
		this.container = container;
		openEditor(activity, container, containerId, new Bundle(), -1);
	}

	static void openEditor(FragmentActivity activity, ViewGroup container, int containerId,
			Bundle args, int index) {
		args.putInt(INDEX_KEY, index);
		TextEditorFragment editor = new TextEditorFragment();
		editor.setArguments(args);
		editor.setOnTextEditListener(new EditorListener(activity, container, containerId, index));
		activity.getSupportFragmentManager().beginTransaction()
				.add(containerId, editor, EDITOR_TAG).commit();
	}

	static void addTextView(FragmentActivity activity, ViewGroup container, int containerId,
			TextData data) {
		TextDecorateView view = new TextDecorateView(activity, data);
		view.setOnClickListener(new EditClickListener(activity, container, containerId));
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Closes an open editor; false when none is open. */
	public boolean popPanel(FragmentActivity activity) {
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment editor = manager.findFragmentByTag(EDITOR_TAG);
		if (editor == null)
			return false;
		manager.beginTransaction().remove(editor).commitNowAllowingStateLoss();
		return true;
	}

	/** Deselects a selected text; false when none is selected. */
	public boolean closePanel(FragmentActivity activity) {
		if (container == null)
			return false;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof TextDecorateView && child.isSelected()) {
				((TextDecorateView) child).setDecorateViewSelected(false);
				return true;
			}
		}
		return false;
	}

	/** Writes the texts of container into bundle under key (a default key when null). */
	public void saveState(Bundle bundle, ViewGroup container, String key) {
		ArrayList<TextData> texts = new ArrayList<TextData>();
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof TextDecorateView)
				texts.add(((TextDecorateView) container.getChildAt(i)).getTextData());
		bundle.putSerializable(key == null ? STATE_KEY : key, texts);
	}

	@SuppressWarnings("unchecked")
	public void restoreState(FragmentActivity activity, Bundle bundle, ViewGroup container,
			int containerId, String key) {
		ArrayList<TextData> texts = (ArrayList<TextData>) bundle.getSerializable(key == null ? STATE_KEY : key);
		if (texts != null) {
			for (TextData data : texts) {
				data.setFont(data.getFontName(), activity);
				addTextView(activity, container, containerId, data);
			}
		}
		reattach(activity, container, containerId);
	}

	/** Gives an editor restored by the fragment manager its listener back. */
	public void reattach(FragmentActivity activity, ViewGroup container, int containerId) {
		this.container = container;
		Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
		if (editor instanceof TextEditorFragment) {
			Bundle args = editor.getArguments();
			int index = args == null ? -1 : args.getInt(INDEX_KEY, -1);
			((TextEditorFragment) editor).setOnTextEditListener(
					new EditorListener(activity, container, containerId, index));
		}
	}

	/**
	 * Takes the editor's result: the text view at index gets it, or, for a new text, a text view
	 * is added. Then the editor closes.
	 */
	static class EditorListener implements TextEditorFragment.OnTextEditListener {
		FragmentActivity activity;
		ViewGroup container;
		int containerId;
		int index;

		EditorListener(FragmentActivity activity, ViewGroup container, int containerId, int index) {
			this.activity = activity;
			this.container = container;
			this.containerId = containerId;
			this.index = index;
		}

		@Override
		public void onTextEdited(TextData textData) {
			View child = index >= 0 ? container.getChildAt(index) : null;
			if (child instanceof TextDecorateView) {
				((TextDecorateView) child).getTextData().copyFrom(textData);
				child.invalidate();
			} else {
				addTextView(activity, container, containerId, textData);
			}
			new FontList().popPanel(activity);
		}
	}

	/** A tap on a selected text opens the editor on it. */
	static class EditClickListener implements View.OnClickListener {
		FragmentActivity activity;
		ViewGroup container;
		int containerId;

		EditClickListener(FragmentActivity activity, ViewGroup container, int containerId) {
			this.activity = activity;
			this.container = container;
			this.containerId = containerId;
		}

		@Override
		public void onClick(View view) {
			Bundle args = new Bundle();
			args.putSerializable("text_data", ((TextDecorateView) view).getTextData());
			openEditor(activity, container, containerId, args, container.indexOfChild(view));
		}
	}
}
