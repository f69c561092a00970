/*
 * Renders a photo with user-chosen effects and drives the editing panel around it. The source
 * bitmap set by setSourceBitmap stays untouched. Each render in ApplyTask copies it into
 * previewBitmap, runs tilt-shift, one numbered color filter, slider adjustments, sharpen, blur,
 * overlay, texture and border in that order, and hands previewBitmap to resultListener. The live
 * choices sit in the shared parameters object, written by the four thumbnail adapters and the seek
 * bar. savedParameters holds a snapshot taken on each button press other than cancel, so cancel
 * and back can roll edits back. onActivityCreated must run before any render or button handling,
 * because it builds the paints, adapters and view references those paths read.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.nature.photo.editor.effects.R;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;

import lib.image.editor.common.tools.task.BackgroundTask;
import lib.image.editor.common.tools.tiltshift.TiltParameters;
import lib.image.editor.common.tools.tiltshift.TiltShiftFragment;
import lib.image.editor.common.tools.tiltshift.TiltShiftRenderer;

public class EffectFragment
  extends Fragment
{
  /**
   * Built by initPaints and drawn by applyGrayscale; it stays null until initPaints runs, so
   * filter 1 needs that call first.
   */
  public static Paint grayscalePaint;
  /**
   * When true, onCreate asks EffectConstants to clear its cache before the fragment is set up.
   */
  static boolean cacheDirty;
  /**
   * Sepia counterpart of grayscalePaint, used by filter 2 and also built in initPaints.
   */
  public static Paint sepiaPaint;
  SeekBar seekBar;
  /**
   * Layout params of seekHint, fetched once and then reused to move the hint under the thumb.
   */
  LinearLayout.LayoutParams hintParams;
  private Animation slideInLeft;
  private Animation slideOutLeft;
  private Animation slideInRight;
  private Animation slideOutRight;
  /**
   * Unedited image; each render first copies it into previewBitmap, so effects do not stack from
   * one run to the next.
   */
  private Bitmap sourceBitmap;
  /**
   * Tab buttons indexed by tab number and filled lazily by updateLabel; slot 5 holds temperature
   * and slot 6 contrast, matching the page numbers onButtonClick passes to showControl for those
   * buttons.
   */
  Button[] buttons;
  TextView seekHint;
  ItemAdapter textureAdapter;
  TiltShiftFragment tiltFragment;
  /**
   * Pages 0 to 3 are shown for the fx, frame, light and texture buttons, page 4 for every slider
   * adjustment and page 5 for tilt-shift.
   */
  ViewFlipper controlFlipper;
  /**
   * Child 0 shows the open control panel and child 1 the navigation row; showControl switches to
   * 0, and ok, cancel and back return to 1.
   */
  private ViewSwitcher viewSwitcher;
  /**
   * Read only in onCreateView, so setNavigationHidden takes effect only when called before the
   * view is created.
   */
  private boolean navigationHidden;
  public ProgressDialog progressDialog;
  Activity activity;
  TextView currentLabel;
  /**
   * Cached result of analyzeBitmap with autoParamCount entries; hasAutoParams treats any entry at
   * or below zero as not yet computed.
   */
  float[] autoParams;
  int sourceHeight;
  /**
   * Must be set before a render completes while the fragment is added, because onPostExecute calls
   * it directly.
   */
  ResultListener resultListener;
  /**
   * Blurred copy of the source used by tilt-shift, built by createBlurBitmap and dropped by
   * resetPreview.
   */
  Bitmap blurBitmap;
  int sourceWidth;
  BlurHelper blurHelper;
  ItemAdapter borderAdapter;
  View autoSetButton;
  EffectConstants.ProPromptListener proPromptListener;
  Context context;
  EffectConstants.PrepareListener prepareListener;
  ItemAdapter filterAdapter;
  /**
   * Mutable render target shared by ApplyTask and the tilt-shift fragment; null until the first
   * render or tilt-shift tap allocates it at the source size.
   */
  Bitmap previewBitmap;
  EffectConstants.RefreshListener refreshListener;
  ApplyTask applyTask;
  LightFilterHelper lightFilterHelper;
  EffectCallbacks.BusyListener busyListener;
  EffectCallbacks.SelectionListener selectionListener;
  /**
   * True from onPreExecute until the render finishes; the tilt-shift button is ignored while it is
   * set.
   */
  boolean applying;
  ItemAdapter overlayAdapter;
  /**
   * Live effect settings that every render reads; replaced from the arguments or saved state in
   * onActivityCreated.
   */
  public EffectParameters parameters;
  /**
   * When set, it replaces the built-in border click handler, is told the restored border index by
   * applyParameters, and makes applyFilterChain skip drawing borders itself.
   */
  ItemAdapter.ItemClickListener adapterListener = null;
  SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
  /**
   * Snapshot of parameters taken on button presses; applyParameters restores it when cancel or
   * back discards edits.
   */
  EffectParameters savedParameters = new EffectParameters();
  int autoParamCount = 4;
  Rect textBounds = new Rect();
  int currentTab = 0;
  /**
   * True until onActivityCreated finishes, so showControl does not report tab changes made during
   * setup.
   */
  private boolean initializing = true;
  private int adapterAnimationDuration = 1000;
  
  /**
   * Full saturation with every channel scaled by 1.2 and lifted by 20: a channel of 100 becomes
   * 140, and anything from 196 up reaches 255.
   */
  private static void applyFilter8(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 1.2F, 1.2F, 1.2F, 20.0F);
  }
  
  /**
   * Saturation 1.1 with red at 1.2, green at 1.0 and blue at 0.8, so a gray of 100 turns into
   * (120, 100, 80).
   */
  private static void applyFilter3(Bitmap bitmap)
  {
    applyTone(bitmap, 1.1F, 1.2F, 1.0F, 0.8F, 0.0F);
  }
  
  /**
   * Saturation 0 makes the image gray first, then red and blue are scaled by 0.7 and green by 1.2,
   * so a gray of 100 turns into (70, 120, 70).
   */
  private static void applyFilter13(Bitmap bitmap)
  {
    applyTone(bitmap, 0.0F, 0.7F, 1.2F, 0.7F, 0.0F);
  }
  
  /**
   * After saturation 0.7, a gray of 100 becomes (135, 120, 80) from the channel scales plus the
   * lift of 10.
   */
  private static void applyFilter14(Bitmap bitmap)
  {
    applyTone(bitmap, 0.7F, 1.25F, 1.1F, 0.7F, 10.0F);
  }
  
  private static void applyFilter15(Bitmap bitmap)
  {
    applyTone(bitmap, 1.2F, 0.7F, 1.1F, 1.15F, 0.0F);
  }
  
  private static void applyFilter16(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 1.1F, 0.75F, 1.3F, 0.0F);
  }
  
  /**
   * Each channel becomes 255 minus itself while alpha is kept, so a channel of 200 turns into 55.
   */
  private static void applyFilter28(Bitmap bitmap)
  {
    // negative
    applyMatrix(bitmap, new float[] { -1.0F, 0.0F, 0.0F, 0.0F, 255.0F, 0.0F, -1.0F, 0.0F, 0.0F, 255.0F, 0.0F, 0.0F, -1.0F, 0.0F, 255.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
  }
  
  private static void applyFilter6(Bitmap bitmap)
  {
    // A gray of 100 becomes 120, that is 0.9 times 100 plus 30.
    applyTone(bitmap, 0.6F, 0.9F, 0.9F, 0.9F, 30.0F);
  }
  
  private static void applyFilter7(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 0.7F, 0.7F, 0.7F, 0.0F);
  }
  
  /**
   * Draws the bitmap onto itself with the saturation set, then each channel scaled and shifted.
   */
  private static void applyTone(Bitmap bitmap, float saturation, float red, float green, float blue, float shift)
  {
    // The saturation matrix acts first and the channel scaling second, because postConcat places
    // the new matrix after the existing one; results outside 0 to 255 are clamped by the color
    // filter.
    ColorMatrix colorMatrix = new ColorMatrix();
    colorMatrix.setSaturation(saturation);
    colorMatrix.postConcat(new ColorMatrix(new float[] { red, 0.0F, 0.0F, 0.0F, shift, 0.0F, green, 0.0F, 0.0F, shift, 0.0F, 0.0F, blue, 0.0F, shift, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F }));
    applyMatrix(bitmap, colorMatrix.getArray());
  }
  
  /**
   * Redraws the bitmap onto itself through a 4x5 color matrix, so the bitmap must be mutable for
   * Canvas to accept it; previewBitmap is created with copy(..., true), which meets this.
   */
  private static void applyMatrix(Bitmap bitmap, float[] matrix)
  {
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    new Canvas(bitmap).drawBitmap(bitmap, 0.0F, 0.0F, paint);
  }
  
  /**
   * Depends on initPaints having built sepiaPaint.
   */
  private static void applySepia(Bitmap bitmap)
  {
    new Canvas(bitmap).drawBitmap(bitmap, 0.0F, 0.0F, sepiaPaint);
  }
  
  /**
   * Applies the built-in filter with the given index; indexes from 34 on are left to LightFilterHelper.
   */
  public static void applyFilter(int index, Bitmap bitmap)
  {
    // Index 0 and any index from 34 up both become -1 and draw nothing; otherwise index n runs
    // applyFilterN, with 1 as grayscale and 2 as sepia, so 28 becomes 27 and runs the negative.
    int shiftedIndex = (index >= 34 ? 0 : index) - 1;
    // On API level 7 the whole chain is skipped and the bitmap stays as it is.
    if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1) && (shiftedIndex != -1)) {
      if (shiftedIndex == 0) {
        applyGrayscale(bitmap);
      } else if (shiftedIndex == 1) {
        applySepia(bitmap);
      } else if (shiftedIndex == 2) {
        applyFilter3(bitmap);
      } else if (shiftedIndex == 3) {
        applyFilter4(bitmap);
      } else if (shiftedIndex == 4) {
        applyFilter5(bitmap);
      } else if (shiftedIndex == 5) {
        applyFilter6(bitmap);
      } else if (shiftedIndex == 6) {
        applyFilter7(bitmap);
      } else if (shiftedIndex == 7) {
        applyFilter8(bitmap);
      } else if (shiftedIndex == 8) {
        applyFilter9(bitmap);
      } else if (shiftedIndex == 9) {
        applyFilter10(bitmap);
      } else if (shiftedIndex == 10) {
        applyFilter11(bitmap);
      } else if (shiftedIndex == 11) {
        applyFilter12(bitmap);
      } else if (shiftedIndex == 12) {
        applyFilter13(bitmap);
      } else if (shiftedIndex == 13) {
        applyFilter14(bitmap);
      } else if (shiftedIndex == 14) {
        applyFilter15(bitmap);
      } else if (shiftedIndex == 15) {
        applyFilter16(bitmap);
      } else if (shiftedIndex == 16) {
        applyFilter17(bitmap);
      } else if (shiftedIndex == 17) {
        applyFilter18(bitmap);
      } else if (shiftedIndex == 18) {
        applyFilter19(bitmap);
      } else if (shiftedIndex == 19) {
        applyFilter20(bitmap);
      } else if (shiftedIndex == 20) {
        applyFilter21(bitmap);
      } else if (shiftedIndex == 21) {
        applyFilter22(bitmap);
      } else if (shiftedIndex == 22) {
        applyFilter23(bitmap);
      } else if (shiftedIndex == 23) {
        applyFilter24(bitmap);
      } else if (shiftedIndex == 24) {
        applyFilter25(bitmap);
      } else if (shiftedIndex == 25) {
        applyFilter26(bitmap);
      } else if (shiftedIndex == 26) {
        applyFilter27(bitmap);
      } else if (shiftedIndex == 27) {
        applyFilter28(bitmap);
      } else if (shiftedIndex == 28) {
        applyFilter29(bitmap);
      } else if (shiftedIndex == 29) {
        applyFilter30(bitmap);
      } else if (shiftedIndex == 30) {
        applyFilter31(bitmap);
      } else if (shiftedIndex == 31) {
        applyFilter32(bitmap);
      } else if (shiftedIndex == 32) {
        applyFilter33(bitmap);
      }
    }
  }
  
  public static void applyPreviewEffect(Bitmap bitmap, int previewIndex) {}
  
  /**
   * Fills result, which needs at least four slots, from one pass over the pixels and one pass over
   * a 256-bin luminance histogram.
   */
  public static void analyzeBitmap(Bitmap bitmap, float[] result)
  {
    // [0] saturation to add (more for dull pictures), [1] how far the middle 90% of the
    // brightness falls short of the full range, [2] mean brightness, [3] red to blue. All stay
    // above 0, so the result counts as computed.
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int[] luminanceHistogram = new int[256];
    double saturationSum = 0.0D;
    double luminanceSum = 0.0D;
    double redSum = 0.0D;
    double blueSum = 0.0D;
    for (int pixel : pixels)
    {
      int red = pixel >> 16 & 0xFF;
      int green = pixel >> 8 & 0xFF;
      int blue = pixel & 0xFF;
      int maxChannel = Math.max(red, Math.max(green, blue));
      // The 299/587/114 weights sum to 1000, so the largest luminance is 255 and every pixel fits
      // the 256-bin histogram.
      int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
      luminanceHistogram[luminance] += 1;
      // Per-pixel saturation is (max - min) / max, with black counted as 0; a pure red pixel adds
      // 1.
      saturationSum += (maxChannel == 0 ? 0 : (maxChannel - Math.min(red, Math.min(green, blue))) / (double)maxChannel);
      luminanceSum += luminance;
      redSum += red;
      blueSum += blue;
    }
    int pixelCount = pixels.length;
    int lowLevel = -1;
    int counted = 0;
    // lowLevel is the first level where more than 5% of the pixels are counted, and the loop stops
    // at the first level that reaches 95%. With 20 and 235 the shortfall is 1 - 215/255, about
    // 0.16. The 95% test passes by level 255 at the latest, so result[1] is set.
    for (int level = 0; level < 256; level++)
    {
      counted += luminanceHistogram[level];
      if ((lowLevel < 0) && (counted > pixelCount * 0.05D)) {
        lowLevel = level;
      }
      if (counted >= pixelCount * 0.95D)
      {
        result[1] = Math.max(0.01F, 1.0F - (level - lowLevel) / 255.0F);
        break;
      }
    }
    // A mean saturation of 0.2 gives (0.6 - 0.2) * 1.5 = 0.6; from about 0.593 up the value
    // bottoms out at 0.01.
    result[0] = Math.max(0.01F, (0.6F - (float)(saturationSum / pixelCount)) * 1.5F);
    result[2] = Math.max(0.01F, (float)(luminanceSum / pixelCount / 255.0D));
    // Adding the pixel count to both sums keeps the ratio defined for an image with no blue; an
    // all-black image gives 1.
    result[3] = (float)((redSum + pixelCount) / (blueSum + pixelCount));
  }
  
  private static void applyBlurLayer(Bitmap bitmap, int radius, float opacity)
  {
    // A copy blurred with the radius is laid over the bitmap at the given share, 1.0 covering it.
    Bitmap blurred = new BlurHelper().blur(null, bitmap, radius);
    Paint paint = new Paint();
    // Opacity 0.1 gives alpha round(25.5) = 26, and anything above 1 is capped at 255.
    paint.setAlpha(Math.round(255.0F * Math.min(1.0F, opacity)));
    new Canvas(bitmap).drawBitmap(blurred, 0.0F, 0.0F, paint);
    // The blurred copy is freed right after drawing, since only its pixels were needed.
    blurred.recycle();
  }
  
  private static void applySharpen(Bitmap bitmap, float amount)
  {
    // Unsharp mask: each channel moves away from a blurred copy by the given share of the
    // difference, so edges gain contrast and flat areas stay as they are.
    Bitmap blurred = new BlurHelper().blur(null, bitmap, 2);
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    int[] blurredPixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    blurred.getPixels(blurredPixels, 0, width, 0, 0, width, height);
    blurred.recycle();
    for (int i = 0; i < pixels.length; i++)
    {
      int sharpened = pixels[i] & 0xFF000000;
      // Shifts 0, 8 and 16 reach blue, green and red; alpha was copied unchanged just above.
      for (int channelShift = 0; channelShift <= 16; channelShift += 8)
      {
        int channel = pixels[i] >> channelShift & 0xFF;
        // With amount 1, a channel of 150 over a blurred 130 becomes 170; results are clamped to 0
        // to 255.
        sharpened |= Math.max(0, Math.min(255, Math.round(channel + amount * (channel - (blurredPixels[i] >> channelShift & 0xFF))))) << channelShift;
      }
      pixels[i] = sharpened;
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
  }
  
  private static void applyColorAdjustments(Bitmap bitmap, int brightness, int contrast, int temperature, float saturation, int tint, float highlights, float shadows)
  {
    // Saturation first, then contrast around the middle gray, brightness added to every channel,
    // temperature added to red and taken from blue, tint added to green.
    float contrastScale = (100 + contrast) / 100.0F;
    // Contrast 50 gives a scale of 1.5 and an offset of -64 before brightness, so a channel of 128
    // stays 128 while 200 becomes 236.
    float offset = 128.0F * (1.0F - contrastScale) + brightness;
    ColorMatrix colorMatrix = new ColorMatrix();
    colorMatrix.setSaturation(saturation);
    colorMatrix.postConcat(new ColorMatrix(new float[] { contrastScale, 0.0F, 0.0F, 0.0F, offset + temperature, 0.0F, contrastScale, 0.0F, 0.0F, offset + tint, 0.0F, 0.0F, contrastScale, 0.0F, offset - temperature, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F }));
    applyMatrix(bitmap, colorMatrix.getArray());
    // Without highlight or shadow changes, the per-pixel pass below is skipped.
    if ((highlights == 0.0F) && (shadows == 0.0F)) {
      return;
    }
    // Highlights lift or lower the bright tones and shadows the dark ones, by up to 80 levels.
    int[] levels = new int[256];
    for (int i = 0; i < 256; i++)
    {
      float tone = i / 255.0F;
      // With highlights 0.5, level 255 would reach 295 and clips to 255, while level 128 gains
      // about 10; shadows 0.5 lift level 0 to 40.
      levels[i] = Math.max(0, Math.min(255, Math.round(i + 80.0F * (highlights * tone * tone + shadows * (1.0F - tone) * (1.0F - tone)))));
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    for (int i = 0; i < pixels.length; i++)
    {
      int pixel = pixels[i];
      // The same lookup table is applied to red, green and blue, and alpha is kept.
      pixels[i] = (pixel & 0xFF000000) | levels[pixel >> 16 & 0xFF] << 16 | levels[pixel >> 8 & 0xFF] << 8 | levels[pixel & 0xFF];
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
  }
  
  private static Bitmap blendOverlayLegacy(Bitmap overlay, Bitmap bitmap, int blendType)
  {
    return null;
  }
  
  private static void applyFilter4(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 0.8F, 1.0F, 1.25F, 0.0F);
  }
  
  private static void applyFilter5(Bitmap bitmap)
  {
    // Saturation 1.8 with no channel change, so only colored pixels move and grays stay as they
    // are.
    applyTone(bitmap, 1.8F, 1.0F, 1.0F, 1.0F, 0.0F);
  }
  
  private static void applyFilter12(Bitmap bitmap)
  {
    applyTone(bitmap, 0.0F, 0.7F, 0.8F, 1.3F, 0.0F);
  }
  
  private static void applyFilter11(Bitmap bitmap)
  {
    applyTone(bitmap, 0.0F, 1.3F, 0.7F, 0.7F, 0.0F);
  }
  
  private static void applyFilter9(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 0.85F, 1.2F, 0.85F, 0.0F);
  }
  
  private static void applyFilter10(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 1.2F, 0.8F, 1.2F, 0.0F);
  }
  
  private static void applyGrayscale(Bitmap bitmap)
  {
    new Canvas(bitmap).drawBitmap(bitmap, 0.0F, 0.0F, grayscalePaint);
  }
  
  static int getBorderBlendType(int index)
  {
    return 0;
  }
  
  private static void applyFilter19(Bitmap bitmap)
  {
    // A channel of 100 becomes 110 (0.6 * 100 + 50) and 255 becomes 203, which compresses the
    // range.
    applyTone(bitmap, 1.0F, 0.6F, 0.6F, 0.6F, 50.0F);
  }
  
  /**
   * Overlay index 2 gets type 2, which drawBlended draws with no blend mode; every other index
   * gets 1, which drawBlended draws with SCREEN.
   */
  static int getOverlayBlendType(int index)
  {
    if (index == 2) {
      return 2;
    }
    return 1;
  }
  
  private static void applyFilter17(Bitmap bitmap)
  {
    // Mostly desaturated at 0.3, then every channel is lifted by 40, so black turns into 40.
    applyTone(bitmap, 0.3F, 1.0F, 1.0F, 1.0F, 40.0F);
  }
  
  /**
   * Tab -1, passed by the tilt-shift button, only fills buttons and leaves the label as it was;
   * getButtonText relies on this array being filled here first.
   */
  private void updateLabel(int tab)
  {
    if (this.buttons == null)
    {
      this.buttons = new Button[14];
      this.buttons[0] = getView().findViewById(R.id.button_fx);
      this.buttons[1] = getView().findViewById(R.id.button_frame);
      this.buttons[2] = getView().findViewById(R.id.button_light);
      this.buttons[3] = getView().findViewById(R.id.button_texture);
      this.buttons[4] = getView().findViewById(R.id.button_brightness);
      this.buttons[6] = getView().findViewById(R.id.button_contrast);
      this.buttons[5] = getView().findViewById(R.id.button_temperature);
      this.buttons[7] = getView().findViewById(R.id.button_saturation);
      this.buttons[8] = getView().findViewById(R.id.button_tint);
      this.buttons[9] = getView().findViewById(R.id.button_sharpen);
      this.buttons[10] = getView().findViewById(R.id.button_blur);
      this.buttons[11] = getView().findViewById(R.id.button_highlights);
      this.buttons[12] = getView().findViewById(R.id.button_shadows);
      this.buttons[13] = getView().findViewById(R.id.button_tilt_shift);
    }
    if (tab >= 0) {
      this.currentLabel.setText(this.buttons[tab].getText());
    }
  }
  
  /**
   * Each output channel reads the opposite one, so (200, 50, 10) turns into (10, 50, 200).
   */
  private static void applyFilter29(Bitmap bitmap)
  {
    // red and blue swapped
    applyMatrix(bitmap, new float[] { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
  }
  
  private static void applyFilter30(Bitmap bitmap)
  {
    applyTone(bitmap, 1.4F, 0.9F, 1.3F, 0.6F, 0.0F);
  }
  
  private static void applyFilter31(Bitmap bitmap)
  {
    applyTone(bitmap, 0.9F, 0.85F, 1.0F, 1.35F, 10.0F);
  }
  
  private static void applyFilter32(Bitmap bitmap)
  {
    applyTone(bitmap, 1.2F, 1.35F, 0.85F, 0.75F, 5.0F);
  }
  
  private static void applyFilter33(Bitmap bitmap)
  {
    applyTone(bitmap, 0.0F, 0.85F, 1.0F, 1.15F, 25.0F);
  }
  
  /**
   * Channels are scaled by 1.5 and lowered by 64, which keeps 128 at 128 and spreads the rest: 100
   * becomes 86 and 200 becomes 236.
   */
  private static void applyFilter18(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 1.5F, 1.5F, 1.5F, -64.0F);
  }
  
  private static void applyFilter20(Bitmap bitmap)
  {
    applyTone(bitmap, 0.5F, 1.15F, 1.0F, 0.75F, 20.0F);
  }
  
  private static void applyFilter21(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 0.6F, 1.1F, 1.2F, 15.0F);
  }
  
  /**
   * Restores the saved parameters if the current ones differ from them.
   */
  private void applyParameters()
  {
    if (this.parameters.differsFrom(this.savedParameters))
    {
      this.parameters.copyFrom(this.savedParameters);
      this.textureAdapter.setSelectedIndex(this.parameters.textureIndex);
      this.borderAdapter.setSelectedIndex(this.parameters.borderIndex);
      // The external border handler is told the restored border, because it stands in for the
      // built-in one.
      if (this.adapterListener != null) {
        this.adapterListener.onItemClick(this.parameters.borderIndex);
      }
      this.overlayAdapter.setSelectedIndex(this.parameters.overlayIndex);
      // A filter index not below filterAdapter.getItemCount() falls back to 0 before it is selected.
      if (this.parameters.filterIndex >= this.filterAdapter.getItemCount()) {
        this.parameters.filterIndex = 0;
      }
      this.filterAdapter.setSelectedIndex(this.parameters.filterIndex);
      // A render starts only when something was restored, so cancelling without edits redraws
      // nothing.
      startApplyTask();
    }
  }
  
  private static void applyFilter22(Bitmap bitmap)
  {
    applyTone(bitmap, 1.3F, 1.3F, 0.95F, 0.6F, 0.0F);
  }
  
  /**
   * Builds the four thumbnail adapters, binds each to its horizontal list and then selects the
   * indexes already in parameters, so parameters must be settled first. Each adapter gets two
   * listeners: a value listener that writes the index into parameters, and a click listener that
   * checks the pro lock and re-renders.
   */
  private void setupAdapters()
  {
    BorderChangeListener borderChangeListener = new BorderChangeListener();
    // An external adapterListener takes the place of the built-in border click handler.
    ItemAdapter.ItemClickListener borderListener = this.adapterListener != null ? this.adapterListener : borderChangeListener;
    this.borderAdapter = new ItemAdapter(EffectConstants.borderThumbs, borderListener, R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.borderAdapter.setValueListener(new BorderSelectListener());
    this.textureAdapter = new ItemAdapter(EffectConstants.textureThumbs, new TextureChangeListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.textureAdapter.setValueListener(new TextureSelectListener());
    this.overlayAdapter = new ItemAdapter(EffectConstants.overlayThumbs, new OverlayChangeListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.overlayAdapter.setValueListener(new OverlaySelectListener());
    this.filterAdapter = new ItemAdapter(EffectConstants.filterThumbs, new FilterChangeListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.filterAdapter.setValueListener(new FilterSelectListener());
    RecyclerView borderView = getView().findViewById(R.id.border_RecyclerView);
    LinearLayoutManager borderManager = new LinearLayoutManager(this.context);
    borderManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    borderView.setLayoutManager(borderManager);
    borderView.setAdapter(this.borderAdapter);
    borderView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView textureView = getView().findViewById(R.id.texture_RecyclerView);
    LinearLayoutManager textureManager = new LinearLayoutManager(this.context);
    textureManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    textureView.setLayoutManager(textureManager);
    textureView.setAdapter(this.textureAdapter);
    textureView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView overlayView = getView().findViewById(R.id.overlay_RecyclerView);
    LinearLayoutManager overlayManager = new LinearLayoutManager(this.context);
    overlayManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    overlayView.setLayoutManager(overlayManager);
    overlayView.setAdapter(this.overlayAdapter);
    overlayView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView filterView = getView().findViewById(R.id.filter_RecyclerView);
    LinearLayoutManager filterManager = new LinearLayoutManager(this.context);
    filterManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    filterView.setLayoutManager(filterManager);
    filterView.setAdapter(this.filterAdapter);
    filterView.setItemAnimator(new DefaultItemAnimator());
    this.textureAdapter.setSelectedIndex(this.parameters.textureIndex);
    this.borderAdapter.setSelectedIndex(this.parameters.borderIndex);
    this.overlayAdapter.setSelectedIndex(this.parameters.overlayIndex);
    // Applies the same clamp as applyParameters, so a saved filter index past the list is not
    // selected.
    if (this.parameters.filterIndex >= this.filterAdapter.getItemCount()) {
      this.parameters.filterIndex = 0;
    }
    this.filterAdapter.setSelectedIndex(this.parameters.filterIndex);
  }
  
  private static void applyFilter23(Bitmap bitmap)
  {
    // A gray of 100 becomes (50, 65, 100) from the channel scales and the drop of 10.
    applyTone(bitmap, 0.4F, 0.6F, 0.75F, 1.1F, -10.0F);
  }
  
  /**
   * Must run before filters 1 and 2 are applied; onActivityCreated calls it on every setup,
   * rebuilding both static paints.
   */
  public static void initPaints()
  {
    sepiaPaint = new Paint();
    // sepia tone color matrix
    ColorMatrix sepiaMatrix = new ColorMatrix();
    // Each output channel is a weighted sum of red, green and blue, so white becomes (255, 255,
    // 239) after clamping.
    sepiaMatrix.set(new float[] { 0.393F, 0.769F, 0.189F, 0.0F, 0.0F, 0.349F, 0.686F, 0.168F, 0.0F, 0.0F, 0.272F, 0.534F, 0.131F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F });
    sepiaPaint.setColorFilter(new ColorMatrixColorFilter(sepiaMatrix));
    grayscalePaint = new Paint();
    ColorMatrix grayMatrix = new ColorMatrix();
    grayMatrix.setSaturation(0.0F);
    grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
  }
  
  /**
   * Gray first, then 1.6 times each channel minus 80: a gray of 50 becomes 0 and 200 becomes 240.
   */
  private static void applyFilter24(Bitmap bitmap)
  {
    applyTone(bitmap, 0.0F, 1.6F, 1.6F, 1.6F, -80.0F);
  }
  
  /**
   * Used by the back press and the tilt-shift cancel callback; the apply callback removes the
   * fragment with its own transaction.
   */
  private void removeTiltFragment()
  {
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.remove(this.tiltFragment);
    transaction.commit();
  }
  
  private static void applyFilter25(Bitmap bitmap)
  {
    applyTone(bitmap, 1.0F, 1.15F, 1.15F, 0.6F, 0.0F);
  }
  
  private static void applyFilter26(Bitmap bitmap)
  {
    applyTone(bitmap, 0.8F, 1.25F, 0.9F, 1.0F, 15.0F);
  }
  
  private static void applyFilter27(Bitmap bitmap)
  {
    applyTone(bitmap, 1.1F, 0.8F, 1.1F, 0.7F, -5.0F);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  /**
   * Dismisses a dialog left open by a render still running when the fragment goes away.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The navigation row is GONE when navigationHidden is true, and VISIBLE otherwise.
    View view = inflater.inflate(R.layout.horizontal_fragment_effect, container, false);
    view.findViewById(R.id.ll_fragment_effect_navigation).setVisibility(this.navigationHidden ? View.GONE : View.VISIBLE);
    return view;
  }
  
  /**
   * Writes four slider values and resets tint to 50, the value autoSetParameters also uses for a
   * slider it leaves unchanged. refreshUi then syncs the seek bar and adapters and re-renders.
   */
  public void applyAdjustmentValues(int brightness, int saturation, int contrast, int temperature)
  {
    this.parameters.setBrightness(brightness);
    this.parameters.setContrast(contrast);
    this.parameters.setSaturation(saturation);
    this.parameters.setTemperature(temperature);
    this.parameters.setTint(50);
    refreshUi();
  }
  
  /**
   * The same two references are set again in onActivityCreated.
   */
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.context = getActivity();
    this.activity = getActivity();
  }
  
  /**
   * Clearing previewBitmap makes the next render allocate a new target at the new size. blurBitmap
   * is kept, so resetPreview is the call to use when the old blur must go.
   */
  public void setSourceBitmap(Bitmap bitmap)
  {
    this.sourceBitmap = bitmap;
    this.sourceWidth = this.sourceBitmap.getWidth();
    this.sourceHeight = this.sourceBitmap.getHeight();
    this.previewBitmap = null;
  }
  
  @SuppressLint({"NewApi"})
  public void applyTexture(Bitmap bitmap, int index, boolean useThumb)
  {
    // Index 0 means no texture and draws nothing. The index must be valid for blendModes,
    // textureThumbs and textureResources; there is no bounds check here.
    if ((index != 0) && (isAdded()))
    {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
      // BLEND_NORMAL textures multiply, BLEND_OVERLAY ones use OVERLAY above API level 10 and
      // MULTIPLY at or below it, and any other value keeps SCREEN.
      if (EffectConstants.blendModes[index] != EffectConstants.BLEND_NORMAL)
      {
        if ((EffectConstants.blendModes[index] == EffectConstants.BLEND_OVERLAY) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)) {
          mode = PorterDuff.Mode.OVERLAY;
        } else if ((EffectConstants.blendModes[index] == EffectConstants.BLEND_OVERLAY) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)) {
          mode = PorterDuff.Mode.MULTIPLY;
        }
      }
      else {
        mode = PorterDuff.Mode.MULTIPLY;
      }
      paint.setXfermode(new PorterDuffXfermode(mode));
      Matrix matrix = new Matrix();
      Bitmap texture;
      if (useThumb)
      {
        texture = BitmapFactory.decodeResource(getResources(), EffectConstants.textureThumbs[index]);
      }
      else
      {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // When 1.024E07 or less is reported as available, the full-size texture is decoded at half
        // its width and height.
        options.inSampleSize = (!(EffectConstants.availableMemory() > 1.024E07) ? 2 : 1);
        texture = BitmapFactory.decodeResource(getResources(), EffectConstants.textureResources[index], options);
      }
      // Each axis is scaled on its own, so the texture is stretched to the bitmap and its aspect
      // ratio is not kept.
      float scaleX = (float)bitmap.getWidth() / texture.getWidth();
      float scaleY = (float)bitmap.getHeight() / texture.getHeight();
      matrix.reset();
      Canvas canvas = new Canvas(bitmap);
      matrix.postScale(scaleX, scaleY);
      canvas.drawBitmap(texture, matrix, paint);
      if ((texture != null) && (bitmap != texture)) {
        texture.recycle();
      }
    }
  }
  
  /**
   * Type 0 draws with OVERLAY, type 1 with SCREEN and type 2 with no blend mode, which is a plain
   * draw on top; the overlay is stretched to the bitmap size on each axis.
   */
  @SuppressLint({"NewApi"})
  public void drawBlended(Bitmap overlay, Bitmap bitmap, int blendType)
  {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setFilterBitmap(true);
    PorterDuff.Mode mode = blendType == 0 ? PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SCREEN;
    PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
    paint.setXfermode(blendType == 2 ? null : xfermode);
    Matrix matrix = new Matrix();
    float scaleX = (float)bitmap.getWidth() / overlay.getWidth();
    float scaleY = (float)bitmap.getHeight() / overlay.getHeight();
    matrix.reset();
    Canvas canvas = new Canvas(bitmap);
    matrix.postScale(scaleX, scaleY);
    canvas.drawBitmap(overlay, matrix, paint);
  }
  
  public void setResultListener(ResultListener listener)
  {
    this.resultListener = listener;
  }
  
  public void setBusyListener(EffectCallbacks.BusyListener listener)
  {
    this.busyListener = listener;
  }
  
  public void setSelectionListener(EffectCallbacks.SelectionListener listener)
  {
    this.selectionListener = listener;
  }
  
  public void setParameters(EffectParameters parameters)
  {
    this.parameters.copyFrom(parameters);
    refreshUi();
  }
  
  public void createBlurBitmap(Context context)
  {
    // The blur is built once and reused until resetPreview recycles it.
    if ((this.blurBitmap == null) || (this.blurBitmap.isRecycled()))
    {
      if (this.blurHelper == null) {
        this.blurHelper = new BlurHelper();
      }
      // blur radius grows with the source width, never below 1.5
      float radius = (float)Math.sqrt(this.sourceBitmap.getWidth() * this.sourceBitmap.getWidth() / 4194304.0F) * 15.0F;
      // The formula reduces to width * 15 / 2048: a 4096-wide source gives 30, a 1024-wide one
      // gives 7.5, truncated to 7, and a 200-wide one gives 1.46, raised to 1.5 and truncated to
      // 1.
      float clampedRadius = radius < 1.5D ? 1.5F : radius;
      this.blurBitmap = this.blurHelper.blur(context, this.sourceBitmap, (int)clampedRadius);
    }
  }
  
  /**
   * Replaces the source and frees its blur, so createBlurBitmap rebuilds it for the new image.
   */
  public void resetPreview(Bitmap bitmap)
  {
    setSourceBitmap(bitmap);
    if ((this.blurBitmap != null) && (!this.blurBitmap.isRecycled())) {
      this.blurBitmap.recycle();
    }
    this.blurBitmap = null;
  }
  
  public synchronized void applyBorder(Bitmap bitmap, int index, boolean useThumb)
  {
    // Only borderResources is bounds-checked; borderThumbs must be at least as long when
    // useThumb is true.
    if ((isAdded()) && (index != 0) && (EffectConstants.borderResources.length > index))
    {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      if (getBorderBlendType(index) == 1) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
      }
      Matrix matrix = new Matrix();
      Resources resources;
      int resourceId;
      if (useThumb)
      {
        resources = getResources();
        resourceId = EffectConstants.borderThumbs[index];
      }
      else
      {
        resources = getResources();
        resourceId = EffectConstants.borderResources[index];
      }
      // The border is decoded at full size, stretched to the bitmap on each axis and freed once
      // drawn.
      Bitmap border = BitmapFactory.decodeResource(resources, resourceId);
      float scaleX = (float)bitmap.getWidth() / border.getWidth();
      float scaleY = (float)bitmap.getHeight() / border.getHeight();
      matrix.reset();
      Canvas canvas = new Canvas(bitmap);
      matrix.postScale(scaleX, scaleY);
      canvas.drawBitmap(border, matrix, paint);
      if ((border != null) && (bitmap != border)) {
        border.recycle();
      }
    }
  }
  
  @Override
  public void onActivityCreated(Bundle bundle)
  {
    super.onActivityCreated(bundle);
    if (bundle == null)
    {
      if (getArguments() != null)
      {
        bundle = getArguments();
        this.parameters = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
      }
    }
    else {
      this.parameters = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
    }
    // Saved state wins over getArguments(). If neither has the entry, default parameters are used.
    if (this.parameters == null) {
      this.parameters = new EffectParameters();
    }
    this.context = getActivity();
    this.activity = getActivity();
    // The paints are built before the first render can run, and setupAdapters needs the parameters
    // settled above.
    initPaints();
    setupAdapters();
    this.viewSwitcher = getView().findViewById(R.id.viewswitcher);
    this.controlFlipper = getView().findViewById(R.id.control_container);
    this.slideInLeft = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_left);
    this.slideOutLeft = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_left);
    this.slideInRight = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_right);
    this.slideOutRight = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_right);
    this.currentLabel = getView().findViewById(R.id.lib_current_adjustmen_label);
    // The stored tab's page is shown, then the switcher goes back to the navigation row, so the
    // panel starts closed on that tab.
    showControl(this.currentTab);
    this.viewSwitcher.setDisplayedChild(1);
    updateLabel(this.currentTab);
    if (this.prepareListener != null) {
      this.prepareListener.onPrepare();
    }
    if (this.refreshListener != null) {
      this.refreshListener.onRefresh();
    }
    this.seekBar = getView().findViewById(R.id.seek_bar_adjustment);
    this.seekBar.setOnSeekBarChangeListener(this.seekListener);
    this.lightFilterHelper = new LightFilterHelper(this.context);
    // Clearing the flag last lets later tab changes reach selectionListener.
    this.initializing = false;
  }
  
  /**
   * Lays a radius-18 blur over the bitmap at 10% opacity, which is alpha 26.
   */
  void applyGlow(Bitmap bitmap)
  {
    applyBlurLayer(bitmap, 18, 0.1F);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (cacheDirty) {
      EffectConstants.clearCache(getActivity());
    }
    // Clearing the reference makes the first render create a dialog for this instance.
    this.progressDialog = null;
  }
  
  /**
   * Pulls the selected index of all four adapters into parameters at once and then renders, so a
   * click in one list also commits whatever the other lists show.
   */
  void captureSelections()
  {
    this.parameters.filterIndex = this.filterAdapter.getSelectedIndex();
    this.parameters.borderIndex = this.borderAdapter.getSelectedIndex();
    this.parameters.textureIndex = this.textureAdapter.getSelectedIndex();
    this.parameters.overlayIndex = this.overlayAdapter.getSelectedIndex();
    startApplyTask();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // This is stored under the same key onActivityCreated reads back.
    outState.putParcelable(getString(R.string.effect_parameter_bundle_name), this.parameters);
    super.onSaveInstanceState(outState);
  }
  
  /**
   * Analysis runs only while hasAutoParams reports no cached result; otherwise the stored values
   * are reused and only the derived slider values are applied again.
   */
  void autoSetParameters()
  {
    if (!hasAutoParams())
    {
      this.autoParams = new float[this.autoParamCount];
      int width = this.sourceBitmap.getWidth();
      int height = this.sourceBitmap.getHeight();
      int pixelCount = this.sourceBitmap.getWidth() * this.sourceBitmap.getHeight();
      // analyze a downscaled copy of large images
      int downscale;
      // A 3000 by 2000 source has 6,000,000 pixels and is analyzed at 750 by 500; below 810,000
      // pixels a full-size ARGB_8888 copy is used.
      if (pixelCount < 810000) {
        downscale = 1;
      } else if (pixelCount < 4000000) {
        downscale = 2;
      } else {
        downscale = 4;
      }
      Bitmap sample;
      if (downscale > 1)
      {
        sample = Bitmap.createScaledBitmap(this.sourceBitmap, width / downscale, height / downscale, false);
        // A scaled copy in another config is converted to ARGB_8888, and the intermediate bitmap
        // is freed.
        if (sample.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0)
        {
          Bitmap copy = sample.copy(Bitmap.Config.ARGB_8888, false);
          sample.recycle();
          sample = copy;
        }
      }
      else
      {
        sample = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
      }
      analyzeBitmap(sample, this.autoParams);
      sample.recycle();
    }
    if ((this.autoParams != null) && (this.autoParams.length >= this.autoParamCount))
    {
      float saturationGain = this.autoParams[0];
      float rangeShortfall = this.autoParams[1];
      float meanBrightness = this.autoParams[2];
      float redToBlue = this.autoParams[3];
      int brightness;
      // A mean brightness from 0.46 to 0.54 leaves brightness at 50; 0.3 gives (0.5 - 0.3) * 45 +
      // 50 = 59, and 0.7 gives 41.
      if ((!(meanBrightness < 0.46D)) && (!(meanBrightness > 0.54D))) {
        brightness = 50;
      } else {
        brightness = (int)((0.5D - meanBrightness) * 45.0D + 50.0D);
      }
      // A saturation gain above 0.1 raises the slider; 0.6 gives 62.
      int saturation = saturationGain > 0.1D ? (int)(saturationGain * 20.0F + 50.0F) : 50;
      // The multiplier is autoParams[2] when it is below 4, and 1 otherwise. With rangeShortfall = 0.4 and meanBrightness
      // = 0.5 this gives 0.5 * 0.4 * 25 + 50 = 55, which is passed as contrast.
      int contrast = rangeShortfall > 0.17D ? (int)((!(meanBrightness < 4.0F) ? 1.0F : meanBrightness) * rangeShortfall * 25.0F + 50.0F) : 50;
      // redToBlue is capped at 2, so temperature never falls below (1 - 2) * 10 + 50 = 40. redToBlue = 0.5 gives
      // 55, and values from 0.9 to 1.1 keep 50.
      if (redToBlue > 2.0F) {
        redToBlue = 2.0F;
      }
      applyAdjustmentValues(brightness, saturation, contrast, (redToBlue < 0.9D) || (redToBlue > 1.1D) ? (int)((1.0F - redToBlue) * 10.0F + 50.0F) : 50);
    }
  }
  
  /**
   * Needs buttons filled by updateLabel; a negative tab yields the fixed label.
   */
  public String getButtonText(int tab)
  {
    if (tab >= 0) {
      return this.buttons[tab].getText().toString();
    }
    return "Effect";
  }
  
  /**
   * Returns true when the press was consumed. A visible tilt-shift fragment is told about the
   * press and removed; otherwise an open panel is closed with its edits rolled back.
   */
  public boolean handleBack()
  {
    if ((this.tiltFragment != null) && (this.tiltFragment.isVisible()))
    {
      this.tiltFragment.handleBackPress();
      removeTiltFragment();
      return true;
    }
    return closeControls();
  }
  
  Bitmap loadOverlay(int index)
  {
    if (isAdded())
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // Halves the decode size on each side when 1.024E07 or less is reported as available, the
      // same test applyTexture uses.
      options.inSampleSize = (EffectConstants.availableMemory() > 1.024E07 ? 1 : 2);
      // Index 0 and indexes past overlayResources return null. The caller owns the returned bitmap.
      if ((index > 0) && (index < EffectConstants.overlayResources.length))
      {
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), EffectConstants.overlayResources[index], options);
        if (overlay.getConfig() != Bitmap.Config.ARGB_8888)
        {
          Bitmap copy = overlay.copy(Bitmap.Config.ARGB_8888, false);
          if (copy != overlay) {
            overlay.recycle();
          }
          overlay = copy;
        }
        // A portrait 1000 by 1500 source with an 800 by 600 overlay meets the rotation test below,
        // so the overlay turns 90 degrees; a square source or a square overlay is not rotated.
        int width = overlay.getWidth();
        int height = overlay.getHeight();
        // rotate the texture to match the orientation of the source image
        if (((this.sourceHeight > this.sourceWidth) && (height < width)) || ((this.sourceHeight < this.sourceWidth) && (height > width)))
        {
          Matrix matrix = new Matrix();
          matrix.postRotate(90.0F);
          Bitmap rotated = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
          if (rotated != overlay) {
            overlay.recycle();
          }
          overlay = rotated;
        }
        return overlay;
      }
    }
    return null;
  }
  
  public void refreshPreview()
  {
    startApplyTask();
  }
  
  /**
   * Every button except cancel first snapshots parameters, so cancel rolls back to the state at
   * the last other press. Slider buttons pick a flipper page and an adjustment code, then fall
   * through to updateSeekBar; all other buttons return early.
   */
  public void onButtonClick(int id)
  {
    if (id != R.id.button_lib_cancel) {
      this.savedParameters.copyFrom(this.parameters);
    }
    if (id == R.id.button_fx)
    {
      showControl(0);
      return;
    }
    if (id == R.id.button_frame)
    {
      showControl(1);
      return;
    }
    if (id == R.id.button_light)
    {
      showControl(2);
      return;
    }
    if (id == R.id.button_texture)
    {
      showControl(3);
      return;
    }
    if (id == R.id.button_filter_reset)
    {
      resetParameters();
      return;
    }
    // These currentAdjustment codes must match the ones updateSeekBar and SeekBarListener read: 0
    // brightness, 1 contrast, 2 temperature, 3 saturation, 4 tint, 5 sharpen, 6 blur, 7
    // highlights, 8 shadows.
    if (id == R.id.button_brightness)
    {
      showControl(4);
      this.parameters.currentAdjustment = 0;
    }
    else if (id == R.id.button_contrast)
    {
      showControl(6);
      this.parameters.currentAdjustment = 1;
    }
    else if (id == R.id.button_temperature)
    {
      showControl(5);
      this.parameters.currentAdjustment = 2;
    }
    else if (id == R.id.button_saturation)
    {
      showControl(7);
      this.parameters.currentAdjustment = 3;
    }
    else if (id == R.id.button_tint)
    {
      showControl(8);
      this.parameters.currentAdjustment = 4;
    }
    else if (id == R.id.button_sharpen)
    {
      showControl(9);
      this.parameters.currentAdjustment = 5;
    }
    else if (id == R.id.button_blur)
    {
      showControl(10);
      this.parameters.currentAdjustment = 6;
    }
    else if (id == R.id.button_highlights)
    {
      showControl(11);
      this.parameters.currentAdjustment = 7;
    }
    else if (id == R.id.button_shadows)
    {
      showControl(12);
      this.parameters.currentAdjustment = 8;
    }
    else
    {
      if (id == R.id.button_tilt_shift)
      {
        // A running render still draws into previewBitmap, so the tap is dropped while it runs.
        if (this.applying) {
          return;
        }
        // Page 5 holds the tilt-shift container; tab -1 keeps the current label.
        this.controlFlipper.setDisplayedChild(5);
        updateLabel(-1);
        final FragmentManager fragmentManager = getFragmentManager();
        this.tiltFragment = ((TiltShiftFragment)fragmentManager.findFragmentByTag("my_tilt_fragment"));
        // With no fragment found under the tag, a new one is added. It gets the preview redrawn
        // from the source with glow applied, the blur and the current tilt parameters. Both of its
        // callbacks start a render that replaces this temporary image.
        if (this.tiltFragment == null)
        {
          this.tiltFragment = new TiltShiftFragment();
          if (this.previewBitmap == null) {
            this.previewBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
          } else {
            new Canvas(this.previewBitmap).drawBitmap(this.sourceBitmap, 0.0F, 0.0F, new Paint());
          }
          createBlurBitmap(getActivity());
          applyGlow(this.previewBitmap);
          this.tiltFragment.setBitmaps(this.previewBitmap, this.blurBitmap);
          this.tiltFragment.setTiltParameters(this.parameters.tiltParameters);
          this.tiltFragment.setTiltShiftListener(new TiltShiftFragment.TiltShiftListener()
          {
            @Override
            public void onCancel()
            {
              if (EffectFragment.this.busyListener != null) {
                EffectFragment.this.busyListener.onBusy(true);
              }
              EffectFragment.this.removeTiltFragment();
              EffectFragment.this.startApplyTask();
            }
            
            @Override
            public void onApply(TiltParameters tiltParameters)
            {
              if (EffectFragment.this.busyListener != null) {
                EffectFragment.this.busyListener.onBusy(true);
              }
              EffectFragment.this.parameters.tiltParameters = tiltParameters;
              FragmentTransaction transaction = fragmentManager.beginTransaction();
              transaction.remove(EffectFragment.this.tiltFragment);
              transaction.commit();
              EffectFragment.this.startApplyTask();
            }
          });
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          transaction.add(R.id.lyrebird_lib_tilt_fragment_container, this.tiltFragment, "my_tilt_fragment");
          transaction.commit();
          return;
        }
        // A fragment found under the tag is only shown again, and any bitmap it has lost is handed
        // back first.
        if (this.blurBitmap == null) {
          createBlurBitmap(getActivity());
        }
        if (this.tiltFragment.sourceBitmap == null) {
          this.tiltFragment.sourceBitmap = this.previewBitmap;
        }
        if (this.tiltFragment.blurBitmap == null) {
          this.tiltFragment.blurBitmap = this.blurBitmap;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.show(this.tiltFragment);
        transaction.commit();
        return;
      }
      if (id == R.id.button_auto_set_parameters)
      {
        autoSetParameters();
        return;
      }
      // Cancel restores the snapshot first and ok keeps the edits; both then close the panel,
      // while any other id does nothing.
      if (id == R.id.button_lib_cancel) {
        applyParameters();
      } else if (id != R.id.button_lib_ok) {
        return;
      }
      this.viewSwitcher.setDisplayedChild(1);
      return;
    }
    updateSeekBar();
  }
  
  /**
   * A freshly allocated array of zeros counts as not computed, as does any entry at or below zero.
   */
  boolean hasAutoParams()
  {
    if (this.autoParams == null) {
      return false;
    }
    for (int i = 0; i < this.autoParamCount; i++) {
      if (this.autoParams[i] <= 0.0F) {
        return false;
      }
    }
    return true;
  }
  
  void showControl(int tab)
  {
    // Tab changes made while onActivityCreated is still setting up are not reported to selectionListener.
    if ((!this.initializing) && (this.selectionListener != null)) {
      this.selectionListener.onSelectionChanged(tab);
    }
    // The panel opens and the auto-set button is hidden; it is shown again only for the slider
    // tabs below.
    this.viewSwitcher.setDisplayedChild(0);
    if (this.autoSetButton == null) {
      this.autoSetButton = getView().findViewById(R.id.button_auto_set_parameters);
    }
    this.autoSetButton.setVisibility(View.INVISIBLE);
    int displayedChild = this.controlFlipper.getDisplayedChild();
    // Among pages 0 to 4, moving to a higher page slides in from the right and moving to a lower
    // one slides in from the left, and an already displayed page is not animated again. Tab 13
    // matches no branch below and only opens the panel.
    if (tab == 0)
    {
      updateLabel(0);
      if (displayedChild == 0) {
        return;
      }
      this.controlFlipper.setInAnimation(this.slideInLeft);
      this.controlFlipper.setOutAnimation(this.slideOutRight);
      this.controlFlipper.setDisplayedChild(0);
    }
    if (tab == 1)
    {
      updateLabel(1);
      if (displayedChild == 1) {
        return;
      }
      if (displayedChild == 0)
      {
        this.controlFlipper.setInAnimation(this.slideInRight);
        this.controlFlipper.setOutAnimation(this.slideOutLeft);
      }
      else
      {
        this.controlFlipper.setInAnimation(this.slideInLeft);
        this.controlFlipper.setOutAnimation(this.slideOutRight);
      }
      this.controlFlipper.setDisplayedChild(1);
    }
    if (tab == 2)
    {
      updateLabel(2);
      if (displayedChild == 2) {
        return;
      }
      if ((displayedChild != 3) && (displayedChild != 4))
      {
        this.controlFlipper.setInAnimation(this.slideInRight);
        this.controlFlipper.setOutAnimation(this.slideOutLeft);
      }
      else
      {
        this.controlFlipper.setInAnimation(this.slideInLeft);
        this.controlFlipper.setOutAnimation(this.slideOutRight);
      }
      this.controlFlipper.setDisplayedChild(2);
    }
    if (tab == 3)
    {
      updateLabel(3);
      if (displayedChild == 3) {
        return;
      }
      if (displayedChild == 4)
      {
        this.controlFlipper.setInAnimation(this.slideInLeft);
        this.controlFlipper.setOutAnimation(this.slideOutRight);
      }
      else
      {
        this.controlFlipper.setInAnimation(this.slideInRight);
        this.controlFlipper.setOutAnimation(this.slideOutLeft);
      }
      this.controlFlipper.setDisplayedChild(3);
    }
    // all adjustment tabs share the seek bar page of the flipper
    if ((tab == 4) || (tab == 6) || (tab == 7) || (tab == 5) || (tab == 8) || (tab == 9) || (tab == 10) || (tab == 11) || (tab == 12))
    {
      updateLabel(tab);
      this.autoSetButton.setVisibility(View.VISIBLE);
      if (displayedChild != 4)
      {
        this.controlFlipper.setInAnimation(this.slideInRight);
        this.controlFlipper.setOutAnimation(this.slideOutLeft);
        this.controlFlipper.setDisplayedChild(4);
      }
    }
  }
  
  /**
   * Starts a render only when none is running; a request made during a render is not queued, so
   * the image shown reflects the state at that render's start until the next request. Exceptions
   * from execute are swallowed.
   */
  public void startApplyTask()
  {
    if ((this.applyTask == null) || (this.applyTask.getStatus() != BackgroundTask.Status.RUNNING))
    {
      this.applyTask = new ApplyTask();
      try
      {
        this.applyTask.execute();
      }
      catch (Exception e) {}
    }
  }
  
  public void setTab(int tab)
  {
    // Only tabs 0 to 13 are accepted. The tab is stored even before the view exists, and onActivityCreated shows
    // it later.
    if ((tab >= 0) && (tab < 14))
    {
      this.currentTab = tab;
      if (getView() != null) {
        showControl(tab);
      }
    }
  }
  
  /**
   * Passing true stores it in the shared EffectConstants flag, which marks pro content as unlocked
   * for every click listener.
   */
  public void setProLocked(boolean paramBoolean)
  {
    EffectConstants.proUnlocked = paramBoolean;
  }
  
  /**
   * Returns -1 until onActivityCreated has found the flipper.
   */
  public int getCurrentControl()
  {
    if (this.controlFlipper != null) {
      return this.controlFlipper.getDisplayedChild();
    }
    return -1;
  }
  
  public void setNavigationHidden(boolean hidden)
  {
    this.navigationHidden = hidden;
  }
  
  public void onApply()
  {
    // This copies the current values into the snapshot, so a later applyParameters sees no
    // difference and keeps them, as ok does.
    this.savedParameters.copyFrom(this.parameters);
    this.viewSwitcher.setDisplayedChild(1);
  }
  
  public void onCancel()
  {
    // This restores the snapshot when it differs, discarding edits made since the last button
    // press, as cancel does.
    applyParameters();
    this.viewSwitcher.setDisplayedChild(1);
  }
  
  /**
   * Resets and re-renders; resetAndRefresh does the same without starting a render.
   */
  void resetParameters()
  {
    this.parameters.reset();
    refreshUi();
  }
  
  void resetAndRefresh()
  {
    this.parameters.reset();
    syncAdapters();
    updateSeekBar();
  }
  
  /**
   * The seek bar and adapters are synced before the render starts.
   */
  void refreshUi()
  {
    updateSeekBar();
    syncAdapters();
    startApplyTask();
  }
  
  /**
   * A changed progress also reaches SeekBarListener, which writes the same value back into
   * parameters; an unknown adjustment code shows 50.
   */
  void updateSeekBar()
  {
    int adjustment = this.parameters.currentAdjustment;
    int progress = adjustment == 0 ? this.parameters.getBrightness()
        : adjustment == 1 ? this.parameters.getContrast()
        : adjustment == 2 ? this.parameters.getTemperature()
        : adjustment == 3 ? this.parameters.saturationProgress
        : adjustment == 4 ? this.parameters.getTint()
        : adjustment == 5 ? this.parameters.getSharpen()
        : adjustment == 6 ? this.parameters.getBlur()
        : adjustment == 7 ? this.parameters.getHighlights()
        : adjustment == 8 ? this.parameters.getShadows() : 50;
    this.seekBar.setProgress(progress);
  }
  
  void syncAdapters()
  {
    this.textureAdapter.setSelectedIndex(this.parameters.textureIndex);
    this.borderAdapter.setSelectedIndex(this.parameters.borderIndex);
    this.overlayAdapter.setSelectedIndex(this.parameters.overlayIndex);
    this.filterAdapter.setSelectedIndex(this.parameters.filterIndex);
  }
  
  /**
   * A registered proPromptListener takes over; otherwise a long toast is shown at the center
   * (gravity 17), with its offsets halved.
   */
  void showProPrompt()
  {
    if (this.proPromptListener != null)
    {
      this.proPromptListener.onProRequired();
      return;
    }
    Toast localToast = Toast.makeText(this.context, getString(R.string.buy_pro), 1);
    localToast.setGravity(17, localToast.getXOffset() / 2, localToast.getYOffset() / 2);
    localToast.show();
  }
  
  /**
   * Returns false when the panel is already closed; otherwise the edits since the last snapshot
   * are rolled back and the panel is closed.
   */
  public boolean closeControls()
  {
    if (this.viewSwitcher.getDisplayedChild() != 0) {
      return false;
    }
    applyParameters();
    this.viewSwitcher.setDisplayedChild(1);
    return true;
  }
  
  /**
   * One render pass: onPreExecute marks the fragment busy and shows the dialog, doInBackground
   * rebuilds previewBitmap, and onPostExecute clears the flag and hands the image over.
   */
  class ApplyTask
    extends BackgroundTask<Void, Void, Void>
  {
    /**
     * Copy at 0.4 scale, kept for this task with cachedIndex naming the preview it holds.
     */
    Bitmap scaledBitmap;
    int cachedIndex = -1;
    Matrix scaleMatrix = new Matrix();
    Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    
    /**
     * Returns the cached copy for a repeated index; otherwise it sizes the copy once, with even
     * dimensions, and on later calls redraws the source into it at 0.4 scale.
     */
    public Bitmap getPreview(int previewIndex)
    {
      if ((this.cachedIndex == previewIndex) && (this.scaledBitmap != null)) {
        return this.scaledBitmap;
      }
      if (this.scaledBitmap == null)
      {
        // A 1003-wide source gives 401.2, rounded to 401 and bumped to 402; drawn back at 2.5 this
        // covers 1005 pixels.
        int width = Math.round(EffectFragment.this.sourceBitmap.getWidth() * 0.4F);
        int height = Math.round(EffectFragment.this.sourceBitmap.getHeight() * 0.4F);
        // keep both dimensions even
        if (width % 2 == 1) {
          width++;
        }
        if (height % 2 == 1) {
          height++;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
        {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inDither = true;
          options.inScaled = false;
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          options.inPurgeable = true;
          this.scaledBitmap = BlurHelper.scaleBitmap(EffectFragment.this.sourceBitmap, width, height, false);
        }
        else
        {
          this.scaledBitmap = Bitmap.createScaledBitmap(EffectFragment.this.sourceBitmap, width, height, false);
        }
      }
      else
      {
        Canvas canvas = new Canvas(this.scaledBitmap);
        this.scaleMatrix.reset();
        this.scaleMatrix.postScale(0.4F, 0.4F);
        canvas.drawBitmap(EffectFragment.this.sourceBitmap, this.scaleMatrix, this.scalePaint);
      }
      EffectFragment.applyPreviewEffect(this.scaledBitmap, previewIndex);
      this.cachedIndex = previewIndex;
      return this.scaledBitmap;
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
      // When the fragment is detached, nothing is drawn and the busy flag is cleared at the end.
      if (EffectFragment.this.isAdded())
      {
        // The first render allocates a mutable copy of the source; later renders draw the source
        // over it, which wipes earlier effects.
        if (EffectFragment.this.previewBitmap == null) {
          EffectFragment.this.previewBitmap = EffectFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
          new Canvas(EffectFragment.this.previewBitmap).drawBitmap(EffectFragment.this.sourceBitmap, 0.0F, 0.0F, new Paint());
        }
        Canvas canvas = new Canvas(EffectFragment.this.previewBitmap);
        canvas.drawBitmap(EffectFragment.this.sourceBitmap, 0.0F, 0.0F, new Paint());
        int previewIndex = EffectFragment.this.parameters.previewIndex;
        if (previewIndex > 0)
        {
          Bitmap preview = getPreview(previewIndex);
          Canvas previewCanvas = new Canvas(EffectFragment.this.previewBitmap);
          this.scaleMatrix.reset();
          this.scaleMatrix.postScale(2.5F, 2.5F);
          previewCanvas.drawBitmap(preview, this.scaleMatrix, this.scalePaint);
        }
        // The blur is built on demand, only when a tilt-shift mode is active.
        if ((EffectFragment.this.parameters.tiltParameters != null) && (EffectFragment.this.parameters.tiltParameters.mode != TiltParameters.Mode.NONE) && (EffectFragment.this.blurBitmap == null)) {
          EffectFragment.this.createBlurBitmap(EffectFragment.this.getActivity());
        }
        if ((EffectFragment.this.parameters.tiltParameters != null) && (EffectFragment.this.blurBitmap != null) && (EffectFragment.this.parameters.tiltParameters.mode != TiltParameters.Mode.NONE))
        {
          TiltShiftRenderer.draw(canvas, EffectFragment.this.blurBitmap, EffectFragment.this.previewBitmap.getWidth(), EffectFragment.this.previewBitmap.getHeight(), EffectFragment.this.parameters.tiltParameters);
          EffectFragment.this.applyGlow(EffectFragment.this.previewBitmap);
        }
        // If the fragment detached during tilt-shift, the task is cancelled instead of running the
        // filter chain.
        if (EffectFragment.this.isAdded())
        {
          applyFilterChain(EffectFragment.this.previewBitmap);
          return null;
        }
        cancel(true);
      }
      EffectFragment.this.applying = false;
      return null;
    }
    
    /**
     * Layers are applied in a fixed order (numbered filter, slider color changes, sharpen, blur,
     * overlay, texture, then border), each drawing over the result of the one before.
     */
    void applyFilterChain(Bitmap bitmap)
    {
      int filterIndex = EffectFragment.this.parameters.filterIndex;
      // Indexes up to 33 are the built-in filters; from 34 the light filters take over, so filter
      // 36 runs light filter 2.
      if (filterIndex <= 33)
      {
        EffectFragment.applyFilter(filterIndex, bitmap);
      }
      else
      {
        if (EffectFragment.this.lightFilterHelper == null) {
          EffectFragment.this.lightFilterHelper = new LightFilterHelper(EffectFragment.this.context);
        }
        EffectFragment.this.lightFilterHelper.applyFilter(bitmap, EffectFragment.this.parameters.filterIndex - 34);
      }
      // The color pass runs only when some value differs from neutral, which is 0, or a saturation
      // factor of 1, so the full pass is skipped otherwise.
      if ((EffectFragment.this.parameters.brightnessValue != 0) || (EffectFragment.this.parameters.contrastValue != 0) || (EffectFragment.this.parameters.getTemperatureValue() != 0) || (EffectFragment.this.parameters.getSaturationValue() != 1.0F) || (EffectFragment.this.parameters.getTintValue() != 0) || (EffectFragment.this.parameters.highlightsValue != 0.0F) || (EffectFragment.this.parameters.shadowsValue != 0.0F)) {
        applyColorAdjust(bitmap);
      }
      // A sharpen value of 25 gives an amount of 0.5, and 50 gives 1.0.
      if (EffectFragment.this.parameters.getSharpen() > 0) {
        EffectFragment.applySharpen(bitmap, EffectFragment.this.parameters.getSharpen() / 50.0F);
      }
      // blurValue is used as the opacity of the blurred layer, which applyBlurLayer caps at 1.
      if (EffectFragment.this.parameters.blurValue > 0.0F)
      {
        EffectFragment.applyBlurLayer(bitmap, 18, EffectFragment.this.parameters.blurValue);
      }
      // loadOverlay returns null for index 0, which skips the overlay step.
      Bitmap overlay = EffectFragment.this.loadOverlay(EffectFragment.this.parameters.overlayIndex);
      if ((overlay != null) && (!overlay.isRecycled())) {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) || (EffectFragment.getOverlayBlendType(EffectFragment.this.overlayAdapter.getSelectedIndex()) != 0)) {
          EffectFragment.this.drawBlended(overlay, bitmap, EffectFragment.getOverlayBlendType(EffectFragment.this.parameters.overlayIndex));
        } else {
          EffectFragment.blendOverlayLegacy(overlay, bitmap, EffectFragment.getOverlayBlendType(EffectFragment.this.parameters.overlayIndex));
        }
      }
      EffectFragment.this.applyTexture(bitmap, EffectFragment.this.parameters.textureIndex, false);
      // With an external adapterListener, borders are left to that handler and not drawn here.
      if (EffectFragment.this.adapterListener == null) {
        EffectFragment.this.applyBorder(bitmap, EffectFragment.this.parameters.borderIndex, false);
      }
      Canvas canvas = new Canvas(bitmap);
      if (EffectFragment.this.parameters.filterIndex < 2) {
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, new Paint());
      }
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
      EffectFragment.this.applying = false;
      try
      {
        // The dialog may be null after onCreate clears it; any failure while dismissing is ignored.
        EffectFragment.this.progressDialog.dismiss();
      }
      catch (Exception e) {}
      // A fragment detached in the meantime does not deliver the image.
      if (EffectFragment.this.isAdded()) {
        EffectFragment.this.resultListener.onResult(EffectFragment.this.previewBitmap);
      }
    }
    
    void applyColorAdjust(Bitmap bitmap)
    {
      EffectFragment.applyColorAdjustments(bitmap, EffectFragment.this.parameters.brightnessValue, EffectFragment.this.parameters.contrastValue, EffectFragment.this.parameters.getTemperatureValue(), EffectFragment.this.parameters.getSaturationValue(), EffectFragment.this.parameters.getTintValue(), EffectFragment.this.parameters.highlightsValue, EffectFragment.this.parameters.shadowsValue);
    }
    
    /**
     * Sets applying before the render begins, so the tilt-shift button does not hand out
     * previewBitmap while it is being redrawn; dialog failures are ignored.
     */
    @Override
    protected void onPreExecute()
    {
      EffectFragment.this.applying = true;
      try
      {
        if (EffectFragment.this.progressDialog == null) {
          EffectFragment.this.progressDialog = new ProgressDialog(EffectFragment.this.context);
        }
        EffectFragment.this.progressDialog.show();
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Value listeners like this one only record the index in parameters; a render waits for a click
   * listener or another trigger.
   */
  class FilterSelectListener
    implements ItemAdapter.ValueListener
  {
    @Override
    public void onValueChanged(int index)
    {
      EffectFragment.this.parameters.filterIndex = index;
    }
  }
  
  /**
   * While pro is locked, a click past lastFreeIndex shows the prompt and renders nothing; other
   * clicks commit all four selections and render.
   */
  class FilterChangeListener
    implements ItemAdapter.ItemClickListener
  {
    @Override
    public void onItemClick(int paramInt)
    {
      if ((!EffectConstants.proUnlocked) && (paramInt > EffectFragment.this.filterAdapter.lastFreeIndex))
      {
        EffectFragment.this.showProPrompt();
        return;
      }
      EffectFragment.this.captureSelections();
    }
  }
  
  class OverlaySelectListener
    implements ItemAdapter.ValueListener
  {
    @Override
    public void onValueChanged(int index)
    {
      EffectFragment.this.parameters.overlayIndex = index;
    }
  }
  
  /**
   * Same pro check as FilterChangeListener, against the overlay list's own lastFreeIndex.
   */
  class OverlayChangeListener
    implements ItemAdapter.ItemClickListener
  {
    @Override
    public void onItemClick(int paramInt)
    {
      if ((!EffectConstants.proUnlocked) && (paramInt > EffectFragment.this.overlayAdapter.lastFreeIndex))
      {
        EffectFragment.this.showProPrompt();
        return;
      }
      EffectFragment.this.captureSelections();
    }
  }
  
  class TextureSelectListener
    implements ItemAdapter.ValueListener
  {
    @Override
    public void onValueChanged(int index)
    {
      EffectFragment.this.parameters.textureIndex = index;
    }
  }
  
  /**
   * Same pro check as FilterChangeListener, against the texture list's own lastFreeIndex.
   */
  class TextureChangeListener
    implements ItemAdapter.ItemClickListener
  {
    @Override
    public void onItemClick(int paramInt)
    {
      if ((!EffectConstants.proUnlocked) && (paramInt > EffectFragment.this.textureAdapter.lastFreeIndex))
      {
        EffectFragment.this.showProPrompt();
        return;
      }
      EffectFragment.this.captureSelections();
    }
  }
  
  class BorderSelectListener
    implements ItemAdapter.ValueListener
  {
    @Override
    public void onValueChanged(int index)
    {
      EffectFragment.this.parameters.borderIndex = index;
    }
  }
  
  /**
   * Same pro check against the border list; it is used only when setupAdapters found no external
   * adapterListener.
   */
  class BorderChangeListener
    implements ItemAdapter.ItemClickListener
  {
    @Override
    public void onItemClick(int paramInt)
    {
      if ((!EffectConstants.proUnlocked) && (paramInt > EffectFragment.this.borderAdapter.lastFreeIndex))
      {
        EffectFragment.this.showProPrompt();
        return;
      }
      EffectFragment.this.captureSelections();
    }
  }
  
  /**
   * Receives previewBitmap itself, which the next render overwrites in place.
   */
  public interface ResultListener
  {
    void onResult(Bitmap bitmap);
  }
  
  /**
   * Stores the value for the current adjustment code on every progress change, but starts a render
   * only when the drag ends.
   */
  class SeekBarListener
    implements SeekBar.OnSeekBarChangeListener
  {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      if (EffectFragment.this.seekHint == null) {
        EffectFragment.this.seekHint = EffectFragment.this.getView().findViewById(R.id.seekbar_hint);
      }
      if (EffectFragment.this.hintParams == null) {
        EffectFragment.this.hintParams = ((LinearLayout.LayoutParams)EffectFragment.this.seekHint.getLayoutParams());
      }
      // move the hint so it stays centered above the thumb
      Rect thumbBounds = ((CustomSeekBarHint)seekBar).getSeekBarThumb().getBounds();
      // The cast above requires the seek bar in the layout to be a CustomSeekBarHint.
      EffectFragment.this.seekHint.setText(String.valueOf(progress));
      EffectFragment.this.seekHint.getPaint().getTextBounds(EffectFragment.this.seekHint.getText().toString(), 0, EffectFragment.this.seekHint.getText().length(), EffectFragment.this.textBounds);
      // A thumb centered at x 300 with text 40 pixels wide gives the hint a left margin of 280.
      EffectFragment.this.hintParams.setMargins(thumbBounds.centerX() - EffectFragment.this.textBounds.width() / 2, 0, 0, 0);
      EffectFragment.this.seekHint.setLayoutParams(EffectFragment.this.hintParams);
      int adjustment = EffectFragment.this.parameters.currentAdjustment;
      if (adjustment == 0) {
        EffectFragment.this.parameters.setBrightness(progress);
      } else if (adjustment == 1) {
        EffectFragment.this.parameters.setContrast(progress);
      } else if (adjustment == 2) {
        EffectFragment.this.parameters.setTemperature(progress);
      } else if (adjustment == 3) {
        EffectFragment.this.parameters.setSaturation(progress);
      } else if (adjustment == 4) {
        EffectFragment.this.parameters.setTint(progress);
      } else if (adjustment == 5) {
        EffectFragment.this.parameters.setSharpen(progress);
      } else if (adjustment == 6) {
        EffectFragment.this.parameters.setBlur(progress);
      } else if (adjustment == 7) {
        EffectFragment.this.parameters.setHighlights(progress);
      } else if (adjustment == 8) {
        EffectFragment.this.parameters.setShadows(progress);
      }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
      if (EffectFragment.this.seekHint == null) {
        EffectFragment.this.seekHint = EffectFragment.this.getView().findViewById(R.id.seekbar_hint);
      }
      EffectFragment.this.seekHint.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      if (EffectFragment.this.seekHint == null) {
        EffectFragment.this.seekHint = EffectFragment.this.getView().findViewById(R.id.seekbar_hint);
      }
      EffectFragment.this.seekHint.setVisibility(View.INVISIBLE);
      // Only the end of a drag starts a render, so intermediate positions start no work.
      EffectFragment.this.refreshPreview();
    }
  }
}
