/*
 * Blurs everything outside the tilt-shift focus. draw expects the canvas origin at the image's
 * top-left and width and height as the image size in canvas pixels. It builds a gradient whose
 * alpha is zero inside the focus and full one focus size beyond it. It draws the blurred bitmap
 * into an offscreen layer and keeps it only where that gradient is opaque, then merges the layer
 * onto the sharp image already on the canvas.
 */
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
  /**
   * DST_IN uses only the mask's alpha, so only the alpha byte of these colours matters.
   */
  private static final int CLEAR = 0x00000000;
  private static final int OPAQUE = 0xFF000000;

  public static void draw(Canvas canvas, Bitmap blurred, int width, int height, TiltParameters parameters)
  {
    if ((parameters == null) || (blurred == null) || (parameters.mode == TiltParameters.Mode.NONE)) {
      return;
    }
    float cx = parameters.centerX * width;
    float cy = parameters.centerY * height;
    // Example: a 400x300 image with size 0.15 gives r = 45. The radial mask then has radius 90:
    // clear to 45 (stop 0.5), fully opaque at 90. The floor of 1 keeps the gradient from having
    // zero length.
    float r = Math.max(1.0F, parameters.size * Math.min(width, height));
    Shader mask;
    if (parameters.mode == TiltParameters.Mode.RADIAL)
    {
      mask = new RadialGradient(cx, cy, 2.0F * r, new int[] { CLEAR, CLEAR, OPAQUE }, new float[] { 0.0F, 0.5F, 1.0F }, Shader.TileMode.CLAMP);
    }
    else
    {
      // The gradient runs across the band, along its normal.
      double radians = Math.toRadians(parameters.angle);
      // (-sin, cos) is the band's normal. At angle 0 it points straight down, so the gradient runs
      // from cy - 2r to cy + 2r. Stops 0.25 and 0.75 then fall at cy - r and cy + r, leaving a
      // clear band of half-height r.
      float nx = (float)-Math.sin(radians) * 2.0F * r;
      float ny = (float)Math.cos(radians) * 2.0F * r;
      mask = new LinearGradient(cx - nx, cy - ny, cx + nx, cy + ny, new int[] { OPAQUE, CLEAR, CLEAR, OPAQUE }, new float[] { 0.0F, 0.25F, 0.75F, 1.0F }, Shader.TileMode.CLAMP);
    }
    // The layer confines DST_IN to the blurred pixels, so the sharp image already on the canvas is
    // not cut away.
    int saveCount = canvas.saveLayer(0.0F, 0.0F, width, height, null, Canvas.ALL_SAVE_FLAG);
    canvas.drawBitmap(blurred, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
    Paint maskPaint = new Paint();
    maskPaint.setShader(mask);
    // DST_IN keeps the blurred pixels scaled by the mask's alpha: fully where it is opaque, not at
    // all inside the focus.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawRect(0.0F, 0.0F, width, height, maskPaint);
    // Restoring the layer draws the masked blur over the sharp image underneath.
    canvas.restoreToCount(saveCount);
  }
}
