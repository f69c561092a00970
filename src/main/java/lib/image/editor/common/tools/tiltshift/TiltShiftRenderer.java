package lib.image.editor.common.tools.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Draws the blurred image over a sharp one everywhere outside the focus, fading from sharp at the
 * focus edge to fully blurred one focus size further out.
 */
public class TiltShiftRenderer
{
  private static final int CLEAR = 0x00000000;
  private static final int OPAQUE = 0xFF000000;

  public static void draw(Canvas paramCanvas, Bitmap paramBitmap, int paramWidth, int paramHeight, TiltParameters paramTiltParameters)
  {
    if ((paramTiltParameters == null) || (paramBitmap == null) || (paramTiltParameters.mode == TiltParameters.Mode.NONE)) {
      return;
    }
    float cx = paramTiltParameters.centerX * paramWidth;
    float cy = paramTiltParameters.centerY * paramHeight;
    float r = Math.max(1.0F, paramTiltParameters.size * Math.min(paramWidth, paramHeight));
    Shader localMask;
    if (paramTiltParameters.mode == TiltParameters.Mode.RADIAL)
    {
      localMask = new RadialGradient(cx, cy, 2.0F * r, new int[] { CLEAR, CLEAR, OPAQUE }, new float[] { 0.0F, 0.5F, 1.0F }, Shader.TileMode.CLAMP);
    }
    else
    {
      // The gradient runs across the band, along its normal.
      double a = Math.toRadians(paramTiltParameters.angle);
      float nx = (float)-Math.sin(a) * 2.0F * r;
      float ny = (float)Math.cos(a) * 2.0F * r;
      localMask = new LinearGradient(cx - nx, cy - ny, cx + nx, cy + ny, new int[] { OPAQUE, CLEAR, CLEAR, OPAQUE }, new float[] { 0.0F, 0.25F, 0.75F, 1.0F }, Shader.TileMode.CLAMP);
    }
    int i = paramCanvas.saveLayer(0.0F, 0.0F, paramWidth, paramHeight, null, Canvas.ALL_SAVE_FLAG);
    paramCanvas.drawBitmap(paramBitmap, null, new Rect(0, 0, paramWidth, paramHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
    Paint localMaskPaint = new Paint();
    localMaskPaint.setShader(localMask);
    localMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    paramCanvas.drawRect(0.0F, 0.0F, paramWidth, paramHeight, localMaskPaint);
    paramCanvas.restoreToCount(i);
  }
}
