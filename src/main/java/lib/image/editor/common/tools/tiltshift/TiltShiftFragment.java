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
  private static final int[] MODE_BUTTONS = { R.id.tilt_none, R.id.tilt_band, R.id.tilt_circle };
  private static final float MIN_SIZE = 0.02F;
  private static final float MAX_SIZE = 1.0F;

  public interface TiltShiftListener
  {
    void onCancel();

    void onApply(TiltParameters paramTiltParameters);
  }

  public Bitmap sourceBitmap;
  public Bitmap blurBitmap;
  TiltParameters original = new TiltParameters();
  TiltParameters parameters = new TiltParameters();
  TiltShiftListener listener;
  TiltView tiltView;

  public void setBitmaps(Bitmap paramSource, Bitmap paramBlur)
  {
    this.sourceBitmap = paramSource;
    this.blurBitmap = paramBlur;
    refresh();
  }

  public void setTiltParameters(TiltParameters paramTiltParameters)
  {
    this.original = paramTiltParameters == null ? new TiltParameters() : new TiltParameters(paramTiltParameters);
    this.parameters = new TiltParameters(this.original);
    refresh();
  }

  public void setTiltShiftListener(TiltShiftListener paramTiltShiftListener)
  {
    this.listener = paramTiltShiftListener;
  }

  /** Leaving by back discards the edits and ends as cancel does. */
  public void handleBackPress()
  {
    this.parameters = new TiltParameters(this.original);
    refresh();
    if (this.listener != null) {
      this.listener.onCancel();
    }
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.tilt_fragment, paramViewGroup, false);
    this.tiltView = new TiltView(getContext());
    ((ViewGroup)localView.findViewById(R.id.tilt_preview)).addView(this.tiltView);
    for (int id : new int[] { R.id.tilt_none, R.id.tilt_band, R.id.tilt_circle, R.id.tilt_cancel, R.id.tilt_apply }) {
      localView.findViewById(id).setOnClickListener(this);
    }
    return localView;
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    refresh();
  }

  @Override
  public void onClick(View paramView)
  {
    int id = paramView.getId();
    if (id == R.id.tilt_cancel)
    {
      if (this.listener != null) {
        this.listener.onCancel();
      }
    }
    else if (id == R.id.tilt_apply)
    {
      if (this.listener != null) {
        this.listener.onApply(new TiltParameters(this.parameters));
      }
    }
    else
    {
      this.parameters.mode = id == R.id.tilt_band ? TiltParameters.Mode.LINEAR : id == R.id.tilt_circle ? TiltParameters.Mode.RADIAL : TiltParameters.Mode.NONE;
      refresh();
    }
  }

  /** Marks the current mode's button and redraws the preview. */
  void refresh()
  {
    View localView = getView();
    if (localView == null) {
      return;
    }
    for (int i = 0; i < MODE_BUTTONS.length; i++) {
      localView.findViewById(MODE_BUTTONS[i]).setSelected(this.parameters.mode.ordinal() == i);
    }
    this.tiltView.invalidate();
  }

  static float clamp(float paramValue, float paramMin, float paramMax)
  {
    return Math.max(paramMin, Math.min(paramMax, paramValue));
  }

  class TiltView
    extends View
  {
    final Rect imageRect = new Rect();
    final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    float lastX;
    float lastY;
    float lastDistance;
    float lastAngle;
    int lastCount;

    TiltView(Context paramContext)
    {
      super(paramContext);
    }

    @Override
    protected void onDraw(Canvas paramCanvas)
    {
      if (TiltShiftFragment.this.sourceBitmap == null) {
        return;
      }
      // The image is fitted into the view, centred, keeping its proportions.
      float scale = Math.min(getWidth() / (float)TiltShiftFragment.this.sourceBitmap.getWidth(), getHeight() / (float)TiltShiftFragment.this.sourceBitmap.getHeight());
      int w = Math.round(scale * TiltShiftFragment.this.sourceBitmap.getWidth());
      int h = Math.round(scale * TiltShiftFragment.this.sourceBitmap.getHeight());
      this.imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
      paramCanvas.save();
      paramCanvas.translate(this.imageRect.left, this.imageRect.top);
      paramCanvas.drawBitmap(TiltShiftFragment.this.sourceBitmap, null, new Rect(0, 0, w, h), this.bitmapPaint);
      TiltShiftRenderer.draw(paramCanvas, TiltShiftFragment.this.blurBitmap, w, h, TiltShiftFragment.this.parameters);
      paramCanvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent)
    {
      int action = paramMotionEvent.getActionMasked();
      // A finger going up restarts the gesture, so the next move does not jump.
      int count = (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_CANCEL) ? 0 : paramMotionEvent.getPointerCount();
      TiltParameters p = TiltShiftFragment.this.parameters;
      if (count >= 2)
      {
        float dx = paramMotionEvent.getX(1) - paramMotionEvent.getX(0);
        float dy = paramMotionEvent.getY(1) - paramMotionEvent.getY(0);
        float distance = (float)Math.hypot(dx, dy);
        float angle = (float)Math.toDegrees(Math.atan2(dy, dx));
        if ((this.lastCount >= 2) && (this.lastDistance > 0.0F))
        {
          p.size = clamp(p.size * distance / this.lastDistance, MIN_SIZE, MAX_SIZE);
          p.angle += angle - this.lastAngle;
        }
        this.lastDistance = distance;
        this.lastAngle = angle;
      }
      else if (count == 1)
      {
        if ((this.lastCount == 1) && (!this.imageRect.isEmpty()))
        {
          p.centerX = clamp(p.centerX + (paramMotionEvent.getX() - this.lastX) / this.imageRect.width(), 0.0F, 1.0F);
          p.centerY = clamp(p.centerY + (paramMotionEvent.getY() - this.lastY) / this.imageRect.height(), 0.0F, 1.0F);
        }
        this.lastX = paramMotionEvent.getX();
        this.lastY = paramMotionEvent.getY();
      }
      this.lastCount = count;
      invalidate();
      return true;
    }
  }
}
