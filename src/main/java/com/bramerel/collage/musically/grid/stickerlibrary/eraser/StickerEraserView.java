/*
 * Erases a sticker's bitmap along finger strokes, with undo and redo. originalBitmap is never
 * drawn on. committedBitmap holds the finished strokes. sourceBitmap is what is shown: render
 * rebuilds it as the committed strokes plus the one in progress. Touches are mapped into bitmap
 * pixels through the inverse of drawMatrix, and brush width and blur are divided by the sticker's
 * scale, so the brush matches its on-screen size. Undo replays the remaining strokes over the
 * original, redo adds one stroke, and a new stroke clears the redo list.
 */
package com.bramerel.collage.musically.grid.stickerlibrary.eraser;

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

import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a sticker where it stands and erases it along the finger with a round brush whose edge is
 * softened by the blur radius. Strokes are kept in the bitmap's coordinates, so undo and redo
 * replay them over the bitmap as it was when erasing began.
 */
public class StickerEraserView extends View {

    public interface EraserListener {
        void onUndoAvailable();

        void onUndoEmpty();

        void onRedoAvailable();

        void onRedoEmpty();
    }

    /**
     * Path, width and blur are all in bitmap pixels, so replaying a stroke does not depend on
     * where the sticker stands.
     */
    static class Stroke {
        final Path path = new Path();
        final float width;
        final float blur;

        Stroke(float width, float blur) {
            this.width = width;
            this.blur = blur;
        }
    }

    private final StickerView stickerView;
    private final Bitmap originalBitmap;
    /**
     * Holds the original with every stroke in strokes erased. Undo rebuilds it from scratch.
     */
    private final Bitmap committedBitmap;
    private final Canvas committedCanvas;
    /**
     * onDraw shows this bitmap and getSourceBitmap returns it. render overwrites it in place on
     * each touch.
     */
    private final Bitmap sourceBitmap;
    private final Canvas sourceCanvas;
    /**
     * Read once, so the sticker's alpha is fixed for this erasing session.
     */
    private final int bitmapAlpha;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    /**
     * Measured in view pixels. It is converted to bitmap pixels when a stroke starts.
     */
    private float strokeWidth = 40;
    private float blurRadius = 0;
    private float touchX, touchY;
    private EraserListener listener;

    public StickerEraserView(Context context, StickerView stickerView) {
        super(context);
        this.stickerView = stickerView;
        // This is the sticker's current bitmap, not getSavedStickerBitmap, so undo goes back no
        // further than this.
        originalBitmap = stickerView.stickerBitmap;
        bitmapAlpha = stickerView.getBitmapAlpha();
        bitmapPaint.setAlpha(bitmapAlpha);
        // Both are mutable ARGB_8888 copies, so erasing never writes to the sticker's own bitmap.
        committedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        committedCanvas = new Canvas(committedBitmap);
        sourceBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        sourceCanvas = new Canvas(sourceBitmap);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.WHITE);
        updateMatrix();
    }

    public void setUndoRedoStateChangeListener(EraserListener listener) {
        this.listener = listener;
    }

    /** The sticker's bitmap with the strokes erased. */
    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** The sticker's alpha when erasing began. */
    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Takes effect from the next stroke. Finished strokes keep their own width.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        undone.add(strokes.remove(strokes.size() - 1));
        // Clearing first makes the copy exact. Drawing the original over half-erased pixels would
        // otherwise blend with them.
        committedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        committedCanvas.drawBitmap(originalBitmap, 0, 0, null);
        for (Stroke stroke : strokes) drawStroke(committedCanvas, stroke);
        render();
        notifyHistory();
    }

    public void redo() {
        if (undone.isEmpty()) return;
        Stroke stroke = undone.remove(undone.size() - 1);
        strokes.add(stroke);
        // The committed bitmap already matches the earlier strokes, so redo only draws this one on
        // top.
        drawStroke(committedCanvas, stroke);
        render();
        notifyHistory();
    }

    /**
     * Both states are reported after every change, even when one is unchanged, so the listener may
     * get the same call twice in a row.
     */
    private void notifyHistory() {
        if (listener == null) return;
        if (strokes.isEmpty()) listener.onUndoEmpty();
        else listener.onUndoAvailable();
        if (undone.isEmpty()) listener.onRedoEmpty();
        else listener.onRedoAvailable();
    }

    private static void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        paint.setColor(Color.BLACK);
        // DST_OUT removes destination alpha wherever the opaque brush falls, and the colour is
        // ignored. Blurred edges therefore erase only partly.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // A blur of 0 sets no filter, so the stroke's edge stays hard.
        if (stroke.blur > 0) paint.setMaskFilter(new BlurMaskFilter(stroke.blur, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(stroke.path, paint);
    }

    /** The committed strokes plus the one under the finger. */
    private void render() {
        sourceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        sourceCanvas.drawBitmap(committedBitmap, 0, 0, null);
        if (current != null) drawStroke(sourceCanvas, current);
        invalidate();
    }

    /** Maps the bitmap onto this view where the sticker stands in its own view. */
    private void updateMatrix() {
        StickerData data = stickerView.getStickerData();
        drawMatrix.set(data.getMatrix());
        // This maps bitmap pixel (0,0) to where the sticker draws its top-left corner.
        drawMatrix.preTranslate(data.offsetX, data.offsetY);
        // Until both views are attached, no screen offset is added. onLayout calls this again once
        // positions exist.
        if (isAttachedToWindow() && stickerView.isAttachedToWindow()) {
            int[] sticker = new int[2], own = new int[2];
            stickerView.getLocationOnScreen(sticker);
            getLocationOnScreen(own);
            drawMatrix.postTranslate(sticker[0] - own[0], sticker[1] - own[1]);
        }
        // The inverse turns touch points into bitmap pixels, and it changes whenever the layout
        // does.
        drawMatrix.invert(inverse);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(drawMatrix);
        canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
        canvas.restore();
        // The brush outline is drawn in view space only during a stroke, so its radius on screen
        // equals half of strokeWidth.
        if (current != null) canvas.drawCircle(touchX, touchY, strokeWidth / 2, brushPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        float[] p = {touchX, touchY};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This is the view-pixel length of one bitmap pixel. With the sticker shown at 2x,
                // a 40 px brush becomes 20 bitmap pixels, which again covers 40 px on screen.
                float scale = drawMatrix.mapRadius(1f);
                current = new Stroke(strokeWidth / scale, blurRadius / scale);
                current.path.moveTo(p[0], p[1]);
                // A tap erases a dot.
                current.path.lineTo(p[0] + 0.1f, p[1]);
                render();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return true;
                current.path.lineTo(p[0], p[1]);
                render();
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled stroke is kept just like a finished one.
            case MotionEvent.ACTION_CANCEL:
                if (current == null) return true;
                drawStroke(committedCanvas, current);
                strokes.add(current);
                // A new stroke drops the redo history, because those strokes no longer follow the
                // current one.
                undone.clear();
                current = null;
                render();
                notifyHistory();
                return true;
        }
        return true;
    }
}
