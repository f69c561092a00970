package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import blur.lib.base.core.FastBitmap;
import blur.lib.base.core.Options;

import com.bramerel.collage.musically.grid.cut.CutEraserView;
import com.bramerel.collage.musically.grid.cut.CutHistoryListener;

/**
 * Shows a top picture over a bottom one through a mask that the brush edits. Blur mode: the top
 * is the blurred source and the bottom the sharp source, so erasing uncovers the sharp picture.
 * Erase mode: the top is the source and the bottom the overlay (or nothing), so erasing leaves
 * the overlay or transparency. Restoring paints the mask back. The picture is shown through a
 * matrix that the fit and the zoom tool set; strokes are kept in picture coordinates.
 */
public class BlurDrawView extends View implements CutHistoryListener {

    private static class Stroke {
        final Path path = new Path();
        float width;
        int hardness;
        boolean erase;
    }

    private final Bitmap source;
    private Bitmap top, bottom, blurred;
    private final Bitmap mask;
    private final Canvas maskCanvas;
    private Bitmap strokeStart;
    private final boolean blurMode;

    private final Matrix matrix = new Matrix();
    private final Matrix gestureStart = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private CutEraserView undoStateListener;

    private int strokeWidth = 50;
    private int hardness = 50;
    private boolean restore;
    private boolean drawEnabled = true;
    private int mode = 1;

    private float startX, startY, startDistance;

    public BlurDrawView(Context context, Bitmap source, boolean blur) {
        this(context, source, null, blur);
    }

    public BlurDrawView(Context context, Bitmap source, Bitmap overlay) {
        this(context, source, overlay, false);
    }

    private BlurDrawView(Context context, Bitmap source, Bitmap overlay, boolean blur) {
        super(context);
        this.source = source;
        blurMode = blur;
        mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        maskCanvas = new Canvas(mask);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (blur) {
            // The blur tab starts at 10.
            setBlurBitmap(10);
            bottom = source;
        } else {
            top = source;
            bottom = overlay;
        }
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    /**
     * Hardness 0-100 of the brush edge.
     */
    public void setHardness(int hardness) {
        this.hardness = hardness;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    /**
     * Blur amount 0-100; 100 blurs with a radius of a fifth of the picture's longest side.
     */
    public void setBlurBitmap(int amount) {
        if (!blurMode) return;
        int radius = Math.max(0, amount) * Math.max(source.getWidth(), source.getHeight()) / 500;
        Bitmap old = blurred;
        Options options = new Options();
        options.width = source.getWidth();
        options.height = source.getHeight();
        options.radius = radius;
        blurred = FastBitmap.blur(getContext(), source, options);
        top = blurred;
        if (old != null) old.recycle();
        invalidate();
    }

    /**
     * False turns the brush off: one finger moves the picture, two fingers pinch it.
     */
    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
        if (enabled) notifyHistory();
    }

    public int getMode() {
        return mode;
    }

    /**
     * The toggle's state, 1 or 2. The brush does what setRestore says in either mode; the panel
     * swaps which button sets it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setScale(float scale) {
        matrix.setScale(scale, scale);
        invalidate();
    }

    public void setTranslate(float dx) {
        matrix.postTranslate(dx, 0);
        invalidate();
    }

    public void setCanvasMatrix(float dy) {
        matrix.setTranslate(0, dy);
        invalidate();
    }

    public CutHistoryListener getOnUndoClick() {
        return this;
    }

    public void setOnUndoStateListener(CutEraserView listener) {
        undoStateListener = listener;
        notifyHistory();
    }

    /**
     * The edited picture at the source's size.
     */
    public Bitmap getOriginalBitmap() {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        compose(new Canvas(result));
        return result;
    }

    /**
     * Opaque where the top picture shows, transparent where it was erased.
     */
    public Bitmap getMaskBitmap() {
        return mask;
    }

    public void release() {
        mask.recycle();
        if (blurred != null) blurred.recycle();
        if (strokeStart != null) strokeStart.recycle();
    }

    @Override
    public void undo() {
        if (strokes.isEmpty()) return;
        undone.add(strokes.remove(strokes.size() - 1));
        mask.eraseColor(Color.BLACK);
        for (Stroke stroke : strokes) drawStroke(stroke);
        notifyHistory();
        invalidate();
    }

    @Override
    public void redo() {
        if (undone.isEmpty()) return;
        Stroke stroke = undone.remove(undone.size() - 1);
        strokes.add(stroke);
        drawStroke(stroke);
        notifyHistory();
        invalidate();
    }

    private void notifyHistory() {
        if (undoStateListener == null) return;
        undoStateListener.setUndoEnabled(!strokes.isEmpty());
        undoStateListener.setRedoEnabled(!undone.isEmpty());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask.isRecycled()) return;
        canvas.save();
        canvas.concat(matrix);
        compose(canvas);
        canvas.restore();
    }

    private void compose(Canvas canvas) {
        if (bottom != null) canvas.drawBitmap(bottom, 0, 0, bitmapPaint);
        int layer = canvas.saveLayer(0, 0, source.getWidth(), source.getHeight(), null);
        canvas.drawBitmap(top, 0, 0, bitmapPaint);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawEnabled) {
            brush(event);
        } else {
            moveOrPinch(event);
        }
        invalidate();
        return true;
    }

    private void brush(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                // The brush size is in screen pixels, so it is divided by the zoom.
                current.width = strokeWidth / matrix.mapRadius(1f);
                current.hardness = hardness;
                current.erase = !restore;
                current.path.moveTo(point[0], point[1]);
                current.path.lineTo(point[0], point[1]);
                if (strokeStart != null) strokeStart.recycle();
                strokeStart = mask.copy(Bitmap.Config.ARGB_8888, false);
                drawStroke(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) break;
                current.path.lineTo(point[0], point[1]);
                // Redrawn whole from the mask before the stroke, so soft edges don't pile up.
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                maskCanvas.drawBitmap(strokeStart, 0, 0, null);
                drawStroke(current);
                break;
            case MotionEvent.ACTION_UP:
                if (current == null) break;
                strokes.add(current);
                undone.clear();
                current = null;
                notifyHistory();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (current == null) break;
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                maskCanvas.drawBitmap(strokeStart, 0, 0, null);
                current = null;
                break;
        }
    }

    private void drawStroke(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.width);
        float edge = stroke.width * (100 - stroke.hardness) * 1.8f / 200;
        if (stroke.hardness > 0 && stroke.hardness < 100 && edge > 0) {
            paint.setMaskFilter(new BlurMaskFilter(edge, BlurMaskFilter.Blur.NORMAL));
        }
        if (stroke.erase) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskCanvas.drawPath(stroke.path, paint);
    }

    private void moveOrPinch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Each change of fingers starts the gesture again from the current matrix.
                int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                gestureStart.set(matrix);
                startX = centre(event, 0, skip);
                startY = centre(event, 1, skip);
                startDistance = event.getPointerCount() - (skip < 0 ? 0 : 1) > 1 ? spread(event) : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(gestureStart);
                if (startDistance > 0 && event.getPointerCount() > 1) {
                    float scale = spread(event) / startDistance;
                    matrix.postScale(scale, scale, startX, startY);
                }
                matrix.postTranslate(centre(event, 0, -1) - startX, centre(event, 1, -1) - startY);
                break;
        }
    }

    /**
     * Mean x (axis 0) or y (axis 1) of the first two fingers, leaving out the one at skip.
     */
    private static float centre(MotionEvent event, int axis, int skip) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i == skip) continue;
            sum += axis == 0 ? event.getX(i) : event.getY(i);
            count++;
        }
        return sum / count;
    }

    private static float spread(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
