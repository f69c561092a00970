/*
 * Edits a tilt-shift focus over a live preview while keeping two settings: original, set by
 * setTiltParameters, and parameters, the working copy that the mode buttons and TiltView's touch
 * gestures change. TiltView reads the fragment's fields directly. It draws the source bitmap
 * fitted into the preview, then passes the working copy to TiltShiftRenderer, which blends the
 * blur bitmap over it. Cancel only calls onCancel. Back first resets the working copy to original.
 * Every change ends in refresh, which does nothing until the view exists, so the setters may be
 * called before the fragment is shown.
 */
package lib.image.editor.common.tools.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nature.photo.editor.effects.R;

/**
 * Lets the user pick and place the tilt-shift focus over the source image, showing the result
 * live. Buttons choose none, band or circle; one finger moves the focus, two fingers size it and
 * turn the band. Edits stay on a copy until apply hands them to the listener.
 */
public class TiltShiftFragment
  extends Fragment
  implements View.OnClickListener
{
  /**
   * refresh selects the button whose index equals the mode's ordinal, so this order must stay
   * NONE, LINEAR, RADIAL to match the enum.
   */
  private static final int[] MODE_BUTTONS = { R.id.tilt_none, R.id.tilt_band, R.id.tilt_circle };
  /**
   * Pinching multiplies size by a ratio, so a size of 0 could never grow again; the lower bound
   * keeps it positive. The upper bound is the whole shorter image side.
   */
  private static final float MIN_SIZE = 0.02F;
  private static final float MAX_SIZE = 1.0F;

  public interface TiltShiftListener
  {
    void onCancel();

    void onApply(TiltParameters parameters);
  }

  public Bitmap sourceBitmap;
  public Bitmap blurBitmap;
  /**
   * Both fields hold instances of this fragment's own, never the caller's object, so outside
   * changes cannot alter the edit or the reset point.
   */
  TiltParameters original = new TiltParameters();
  TiltParameters parameters = new TiltParameters();
  TiltShiftListener listener;
  TiltView tiltView;

  /**
   * Either bitmap may be null: the preview then shows nothing, or only the sharp image.
   */
  public void setBitmaps(Bitmap source, Bitmap blur)
  {
    this.sourceBitmap = source;
    this.blurBitmap = blur;
    refresh();
  }

  public void setTiltParameters(TiltParameters parameters)
  {
    // A null argument starts from the defaults: no effect, centred, size 0.15, angle 0.
    this.original = parameters == null ? new TiltParameters() : new TiltParameters(parameters);
    // A second copy lets gestures change the working settings while original stays as the reset
    // point for back.
    this.parameters = new TiltParameters(this.original);
    refresh();
  }

  public void setTiltShiftListener(TiltShiftListener listener)
  {
    this.listener = listener;
  }

  /** Leaving by back discards the edits and ends as cancel does. */
  public void handleBackPress()
  {
    // This undoes every edit since the last setTiltParameters call, not just the last gesture.
    this.parameters = new TiltParameters(this.original);
    refresh();
    if (this.listener != null) {
      this.listener.onCancel();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.tilt_fragment, container, false);
    // TiltView is an inner class and reads sourceBitmap, blurBitmap and parameters at each draw,
    // so no state is handed to it.
    this.tiltView = new TiltView(getContext());
    ((ViewGroup)view.findViewById(R.id.tilt_preview)).addView(this.tiltView);
    // All five buttons share onClick, which tells them apart by id.
    for (int id : new int[] { R.id.tilt_none, R.id.tilt_band, R.id.tilt_circle, R.id.tilt_cancel, R.id.tilt_apply }) {
      view.findViewById(id).setOnClickListener(this);
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // getView still returns null inside onCreateView, so the first refresh that can mark a button
    // has to run here.
    refresh();
  }

  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.tilt_cancel)
    {
      if (this.listener != null) {
        this.listener.onCancel();
      }
    }
    else if (id == R.id.tilt_apply)
    {
      if (this.listener != null) {
        // The listener gets its own copy, so later gestures cannot change the settings it was
        // given.
        this.listener.onApply(new TiltParameters(this.parameters));
      }
    }
    else
    {
      // Any id other than band or circle, which here means tilt_none, selects NONE.
      this.parameters.mode = id == R.id.tilt_band ? TiltParameters.Mode.LINEAR : id == R.id.tilt_circle ? TiltParameters.Mode.RADIAL : TiltParameters.Mode.NONE;
      refresh();
    }
  }

  /** Marks the current mode's button and redraws the preview. */
  void refresh()
  {
    // getView is null before onCreateView and after the view is destroyed. Skipping then also
    // avoids using a null tiltView.
    View view = getView();
    if (view == null) {
      return;
    }
    for (int i = 0; i < MODE_BUTTONS.length; i++) {
      view.findViewById(MODE_BUTTONS[i]).setSelected(this.parameters.mode.ordinal() == i);
    }
    this.tiltView.invalidate();
  }

  /**
   * If min exceeds max, the result is always min.
   */
  static float clamp(float value, float min, float max)
  {
    return Math.max(min, Math.min(max, value));
  }

  class TiltView
    extends View
  {
    /**
     * This is where the image was last drawn in view pixels. onTouchEvent divides finger motion by
     * its size to get fractions. It stays empty until the first draw with a bitmap.
     */
    final Rect imageRect = new Rect();
    final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * These values come from the previous touch event. lastCount tells whether the current event
     * continues the same one- or two-finger gesture.
     */
    float lastX;
    float lastY;
    float lastDistance;
    float lastAngle;
    int lastCount;

    TiltView(Context context)
    {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
      // Without a source bitmap the view stays blank and imageRect stays as it was, possibly
      // empty.
      if (TiltShiftFragment.this.sourceBitmap == null) {
        return;
      }
      // The image is fitted into the view, centred, keeping its proportions.
      float scale = Math.min(getWidth() / (float)TiltShiftFragment.this.sourceBitmap.getWidth(), getHeight() / (float)TiltShiftFragment.this.sourceBitmap.getHeight());
      // Example: a 1000x500 view and a 400x400 bitmap give scale min(2.5, 1.25) = 1.25, so w = h =
      // 500 and imageRect is (250, 0, 750, 500).
      int w = Math.round(scale * TiltShiftFragment.this.sourceBitmap.getWidth());
      int h = Math.round(scale * TiltShiftFragment.this.sourceBitmap.getHeight());
      this.imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
      canvas.save();
      // TiltShiftRenderer works in 0..w by 0..h coordinates, so the origin is moved to the image's
      // top-left corner first.
      canvas.translate(this.imageRect.left, this.imageRect.top);
      canvas.drawBitmap(TiltShiftFragment.this.sourceBitmap, null, new Rect(0, 0, w, h), this.bitmapPaint);
      // The renderer returns at once for NONE mode or a null blur bitmap, leaving only the sharp
      // image.
      TiltShiftRenderer.draw(canvas, TiltShiftFragment.this.blurBitmap, w, h, TiltShiftFragment.this.parameters);
      canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
      // The masked action drops the pointer index, so the comparisons below also match a second
      // finger going up.
      int action = event.getActionMasked();
      // A finger going up restarts the gesture, so the next move does not jump.
      int count = (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_CANCEL) ? 0 : event.getPointerCount();
      // Gestures change the fragment's working copy in place. Nothing is copied per event.
      TiltParameters parameters = TiltShiftFragment.this.parameters;
      if (count >= 2)
      {
        // Only the first two pointers are used. A third finger changes neither distance nor angle.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float distance = (float)Math.hypot(dx, dy);
        float angle = (float)Math.toDegrees(Math.atan2(dy, dx));
        // The first two-finger event only records distance and angle. The distance check also
        // prevents division by zero when both fingers share a point.
        if ((this.lastCount >= 2) && (this.lastDistance > 0.0F))
        {
          // Example: size 0.15 with fingers spreading from 100 to 150 px gives 0.225, clamped to
          // [0.02, 1].
          parameters.size = clamp(parameters.size * distance / this.lastDistance, MIN_SIZE, MAX_SIZE);
          // The angle accumulates without wrapping. A jump of atan2 across ±180 adds 360, which
          // leaves the band's direction unchanged.
          parameters.angle += angle - this.lastAngle;
        }
        this.lastDistance = distance;
        this.lastAngle = angle;
      }
      else if (count == 1)
      {
        // A fresh one-finger gesture, or one before the first draw (empty imageRect, zero width),
        // only records the position.
        if ((this.lastCount == 1) && (!this.imageRect.isEmpty()))
        {
          // Example: with imageRect 500 px wide, a 50 px drag to the right adds 0.1 to centerX.
          // The centre stays within the image.
          parameters.centerX = clamp(parameters.centerX + (event.getX() - this.lastX) / this.imageRect.width(), 0.0F, 1.0F);
          parameters.centerY = clamp(parameters.centerY + (event.getY() - this.lastY) / this.imageRect.height(), 0.0F, 1.0F);
        }
        this.lastX = event.getX();
        this.lastY = event.getY();
      }
      // Any up or cancel stores 0, so the next event starts a new gesture instead of applying a
      // jump.
      this.lastCount = count;
      invalidate();
      // Returning true claims the whole gesture, so later move and up events keep arriving.
      return true;
    }
  }
}
