/*
 * Runs a text-editing screen: an edit field plus a toolbar that switches between the soft keyboard
 * and panels for font, text color and background color, with opacity sliders and an alignment
 * toggle. On creation it builds its working TextData from the "text_data" argument, or from a
 * default centered on screen. The listeners mirror each choice on the edit field, and most also
 * record it in that TextData. While the field is empty the stored text is the placeholder "Preview
 * Text". The OK button hands the TextData to the registered OnTextEditListener once real text has
 * been entered.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nature.photo.editor.effects.R;

public class TextEditorFragment extends Fragment {
	

	/**
	 * Receives the edited TextData when OK is pressed with text other than the placeholder.
	 */
	public interface OnTextEditListener {
		
		void onTextEdited(TextData textData);
	}
	
	/**
	 * Panel modes; each value also indexes toolbarButtons, which onCreateView fills in the same
	 * order.
	 */
	int MODE_KEYBOARD = 0, 
		MODE_FONT = 1, 
		MODE_COLOR = 2, 
		MODE_BG_COLOR = 3;
	/**
	 * Alignment index as read by setAlignment: 1 is center, 2 is right, anything else is left.
	 */
	int alignment = 0;
	GridView fontGrid;
	View colorContainer;
	View bgColorContainer;
	ImageView keyboardButton;
	ImageView alignButton;
	ImageView colorButton;
	ImageView bgColorButton;
	ImageView fontButton;
	ImageView okButton;
	GridView bgColorGrid;
	CustomEditText editText;
	TextData textData;
	FontAdapter fontAdapter;
	Activity activity;
	GridView colorGrid;
	OnTextEditListener textEditListener;

	View.OnClickListener toolbarClickListener = new ToolbarClickListener();
	SeekBar.OnSeekBarChangeListener seekBarListener = new OpacitySeekBarListener();
	/**
	 * Holds the keyboard, font, color and background buttons, the ones that show a selected state;
	 * align and OK are not in it.
	 */
	View[] toolbarButtons = new View[4];
	
	public TextEditorFragment() {
		
	}

	@Override
	public void onDestroy() {
		// Releases the typeface references held by the font adapter. The adapter must not be drawn
		// after this, because its list becomes null.
		if (fontAdapter != null) {
			if (fontAdapter.typefaces != null) {
				int count = fontAdapter.typefaces.size();
				for (int i = 0; i < count; i++)
					fontAdapter.typefaces.set(i, null);
			}
			fontAdapter.typefaces = null;
		}
		
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		editText.requestFocus();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_canvas_textiew,
				container, false);
		
		activity = getActivity();
		
		SeekBar textSeekBar = rootView.findViewById(R.id.seekbar_text_color_opacity);
		textSeekBar.setOnSeekBarChangeListener(seekBarListener);
		SeekBar bgSeekBar = rootView.findViewById(R.id.seekbar_text_background_color_opacity);
		bgSeekBar.setOnSeekBarChangeListener(seekBarListener);
		keyboardButton = rootView
			.findViewById(R.id.text_lib_keyboard);
		fontButton = rootView.findViewById(R.id.text_lib_font);
		colorButton = rootView.findViewById(R.id.text_lib_color);
		bgColorButton = rootView.findViewById(R.id.text_lib_bg_color);
		alignButton = rootView.findViewById(R.id.text_lib_align);
		okButton = rootView.findViewById(R.id.text_lib_ok);
		
		toolbarButtons[0] = keyboardButton;
		toolbarButtons[1] = fontButton;
		toolbarButtons[2] = colorButton;
		toolbarButtons[3] = bgColorButton;
		
		keyboardButton.setOnClickListener(toolbarClickListener);
		fontButton.setOnClickListener(toolbarClickListener);
		colorButton.setOnClickListener(toolbarClickListener);
		bgColorButton.setOnClickListener(toolbarClickListener);
		alignButton.setOnClickListener(toolbarClickListener);
		okButton.setOnClickListener(toolbarClickListener);
		
		editText = rootView.findViewById(R.id.text_lib_edittext);
		int type = editText.getInputType();
		editText.setInputType( type| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
				InputType.TYPE_TEXT_VARIATION_FILTER);
		
		Bundle bundle = getArguments();
		// textData is assigned only when arguments were supplied, and the listeners set up below
		// all read it.
		if (bundle != null) {
			TextData textData = (TextData) bundle
					.getSerializable("text_data");
			if (textData == null) {
				// With no text passed, this starts from a default TextData sized by the dimension
				// resource. It is centered horizontally for the placeholder's width and placed a
				// third of the way down. For example, on a 1080×1920 screen with a 300-pixel-wide
				// placeholder, x = 540 − 150 = 390 and y = 640.
				TextData defaultData = new TextData(activity.getResources().getDimension(R.dimen.myFontSize));
				float screenWidth = getResources().getDisplayMetrics().widthPixels;
				float screenHeight = getResources().getDisplayMetrics().heightPixels;
				Rect bounds = new Rect();
				defaultData.paint.getTextBounds("Preview Text", 0, "Preview Text".length(), bounds);
				defaultData.x = screenWidth / 2 - bounds.width()/2;
				defaultData.y = screenHeight / 3;
				editText.setText("");
				this.textData = new TextData();
				this.textData.copyFrom(defaultData);
			} else {
				// Works on a new TextData filled by copyFrom rather than on the passed object,
				// then loads the stored style into the field and sliders.
				this.textData = new TextData();
				this.textData.copyFrom(textData);
				// The placeholder is not put into the field, so the field stays empty.
				if (!this.textData.text.equals("Preview Text")) {
					editText.setText(this.textData.text, TextView.BufferType.EDITABLE);
				}
				setAlignment(TextGravityUtil.getAlignment(this.textData.paint));
				editText.setTextColor(this.textData.paint.getColor());
				// setFont is called again with the stored name, and the field's typeface changes
				// only if that font loads.
				if ( this.textData.getFontName() != null) {
					this.textData.setFont(this.textData.getFontName(), activity);
					Typeface typeface = FontLoader.load(activity, this.textData.getFontName());
					if (typeface != null) {
						editText.setTypeface(typeface);
					}
				}
				bgSeekBar.setProgress(this.textData.getBgAlpha());
				textSeekBar.setProgress(this.textData.paint.getAlpha());
				editText.setBackgroundColor(this.textData.getBgColor());
			}
		}
		
		colorContainer = rootView.findViewById(R.id.gridViewColorContainer);
		bgColorContainer = rootView.findViewById(R.id.gridViewBackgroundColorContainer);

		fontGrid = rootView.findViewById(R.id.gridview_font);
		fontAdapter = new FontAdapter(activity,
				R.layout.item_row_grid, FontList.fonts);
		fontGrid.setAdapter(fontAdapter);
		fontGrid.setOnItemClickListener(new FontItemClickListener());
		final RelativeLayout textContainer = rootView.findViewById(R.id.text_lib_container);
		final RelativeLayout mainLayout = rootView.findViewById(R.id.text_lib_main_layout);
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// A visible frame shorter than the layout by more than 150 pixels is taken as
					// the soft keyboard being open. The panel container is then resized to that
					// gap, so the font and color grids fill the space the keyboard used. For
					// example, a layout 1800 high with a visible frame 1000 high gives 800. The
					// equality check skips requestLayout when the height is unchanged, since each
					// layout pass fires this listener again.
					int height = mainLayout.getHeight();
					Rect visibleFrame = new Rect();
					mainLayout.getWindowVisibleDisplayFrame(visibleFrame);
					int heightDiff = height
						- (visibleFrame.bottom
						- visibleFrame.top);
					if (heightDiff > 150) {
						if (textContainer.getLayoutParams().height != heightDiff) {
							textContainer.getLayoutParams().height = heightDiff;
							textContainer.requestLayout();
						}
					}
				}
			});
		// The watcher is attached only after the field was filled above, so those setText calls
		// leave textData.text as copied.
		editText.requestFocus();
		editText.addTextChangedListener(new TextChangeWatcher());
		
		editText.setFocusableInTouchMode(true);
		editText.setOnTouchListener(new EditTextTouchListener());
		
		((InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		
		//create colorGridAdapter
		bgColorGrid = rootView.findViewById(R.id.gridViewBackgroundColor);
		// Two separate palettes: the background one starts with TextData.DEFAULT_BG_COLOR and the
		// text one with white, each shown in position 0 as the "none" cell.
		ColorGridAdapter bgColorAdapter = new ColorGridAdapter(activity, TextData.DEFAULT_BG_COLOR);
		bgColorGrid.setAdapter(bgColorAdapter);
		bgColorGrid.setOnItemClickListener(new BackgroundColorItemClickListener());
		
		//create colorGridAdapter
		colorGrid = rootView.findViewById(R.id.gridViewColor);
		ColorGridAdapter colorGridAdapter = new ColorGridAdapter(activity, Color.WHITE);
		colorGrid.setAdapter(colorGridAdapter);
		colorGrid.setOnItemClickListener(new ColorItemClickListener());
		return rootView;
	}

	class FontItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Indexes FontList.fonts directly, which lines up with the grid only while every font
			// has loaded.
			Typeface typeface = FontLoader.load(activity, FontList.fonts[position]);
			if (typeface != null)
				editText.setTypeface(typeface);
			textData.setFont(FontList.fonts[position], activity);
		}
	}
	
	class ColorItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid item is the color stored by ColorGridAdapter, so position 0 yields white;
			// the value passes through textData.getColorFor before it reaches the field.
			Integer color = (Integer) colorGrid.getItemAtPosition(position);
			editText.setTextColor(textData.getColorFor(color));
		}
	}
	
	class BackgroundColorItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the chosen color in textData, then reads it back with getBgColor, so the
			// field shows whatever textData makes of it.
			Integer color = (Integer) bgColorGrid.getItemAtPosition(position);
			textData.setBgColor(color);
			editText.setBackgroundColor(textData.getBgColor());
		}
	}
	
	class ToolbarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Buttons are matched by view id. The keyboard button toggles the soft input, while
			// the three panel buttons hide it first so the chosen panel takes its place.
			if (id == keyboardButton.getId()) {
				showPanel(MODE_KEYBOARD);
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								InputMethodManager.SHOW_FORCED,
								InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else if (id == fontButton.getId()) {
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								editText.getWindowToken(), 0);
				showPanel(MODE_FONT);
			} else if (id == colorButton.getId()) {
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								editText.getWindowToken(), 0);
				showPanel(MODE_COLOR);
			} else if (id == bgColorButton.getId()) {
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								editText.getWindowToken(), 0);
				showPanel(MODE_BG_COLOR);
			} else if (id == alignButton.getId()) {
				// The counter steps once per tap and wraps through setAlignment: 2 → 3 → 3 % 3 =
				// 0, back to left.
				alignment ++;
				setAlignment(alignment % 3);
			} else if (id == okButton.getId()) {
				String text = textData.text;
				// An empty field, or text equal to the placeholder in any letter case, is rejected
				// with a centered toast, and the listener is not called.
				if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0){
					if (activity == null)
						activity = getActivity();
					Toast toast = Toast.makeText(activity,
							getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
					return;
				}
				if (text.length() == 0){
					textData.text = "Preview Text";
				} else {
					textData.text = text;
				}
				// The same TextData instance is handed over and the fragment stays open; only the
				// keyboard is hidden.
				if (textEditListener != null)
					textEditListener.onTextEdited(textData);
				((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
			}
		}
	}
	
	class EditTextTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Tapping the field brings back keyboard mode; returning false lets the field still
			// handle the touch, for example to place the cursor.
			if (MotionEvent.ACTION_UP == event.getAction())
				showPanel(MODE_KEYBOARD);
			return false;
		}
	}
	
	class TextChangeWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty field stores the placeholder, so no edit leaves textData.text empty.
			String text = s.toString().compareToIgnoreCase("") != 0 ? 
					s.toString() : "Preview Text";
			textData.text = text;
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
		}
	}
	
	class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int id = seekBar.getId();
			// The sliders are told apart by id, and the 0–255 guard matches the alpha range. Each
			// change is written to textData and then read back for the field, so the paint's color
			// carries the new alpha.
			if (id == R.id.seekbar_text_color_opacity) {
				if(progress>= 0 && progress <=255){
					textData.paint.setAlpha(progress);
	                editText.setTextColor(textData.paint.getColor());
				}
			} else if (id == R.id.seekbar_text_background_color_opacity) {
				if(progress>= 0 && progress <=255){
					textData.setBgAlpha(progress);
	                editText.setBackgroundColor(textData.getBgColor());
				}
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onStopTrackingTouch(SeekBar seekBar) { }
	}
	
	/**
	 * Any value other than 1 or 2 falls back to left; the field's gravity, the paint alignment and
	 * the icon are set together.
	 */
	void setAlignment(int alignment) {
		this.alignment = alignment;
		int gravity = Gravity.LEFT;
		Paint.Align align = Paint.Align.LEFT;
		int iconRes = R.drawable.ic_text_lib_align_left;
		if (alignment == 1) {
			gravity = Gravity.CENTER;
			align = Paint.Align.CENTER;
			iconRes = R.drawable.ic_text_lib_align_center;
		}
		if (alignment == 2) {
			gravity = Gravity.RIGHT;
			align = Paint.Align.RIGHT;
			iconRes = R.drawable.ic_text_lib_align_right;
		}
		editText.setGravity(gravity);
		textData.paint.setTextAlign(align);
		alignButton.setImageResource(iconRes);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void setOnTextEditListener(OnTextEditListener textEditListener) {
		this.textEditListener = textEditListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Forces the keyboard open once the fragment is attached; activity was set in
		// onCreateView, which runs before this callback.
		if (isAdded()) {
			((InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			((InputMethodManager) this.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	void updateToolbarSelection(int mode) {
		// Resets all four buttons to their selector background, then marks the one at index mode;
		// mode must be 0 to 3.
		if (toolbarButtons != null) {
			for (View view : toolbarButtons)
				view.setBackgroundResource(R.drawable.text_lib_toolbar_button_selector);
			toolbarButtons[mode].setBackgroundResource(R.color.text_lib_toolbar_button_bg_pressed);
		}
	}
	
	void showPanel(int mode) {
		// Exactly one of the three panels is shown, or none in keyboard mode; an unknown mode
		// returns before the toolbar is touched.
		if (mode == MODE_KEYBOARD) {
			fontGrid.setVisibility(View.GONE);
			colorContainer.setVisibility(View.GONE);
			bgColorContainer.setVisibility(View.GONE);
		} else if (mode == MODE_FONT) {
			fontGrid.setVisibility(View.VISIBLE);
			colorContainer.setVisibility(View.GONE);
			bgColorContainer.setVisibility(View.GONE);
		} else if (mode == MODE_COLOR) {
			fontGrid.setVisibility(View.GONE);
			colorContainer.setVisibility(View.VISIBLE);
			bgColorContainer.setVisibility(View.GONE);
		} else if (mode == MODE_BG_COLOR) {
			fontGrid.setVisibility(View.GONE);
			colorContainer.setVisibility(View.GONE);
			bgColorContainer.setVisibility(View.VISIBLE);
		} else {
			return;
		}
		updateToolbarSelection(mode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
