/*
 * Draws one sticker bitmap and lets the user move, scale, rotate, select and delete it. Placement
 * lives in the StickerData matrix: onSizeChanged first sets it to the view centre, and every move
 * rebuilds it from savedMatrix plus the gesture since the finger went down, so errors don't pile
 * up. hitTest, the frame and the delete handle all map the same offset rectangle through that
 * matrix. Selection changes only through setViewSelected, which notifies the listener; a tap also
 * clears the selection on sibling DecorateViews.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.canvas.DecorateData;
import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.canvas.Transform;
import com.nature.photo.editor.effects.R;

/**
 * A sticker on the photo. It fills its container and draws its bitmap through the data's matrix,
 * first centred in the view. One finger moves it, two scale and rotate it about their midpoint, a
 * tap selects it and a touch outside deselects it; while selected it shows a frame and a delete
 * handle on its top-left corner.
 */
public class StickerView extends DecorateView {

    public interface StickerListener {
        void onStickerSelected(StickerView stickerView);

        void onStickerDeselected(StickerView stickerView);
    }

    /**
     * NONE ignores moves, DRAG follows one finger, and ZOOM scales and rotates with two.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    public Bitmap stickerBitmap;
    public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Kept as first decoded. stickerBitmap is public and may later point to a different bitmap.
     */
    private final Bitmap savedStickerBitmap;
    private final StickerData data;
    private final StickerListener listener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int deleteColor;
    private final float handleRadius;
    private final int touchSlop;
    /**
     * Makes the centring in onSizeChanged happen once, so a later resize keeps the user's
     * placement.
     */
    private boolean placed = false;
    private boolean viewSelected = false;

    private int mode = NONE;
    /**
     * True from a down inside the sticker until the finger passes touchSlop or a second finger
     * lands. Only a touch still marked as a tap selects on ACTION_UP.
     */
    private boolean tap;
    private final Matrix savedMatrix = new Matrix();
    private float startX, startY, startDistance, startAngle;
    private final PointF startMid = new PointF();
    private final PointF mid = new PointF();

    public StickerView(Context context, int resId, StickerListener listener) {
        super(context);
        this.listener = listener;
        savedStickerBitmap = BitmapFactory.decodeResource(getResources(), resId);
        stickerBitmap = savedStickerBitmap;
        // Negative half sizes put the bitmap's centre on the matrix origin. A 200x100 bitmap is
        // drawn from (-100, -50), so any translate in the matrix is where its middle goes.
        data = new StickerData(-stickerBitmap.getWidth() / 2f, -stickerBitmap.getHeight() / 2f);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(ContextCompat.getColor(context, R.color.sticker_frame));
        deleteColor = ContextCompat.getColor(context, R.color.sticker_delete);
        deletePaint.setStrokeWidth(2 * density);
    }

    public StickerData getStickerData() {
        return data;
    }

    @Override
    public DecorateData getData() {
        return data;
    }

    /** The bitmap as first loaded, before any erasing. */
    public Bitmap getSavedStickerBitmap() {
        return savedStickerBitmap;
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    /** Changes the selection and tells the listener when it changed. */
    public void setViewSelected(boolean selected) {
        // A call with the current value neither redraws nor notifies, so the listener hears each
        // change once.
        if (viewSelected == selected) return;
        viewSelected = selected;
        invalidate();
        if (listener == null) return;
        if (selected) listener.onStickerSelected(this);
        else listener.onStickerDeselected(this);
    }

    @Override
    public void setDecorateViewSelected(boolean selected) {
        setViewSelected(selected);
    }

    @Override
    public void setMatrix(Transform matrix) {
        data.getMatrix().set(matrix);
        invalidate();
    }

    @Override
    public void onRemoved() {
        setViewSelected(false);
    }

    @Override
    public boolean hitTest(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, and then nothing hits.
        if (!data.getMatrix().invert(inverse)) return false;
        float[] p = {x, y};
        // In bitmap space the sticker is just the axis-aligned rectangle from the offsets, so the
        // test stays exact under rotation and scale.
        inverse.mapPoints(p);
        return p[0] >= data.offsetX && p[0] <= data.offsetX + stickerBitmap.getWidth()
                && p[1] >= data.offsetY && p[1] <= data.offsetY + stickerBitmap.getHeight();
    }

    /** The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float l = data.offsetX, t = data.offsetY;
        float r = l + stickerBitmap.getWidth(), b = t + stickerBitmap.getHeight();
        float[] pts = {l, t, r, t, r, b, l, b};
        data.getMatrix().mapPoints(pts);
        return pts;
    }

    private boolean onDeleteHandle(float x, float y) {
        float[] pts = corners();
        // The zone is 1.5 handle radii around the top-left corner, wider than the drawn circle. At
        // density 2, handleRadius is 24 px and a touch counts within 36 px.
        return Math.hypot(x - pts[0], y - pts[1]) <= handleRadius * 1.5f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            // Because of the negative offsets, translating by half the view size puts the
            // sticker's middle at the view's middle.
            data.getMatrix().setTranslate(w / 2f, h / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so a missing or recycled bitmap draws nothing.
        if (stickerBitmap == null || stickerBitmap.isRecycled()) return;
        canvas.save();
        canvas.concat(data.getMatrix());
        canvas.drawBitmap(stickerBitmap, data.offsetX, data.offsetY, stickerPaint);
        canvas.restore();
        if (!viewSelected) return;
        // The frame and handle are drawn in view space from the mapped corners, so their widths
        // and sizes stay fixed however far the sticker is scaled.
        float[] p = corners();
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        for (int i = 2; i < 8; i += 2) frame.lineTo(p[i], p[i + 1]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        // One paint serves first the filled circle and then the white cross, so its colour is set
        // again on each draw.
        deletePaint.setColor(deleteColor);
        canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
        deletePaint.setColor(Color.WHITE);
        float d = handleRadius / 2;
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, deletePaint);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, deletePaint);
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // This is the angle in degrees from the first pointer to the second. Its change since the
        // second finger landed becomes the rotation.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private static void midpoint(PointF point, MotionEvent e) {
        point.set((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        Matrix matrix = data.getMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                tap = false;
                // The handle sits on the corner and is half outside the bitmap, so it is checked
                // before hitTest. It only responds while the sticker is selected.
                if (viewSelected && onDeleteHandle(x, y)) {
                    showDeleteConfirm(getContext(), this);
                    return true;
                }
                if (!hitTest(x, y)) {
                    // Left for the views below; a touch outside ends the selection.
                    setViewSelected(false);
                    return false;
                }
                mode = DRAG;
                tap = true;
                startX = x;
                startY = y;
                // Drag and zoom both start from this snapshot and apply only the total change
                // since then.
                savedMatrix.set(matrix);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom. A third pointer leaves the running gesture
                // unchanged.
                if (event.getPointerCount() == 2) {
                    mode = ZOOM;
                    tap = false;
                    startDistance = spacing(event);
                    startAngle = angle(event);
                    midpoint(startMid, event);
                    savedMatrix.set(matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves within touchSlop keep the touch a tap and leave the sticker still.
                    // After that, the full offset from the down point applies, including the slop
                    // distance.
                    if (tap && Math.hypot(x - startX, y - startY) <= touchSlop) break;
                    tap = false;
                    matrix.set(savedMatrix);
                    matrix.postTranslate(x - startX, y - startY);
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    // startDistance is checked to be above zero, which avoids dividing by zero
                    // when both fingers land on one point. For example, a spread from 100 px to
                    // 150 px gives a scale of 1.5.
                    float scale = spacing(event) / startDistance;
                    midpoint(mid, event);
                    matrix.set(savedMatrix);
                    // The matrix scales and rotates about the starting midpoint, then translates
                    // by how far the midpoint moved, so the spot between the fingers stays under
                    // them.
                    matrix.postScale(scale, scale, startMid.x, startMid.y);
                    matrix.postRotate(angle(event) - startAngle, startMid.x, startMid.y);
                    matrix.postTranslate(mid.x - startMid.x, mid.y - startMid.y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture. The finger left down moves nothing
                // until a new down.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // A drag past the slop or a zoom has cleared tap, so only a still touch selects.
                if (tap) {
                    // The tapped decoration is the only one selected.
                    ViewGroup parent = (ViewGroup) getParent();
                    for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
                        View child = parent.getChildAt(i);
                        if (child != this && child instanceof DecorateView) ((DecorateView) child).setDecorateViewSelected(false);
                    }
                    setViewSelected(true);
                }
                mode = NONE;
                // This is reported on every up that reaches here, whether the touch was a tap, a
                // drag or a zoom.
                if (touchUpListener != null) touchUpListener.onTouchUp(getData());
                break;
        }
        // Once the down is claimed, later pointer events are consumed even in NONE mode.
        return true;
    }
}
