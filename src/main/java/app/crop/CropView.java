package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.nature.photo.editor.effects.R;

/**
 * Shows a bitmap fitted into the given size and a crop rectangle over it. The rectangle is kept in
 * the bitmap's own pixels; touches are scaled from view to bitmap pixels. Mode 0 is free, modes
 * 1..10 keep the width:height ratio of RATIOS.
 */
public class CropView extends View {

    static final float[] RATIOS = {0, 1f, 2f / 3, 3f / 2, 3f / 4, 4f / 3, 4f / 5, 5f / 4, 9f / 16, 16f / 9, 2f};

    Bitmap bitmap;
    int maxWidth, maxHeight;
    float scale;
    float ratio;
    final RectF rect = new RectF();
    // Touch state: the rectangle and point at ACTION_DOWN and the grabbed edges.
    final RectF downRect = new RectF();
    float downX, downY;
    boolean grabLeft, grabTop, grabRight, grabBottom, moving;
    final float handle;
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    final int shadeColor, lineColor;

    /**
     * Shows bitmap fitted into screenWidth x screenHeight (or less when the parent offers less).
     * The fragment passes no imagePath and a sampleSize of 1; neither is used.
     */
    public CropView(Context context, String imagePath, int screenWidth, int screenHeight, Bitmap bitmap, int sampleSize) {
        super(context);
        this.bitmap = bitmap;
        maxWidth = screenWidth;
        maxHeight = screenHeight;
        scale = Math.min((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
        handle = 24 * context.getResources().getDisplayMetrics().density;
        shadeColor = ContextCompat.getColor(context, R.color.black_50);
        lineColor = ContextCompat.getColor(context, R.color.white);
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = maxWidth, h = maxHeight;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            w = Math.min(w, MeasureSpec.getSize(widthMeasureSpec));
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        setMeasuredDimension(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /** Sets the mode and makes the rectangle the largest one of its ratio, centred in the bitmap. */
    public void setMode(int mode) {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        ratio = RATIOS[mode];
        float w = bw, h = bh;
        if (ratio > 0) {
            w = Math.min(bw, bh * ratio);
            h = w / ratio;
        }
        rect.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    public int getLeftPos() {
        return Math.round(rect.left);
    }

    public int getTopPos() {
        return Math.round(rect.top);
    }

    public int getRightPos() {
        return Math.round(rect.right);
    }

    public int getBottomPos() {
        return Math.round(rect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
        float l = rect.left * scale, t = rect.top * scale, r = rect.right * scale, b = rect.bottom * scale;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadeColor);
        canvas.drawRect(0, 0, w, t, paint);
        canvas.drawRect(0, b, w, h, paint);
        canvas.drawRect(0, t, l, b, paint);
        canvas.drawRect(r, t, w, b, paint);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handle / 12);
        canvas.drawRect(l, t, r, b, paint);
        paint.setStyle(Paint.Style.FILL);
        float s = handle / 4;
        for (float x : new float[]{l, r})
            for (float y : new float[]{t, b})
                canvas.drawRect(x - s, y - s, x + s, y + s, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() / scale, y = event.getY() / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float near = handle / scale;
                downRect.set(rect);
                downX = x;
                downY = y;
                boolean withinHeight = y > rect.top - near && y < rect.bottom + near;
                boolean withinWidth = x > rect.left - near && x < rect.right + near;
                grabLeft = withinHeight && Math.abs(x - rect.left) < near && Math.abs(x - rect.left) <= Math.abs(x - rect.right);
                grabRight = withinHeight && !grabLeft && Math.abs(x - rect.right) < near;
                grabTop = withinWidth && Math.abs(y - rect.top) < near && Math.abs(y - rect.top) <= Math.abs(y - rect.bottom);
                grabBottom = withinWidth && !grabTop && Math.abs(y - rect.bottom) < near;
                moving = !(grabLeft || grabRight || grabTop || grabBottom) && rect.contains(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving)
                    move(x - downX, y - downY);
                else
                    resize(x - downX, y - downY);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Moves the rectangle from where it was at ACTION_DOWN, stopping at the bitmap's edges. */
    void move(float dx, float dy) {
        dx = Math.max(-downRect.left, Math.min(bitmap.getWidth() - downRect.right, dx));
        dy = Math.max(-downRect.top, Math.min(bitmap.getHeight() - downRect.bottom, dy));
        rect.set(downRect);
        rect.offset(dx, dy);
    }

    /**
     * Moves the grabbed edges by dx, dy while the opposite edges stay put, keeping the rectangle in
     * the bitmap, at least two handles wide and high, and of the mode's ratio. An edge without its
     * neighbour grabbed resizes the other side around its centre.
     */
    void resize(float dx, float dy) {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        boolean horizontal = grabLeft || grabRight, vertical = grabTop || grabBottom;
        if (!horizontal && !vertical)
            return;
        float w = downRect.width() + (grabLeft ? -dx : grabRight ? dx : 0);
        float h = downRect.height() + (grabTop ? -dy : grabBottom ? dy : 0);
        float maxW = grabLeft ? downRect.right : grabRight ? bw - downRect.left : bw;
        float maxH = grabTop ? downRect.bottom : grabBottom ? bh - downRect.top : bh;
        float min = 2 * handle / scale;
        if (ratio > 0) {
            if (!horizontal)
                w = h * ratio;
            else if (vertical)
                w = Math.max(w, h * ratio);
            w = Math.min(Math.max(w, Math.max(min, min * ratio)), Math.min(maxW, maxH * ratio));
            h = w / ratio;
        } else {
            w = Math.min(Math.max(w, Math.min(min, bw)), maxW);
            h = Math.min(Math.max(h, Math.min(min, bh)), maxH);
        }
        float left = grabLeft ? downRect.right - w : grabRight ? downRect.left : clamp(downRect.centerX() - w / 2, bw - w);
        float top = grabTop ? downRect.bottom - h : grabBottom ? downRect.top : clamp(downRect.centerY() - h / 2, bh - h);
        rect.set(left, top, left + w, top + h);
    }

    static float clamp(float value, float max) {
        return Math.max(0, Math.min(max, value));
    }
}
