/*
 * Draws a text from its TextData through the data's matrix, so moving, scaling and rotating change
 * only that matrix and never the text's layout. onTouchEvent turns a one-finger drag into a
 * translation and a two-finger gesture into scale, rotation and translation about the fingers'
 * first midpoint. Each move is rebuilt from startMatrix, which is taken when the gesture begins.
 * hitTest and corners both use FontList.getBounds with the view's width, so the touch area, frame
 * and delete handle match what drawText paints. Selection is the view's selected state, and select
 * first clears it on the parent's other DecorateView children.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nature.photo.editor.effects.R;

/**
 * A text on the canvas, drawn with its TextData's matrix. One finger moves it, two fingers scale
 * and rotate it. A tap selects it; a tap on the selected text clicks the view (the editor opens
 * there), and its delete handle, the top-left corner, removes it after confirmation.
 */
public class TextDecorateView extends DecorateView {

	/**
	 * NONE ignores moves, DRAG translates with one finger, and ZOOM scales and rotates with two
	 * fingers.
	 */
	static final int NONE = 0, DRAG = 1, ZOOM = 2;

	TextData textData;
	Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float handleRadius;
	int touchSlop;

	int mode = NONE;
	/**
	 * wasSelected holds the selection from before the current touch, so only a tap on an already
	 * selected text clicks. moved suppresses that click once the finger passes the slop or a
	 * second finger lands.
	 */
	boolean wasSelected, moved;
	/**
	 * Each move resets the matrix to startMatrix and applies the whole change since the gesture
	 * began, so small steps do not add up rounding errors.
	 */
	Matrix startMatrix = new Matrix();
	float downX, downY, startDistance, startAngle, startMidX, startMidY;

	public TextDecorateView(Context context, TextData textData) {
		super(context);
		this.textData = textData;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(getResources().getDimension(R.dimen.canvas_frame_width));
		handlePaint.setColor(ContextCompat.getColor(context, R.color.red_main));
		handlePaint.setStrokeWidth(framePaint.getStrokeWidth());
		handleRadius = getResources().getDimension(R.dimen.canvas_handle_radius);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TextData getTextData() {
		return textData;
	}

	@Override
	public DecorateData getData() {
		return textData;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void setMatrix(Transform matrix) {
		// The values are copied into the data's own matrix, so later changes to the passed
		// Transform do not move the text.
		textData.getMatrix().set(matrix);
		invalidate();
	}

	@Override
	public void setDecorateViewSelected(boolean selected) {
		setSelected(selected);
		invalidate();
	}

	@Override
	public void onRemoved() {
		setSelected(false);
	}

	@Override
	public boolean hitTest(float x, float y) {
		// The touch is mapped back through the inverse matrix, where the box is axis-aligned. For
		// example, with a translation of (50, 0), a touch at (60, 10) is tested as (10, 10).
		Matrix inverse = new Matrix();
		textData.getMatrix().invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		return FontList.getBounds(textData, getWidth()).contains(point[0], point[1]);
	}

	/** The text box's corners on the view: top-left, top-right, bottom-right, bottom-left. */
	float[] corners() {
		RectF box = FontList.getBounds(textData, getWidth());
		float[] corners = { box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom };
		textData.getMatrix().mapPoints(corners);
		return corners;
	}

	boolean onDeleteHandle(float x, float y) {
		float[] c = corners();
		// Only a selected text has a handle. The factor 1.5 makes the touch area larger than the
		// drawn circle.
		return isSelected() && Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn under its matrix, but the frame is drawn afterwards from mapped
		// corners. This keeps the stroke width and handle size from scaling with the text.
		canvas.save();
		canvas.concat(textData.getMatrix());
		FontList.drawText(canvas, textData, getWidth());
		canvas.restore();
		if (isSelected()) {
			float[] c = corners();
			Path frame = new Path();
			frame.moveTo(c[0], c[1]);
			for (int i = 2; i < 8; i += 2)
				frame.lineTo(c[i], c[i + 1]);
			frame.close();
			canvas.drawPath(frame, framePaint);
			canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
			// These lines draw an X across the handle circle at the top-left corner.
			float d = handleRadius / 2;
			canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, framePaint);
			canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, framePaint);
		}
	}

	static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	static float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}

	void select() {
		ViewGroup parent = (ViewGroup) getParent();
		// Clearing the siblings makes this text the only selected DecorateView in its parent.
		for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child != this && child instanceof DecorateView)
				((DecorateView) child).setDecorateViewSelected(false);
		}
		setDecorateViewSelected(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		Matrix matrix = textData.getMatrix();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The handle is checked before hitTest because its circle reaches outside the text
			// box.
			if (onDeleteHandle(x, y)) {
				mode = NONE;
				showDeleteConfirm(getContext(), this);
				return true;
			}
			if (!hitTest(x, y)) {
				// Not on this text: it loses the selection and the views below get the touch.
				if (isSelected())
					setDecorateViewSelected(false);
				return false;
			}
			// This must be read before select() changes the selection.
			wasSelected = isSelected();
			select();
			startMatrix.set(matrix);
			downX = x;
			downY = y;
			moved = false;
			mode = DRAG;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch. A third finger makes the count 3 and leaves
			// the running gesture alone.
			if (event.getPointerCount() == 2) {
				startMatrix.set(matrix);
				startDistance = distance(event);
				startAngle = angle(event);
				startMidX = (event.getX(0) + event.getX(1)) / 2;
				startMidY = (event.getY(0) + event.getY(1)) / 2;
				moved = true;
				mode = ZOOM;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				if (Math.hypot(x - downX, y - downY) > touchSlop)
					moved = true;
				if (moved) {
					matrix.set(startMatrix);
					matrix.postTranslate(x - downX, y - downY);
					invalidate();
				}
			} else if (mode == ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
				// For example, fingers that start 100 px apart and are now 150 px apart give a
				// scale of 1.5.
				float scale = distance(event) / startDistance;
				matrix.set(startMatrix);
				matrix.postScale(scale, scale, startMidX, startMidY);
				matrix.postRotate(angle(event) - startAngle, startMidX, startMidY);
				// After scaling and rotating about the start midpoint, the text follows the
				// midpoint's shift.
				matrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - startMidX,
						(event.getY(0) + event.getY(1)) / 2 - startMidY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// The gesture ends with the first lifted finger; a new one starts with the next touch.
			mode = NONE;
			return true;
		case MotionEvent.ACTION_UP:
			// A first tap only selects the text. A still tap on a text that was already selected
			// opens the editor through performClick.
			if (mode == DRAG && !moved && wasSelected)
				performClick();
			mode = NONE;
			if (touchUpListener != null)
				touchUpListener.onTouchUp(getData());
			return true;
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			return true;
		}
		return true;
	}
}
