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
  public static Paint grayscalePaint;
  static boolean cacheDirty;
  public static Paint sepiaPaint;
  SeekBar seekBar;
  LinearLayout.LayoutParams hintParams;
  private Animation slideInLeft;
  private Animation slideOutLeft;
  private Animation slideInRight;
  private Animation slideOutRight;
  private Bitmap sourceBitmap;
  Button[] buttons;
  TextView seekHint;
  ItemAdapter textureAdapter;
  TiltShiftFragment tiltFragment;
  ViewFlipper controlFlipper;
  private ViewSwitcher viewSwitcher;
  private boolean navigationHidden;
  public ProgressDialog progressDialog;
  Activity activity;
  TextView currentLabel;
  float[] autoParams;
  int sourceHeight;
  ResultListener resultListener;
  Bitmap blurBitmap;
  int sourceWidth;
  BlurHelper blurHelper;
  ItemAdapter borderAdapter;
  View autoSetButton;
  EffectConstants.ProPromptListener proPromptListener;
  Context context;
  EffectConstants.PrepareListener prepareListener;
  ItemAdapter filterAdapter;
  Bitmap previewBitmap;
  EffectConstants.RefreshListener refreshListener;
  ApplyTask applyTask;
  LightFilterHelper lightFilterHelper;
  EffectCallbacks.BusyListener busyListener;
  EffectCallbacks.SelectionListener selectionListener;
  boolean applying;
  ItemAdapter overlayAdapter;
  public EffectParameters parameters;
  ItemAdapter.ItemClickListener adapterListener = null;
  SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
  EffectParameters savedParameters = new EffectParameters();
  int autoParamCount = 4;
  Rect textBounds = new Rect();
  int currentTab = 0;
  private boolean initializing = true;
  private int adapterAnimationDuration = 1000;
  
  private static void applyFilter8(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 1.2F, 1.2F, 1.2F, 20.0F);
  }
  
  private static void applyFilter3(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.1F, 1.2F, 1.0F, 0.8F, 0.0F);
  }
  
  private static void applyFilter13(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.0F, 0.7F, 1.2F, 0.7F, 0.0F);
  }
  
  private static void applyFilter14(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.7F, 1.25F, 1.1F, 0.7F, 10.0F);
  }
  
  private static void applyFilter15(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.2F, 0.7F, 1.1F, 1.15F, 0.0F);
  }
  
  private static void applyFilter16(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 1.1F, 0.75F, 1.3F, 0.0F);
  }
  
  private static void applyFilter28(Bitmap paramBitmap)
  {
    // negative
    applyMatrix(paramBitmap, new float[] { -1.0F, 0.0F, 0.0F, 0.0F, 255.0F, 0.0F, -1.0F, 0.0F, 0.0F, 255.0F, 0.0F, 0.0F, -1.0F, 0.0F, 255.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
  }
  
  private static void applyFilter6(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.6F, 0.9F, 0.9F, 0.9F, 30.0F);
  }
  
  private static void applyFilter7(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 0.7F, 0.7F, 0.7F, 0.0F);
  }
  
  /**
   * Draws the bitmap onto itself with the saturation set, then each channel scaled and shifted.
   */
  private static void applyTone(Bitmap paramBitmap, float paramSaturation, float paramRed, float paramGreen, float paramBlue, float paramShift)
  {
    ColorMatrix localMatrix = new ColorMatrix();
    localMatrix.setSaturation(paramSaturation);
    localMatrix.postConcat(new ColorMatrix(new float[] { paramRed, 0.0F, 0.0F, 0.0F, paramShift, 0.0F, paramGreen, 0.0F, 0.0F, paramShift, 0.0F, 0.0F, paramBlue, 0.0F, paramShift, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F }));
    applyMatrix(paramBitmap, localMatrix.getArray());
  }
  
  private static void applyMatrix(Bitmap paramBitmap, float[] paramMatrix)
  {
    Paint localPaint = new Paint();
    localPaint.setColorFilter(new ColorMatrixColorFilter(paramMatrix));
    new Canvas(paramBitmap).drawBitmap(paramBitmap, 0.0F, 0.0F, localPaint);
  }
  
  private static void applySepia(Bitmap paramBitmap)
  {
    // The bitmap is drawn onto itself through the color filter, so it must be mutable.
    new Canvas(paramBitmap).drawBitmap(paramBitmap, 0.0F, 0.0F, sepiaPaint);
  }
  
  /**
   * Applies the built-in filter with the given index; indexes from 34 on are left to LightFilterHelper.
   */
  public static void applyFilter(int paramInt, Bitmap paramBitmap)
  {
    // Index 0 and every index from 34 up map to -1, which draws nothing. Otherwise the index is
    // shifted down by one: 1 is grayscale, 2 is sepia, 5 calls applyFilter5. On SDK 7 nothing is
    // applied at all.
    int i = (paramInt >= 34 ? 0 : paramInt) - 1;
    if ((Build.VERSION.SDK_INT != 7) && (i != -1)) {
      if (i == 0) {
        applyGrayscale(paramBitmap);
      } else if (i == 1) {
        applySepia(paramBitmap);
      } else if (i == 2) {
        applyFilter3(paramBitmap);
      } else if (i == 3) {
        applyFilter4(paramBitmap);
      } else if (i == 4) {
        applyFilter5(paramBitmap);
      } else if (i == 5) {
        applyFilter6(paramBitmap);
      } else if (i == 6) {
        applyFilter7(paramBitmap);
      } else if (i == 7) {
        applyFilter8(paramBitmap);
      } else if (i == 8) {
        applyFilter9(paramBitmap);
      } else if (i == 9) {
        applyFilter10(paramBitmap);
      } else if (i == 10) {
        applyFilter11(paramBitmap);
      } else if (i == 11) {
        applyFilter12(paramBitmap);
      } else if (i == 12) {
        applyFilter13(paramBitmap);
      } else if (i == 13) {
        applyFilter14(paramBitmap);
      } else if (i == 14) {
        applyFilter15(paramBitmap);
      } else if (i == 15) {
        applyFilter16(paramBitmap);
      } else if (i == 16) {
        applyFilter17(paramBitmap);
      } else if (i == 17) {
        applyFilter18(paramBitmap);
      } else if (i == 18) {
        applyFilter19(paramBitmap);
      } else if (i == 19) {
        applyFilter20(paramBitmap);
      } else if (i == 20) {
        applyFilter21(paramBitmap);
      } else if (i == 21) {
        applyFilter22(paramBitmap);
      } else if (i == 22) {
        applyFilter23(paramBitmap);
      } else if (i == 23) {
        applyFilter24(paramBitmap);
      } else if (i == 24) {
        applyFilter25(paramBitmap);
      } else if (i == 25) {
        applyFilter26(paramBitmap);
      } else if (i == 26) {
        applyFilter27(paramBitmap);
      } else if (i == 27) {
        applyFilter28(paramBitmap);
      } else if (i == 28) {
        applyFilter29(paramBitmap);
      } else if (i == 29) {
        applyFilter30(paramBitmap);
      } else if (i == 30) {
        applyFilter31(paramBitmap);
      } else if (i == 31) {
        applyFilter32(paramBitmap);
      } else if (i == 32) {
        applyFilter33(paramBitmap);
      }
    }
  }
  
  public static void applyPreviewEffect(Bitmap paramBitmap, int paramInt) {}
  
  public static void analyzeBitmap(Bitmap paramBitmap, float[] paramArrayOfFloat)
  {
    // [0] saturation to add (more for dull pictures), [1] how far the middle 90% of the
    // brightness falls short of the full range, [2] mean brightness, [3] red to blue. All stay
    // above 0, so the result counts as computed.
    int i = paramBitmap.getWidth();
    int j = paramBitmap.getHeight();
    int[] arrayOfPixels = new int[i * j];
    paramBitmap.getPixels(arrayOfPixels, 0, i, 0, 0, i, j);
    int[] arrayOfHistogram = new int[256];
    double d1 = 0.0D;
    double d2 = 0.0D;
    double d3 = 0.0D;
    double d4 = 0.0D;
    for (int k : arrayOfPixels)
    {
      int m = k >> 16 & 0xFF;
      int n = k >> 8 & 0xFF;
      int i1 = k & 0xFF;
      int i2 = Math.max(m, Math.max(n, i1));
      int i3 = (m * 299 + n * 587 + i1 * 114) / 1000;
      arrayOfHistogram[i3] += 1;
      d1 += (i2 == 0 ? 0 : (i2 - Math.min(m, Math.min(n, i1))) / (double)i2);
      d2 += i3;
      d3 += m;
      d4 += i1;
    }
    int i4 = arrayOfPixels.length;
    int i5 = -1;
    int i6 = 0;
    for (int i7 = 0; i7 < 256; i7++)
    {
      i6 += arrayOfHistogram[i7];
      if ((i5 < 0) && (i6 > i4 * 0.05D)) {
        i5 = i7;
      }
      if (i6 >= i4 * 0.95D)
      {
        paramArrayOfFloat[1] = Math.max(0.01F, 1.0F - (i7 - i5) / 255.0F);
        break;
      }
    }
    paramArrayOfFloat[0] = Math.max(0.01F, (0.6F - (float)(d1 / i4)) * 1.5F);
    paramArrayOfFloat[2] = Math.max(0.01F, (float)(d2 / i4 / 255.0D));
    paramArrayOfFloat[3] = (float)((d3 + i4) / (d4 + i4));
  }
  
  private static void applyBlurLayer(Bitmap paramBitmap, int paramInt, float paramFloat)
  {
    // A copy blurred with the radius is laid over the bitmap at the given share, 1.0 covering it.
    Bitmap localBitmap = new BlurHelper().blur(null, paramBitmap, paramInt);
    Paint localPaint = new Paint();
    localPaint.setAlpha(Math.round(255.0F * Math.min(1.0F, paramFloat)));
    new Canvas(paramBitmap).drawBitmap(localBitmap, 0.0F, 0.0F, localPaint);
    localBitmap.recycle();
  }
  
  private static void applySharpen(Bitmap paramBitmap, float paramFloat)
  {
    // Unsharp mask: each channel moves away from a blurred copy by the given share of the
    // difference, so edges gain contrast and flat areas stay as they are.
    Bitmap localBitmap = new BlurHelper().blur(null, paramBitmap, 2);
    int j = paramBitmap.getWidth();
    int k = paramBitmap.getHeight();
    int[] arrayOfPixels = new int[j * k];
    int[] arrayOfBlurred = new int[j * k];
    paramBitmap.getPixels(arrayOfPixels, 0, j, 0, 0, j, k);
    localBitmap.getPixels(arrayOfBlurred, 0, j, 0, 0, j, k);
    localBitmap.recycle();
    for (int m = 0; m < arrayOfPixels.length; m++)
    {
      int n = arrayOfPixels[m] & 0xFF000000;
      for (int i1 = 0; i1 <= 16; i1 += 8)
      {
        int i2 = arrayOfPixels[m] >> i1 & 0xFF;
        n |= Math.max(0, Math.min(255, Math.round(i2 + paramFloat * (i2 - (arrayOfBlurred[m] >> i1 & 0xFF))))) << i1;
      }
      arrayOfPixels[m] = n;
    }
    paramBitmap.setPixels(arrayOfPixels, 0, j, 0, 0, j, k);
  }
  
  private static void applyColorAdjustments(Bitmap paramBitmap, int paramInt1, int paramInt2, int paramInt3, float paramFloat1, int paramInt4, float paramFloat2, float paramFloat3)
  {
    // Saturation first, then contrast around the middle gray, brightness added to every channel,
    // temperature added to red and taken from blue, tint added to green.
    float f1 = (100 + paramInt2) / 100.0F;
    float f2 = 128.0F * (1.0F - f1) + paramInt1;
    ColorMatrix localMatrix = new ColorMatrix();
    localMatrix.setSaturation(paramFloat1);
    localMatrix.postConcat(new ColorMatrix(new float[] { f1, 0.0F, 0.0F, 0.0F, f2 + paramInt3, 0.0F, f1, 0.0F, 0.0F, f2 + paramInt4, 0.0F, 0.0F, f1, 0.0F, f2 - paramInt3, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F }));
    applyMatrix(paramBitmap, localMatrix.getArray());
    if ((paramFloat2 == 0.0F) && (paramFloat3 == 0.0F)) {
      return;
    }
    // Highlights lift or lower the bright tones and shadows the dark ones, by up to 80 levels.
    int[] arrayOfLevels = new int[256];
    for (int i = 0; i < 256; i++)
    {
      float f3 = i / 255.0F;
      arrayOfLevels[i] = Math.max(0, Math.min(255, Math.round(i + 80.0F * (paramFloat2 * f3 * f3 + paramFloat3 * (1.0F - f3) * (1.0F - f3)))));
    }
    int j = paramBitmap.getWidth();
    int k = paramBitmap.getHeight();
    int[] arrayOfPixels = new int[j * k];
    paramBitmap.getPixels(arrayOfPixels, 0, j, 0, 0, j, k);
    for (int m = 0; m < arrayOfPixels.length; m++)
    {
      int n = arrayOfPixels[m];
      arrayOfPixels[m] = (n & 0xFF000000) | arrayOfLevels[n >> 16 & 0xFF] << 16 | arrayOfLevels[n >> 8 & 0xFF] << 8 | arrayOfLevels[n & 0xFF];
    }
    paramBitmap.setPixels(arrayOfPixels, 0, j, 0, 0, j, k);
  }
  
  private static Bitmap blendOverlayLegacy(Bitmap paramBitmap1, Bitmap paramBitmap2, int paramInt)
  {
    return null;
  }
  
  private static void applyFilter4(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 0.8F, 1.0F, 1.25F, 0.0F);
  }
  
  private static void applyFilter5(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.8F, 1.0F, 1.0F, 1.0F, 0.0F);
  }
  
  private static void applyFilter12(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.0F, 0.7F, 0.8F, 1.3F, 0.0F);
  }
  
  private static void applyFilter11(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.0F, 1.3F, 0.7F, 0.7F, 0.0F);
  }
  
  private static void applyFilter9(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 0.85F, 1.2F, 0.85F, 0.0F);
  }
  
  private static void applyFilter10(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 1.2F, 0.8F, 1.2F, 0.0F);
  }
  
  private static void applyGrayscale(Bitmap paramBitmap)
  {
    new Canvas(paramBitmap).drawBitmap(paramBitmap, 0.0F, 0.0F, grayscalePaint);
  }
  
  static int getBorderBlendType(int paramInt)
  {
    return 0;
  }
  
  private static void applyFilter19(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 0.6F, 0.6F, 0.6F, 50.0F);
  }
  
  static int getOverlayBlendType(int paramInt)
  {
    // Only 2 maps to 2; every other index maps to 1, and 0 is never returned.
    if (paramInt == 2) {
      return 2;
    }
    return 1;
  }
  
  private static void applyFilter17(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.3F, 1.0F, 1.0F, 1.0F, 40.0F);
  }
  
  private void updateLabel(int paramInt)
  {
    if (this.buttons == null)
    {
      // Slots follow showControl's tab numbers, not layout order, so slot 5 is temperature and
      // slot 6 is contrast.
      this.buttons = new Button[14];
      this.buttons[0] = ((Button)getView().findViewById(R.id.button_fx));
      this.buttons[1] = ((Button)getView().findViewById(R.id.button_frame));
      this.buttons[2] = ((Button)getView().findViewById(R.id.button_light));
      this.buttons[3] = ((Button)getView().findViewById(R.id.button_texture));
      this.buttons[4] = ((Button)getView().findViewById(R.id.button_brightness));
      this.buttons[6] = ((Button)getView().findViewById(R.id.button_contrast));
      this.buttons[5] = ((Button)getView().findViewById(R.id.button_temperature));
      this.buttons[7] = ((Button)getView().findViewById(R.id.button_saturation));
      this.buttons[8] = ((Button)getView().findViewById(R.id.button_tint));
      this.buttons[9] = ((Button)getView().findViewById(R.id.button_sharpen));
      this.buttons[10] = ((Button)getView().findViewById(R.id.button_blur));
      this.buttons[11] = ((Button)getView().findViewById(R.id.button_highlights));
      this.buttons[12] = ((Button)getView().findViewById(R.id.button_shadows));
      this.buttons[13] = ((Button)getView().findViewById(R.id.button_tilt_shift));
    }
    // A negative index leaves the label as it is; the tilt-shift page passes -1.
    if (paramInt >= 0) {
      this.currentLabel.setText(this.buttons[paramInt].getText());
    }
  }
  
  private static void applyFilter29(Bitmap paramBitmap)
  {
    // red and blue swapped
    applyMatrix(paramBitmap, new float[] { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
  }
  
  private static void applyFilter30(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.4F, 0.9F, 1.3F, 0.6F, 0.0F);
  }
  
  private static void applyFilter31(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.9F, 0.85F, 1.0F, 1.35F, 10.0F);
  }
  
  private static void applyFilter32(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.2F, 1.35F, 0.85F, 0.75F, 5.0F);
  }
  
  private static void applyFilter33(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.0F, 0.85F, 1.0F, 1.15F, 25.0F);
  }
  
  private static void applyFilter18(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 1.5F, 1.5F, 1.5F, -64.0F);
  }
  
  private static void applyFilter20(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.5F, 1.15F, 1.0F, 0.75F, 20.0F);
  }
  
  private static void applyFilter21(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 0.6F, 1.1F, 1.2F, 15.0F);
  }
  
  /**
   * Restores the saved parameters if the current ones differ from them.
   */
  private void applyParameters()
  {
    // applyParameters copies savedParameters back over the current ones, then reselects every
    // adapter and re-renders.
    if (this.parameters.differsFrom(this.savedParameters))
    {
      this.parameters.copyFrom(this.savedParameters);
      this.textureAdapter.setSelectedIndex(this.parameters.textureIndex);
      this.borderAdapter.setSelectedIndex(this.parameters.borderIndex);
      // An external border listener is told the restored border index, since borders it handles
      // are not drawn by this fragment.
      ItemAdapter.ItemClickListener localItemClickListener = this.adapterListener;
      if (localItemClickListener != null) {
        localItemClickListener.onItemClick(this.parameters.borderIndex);
      }
      this.overlayAdapter.setSelectedIndex(this.parameters.overlayIndex);
      // A filter index not below filterAdapter.getItemCount() falls back to 0 before it is selected.
      if (this.parameters.filterIndex >= this.filterAdapter.getItemCount()) {
        this.parameters.filterIndex = 0;
      }
      this.filterAdapter.setSelectedIndex(this.parameters.filterIndex);
      startApplyTask();
    }
  }
  
  private static void applyFilter22(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.3F, 1.3F, 0.95F, 0.6F, 0.0F);
  }
  
  private void setupAdapters()
  {
    BorderChangeListener localBorderChangeListener = new BorderChangeListener();
    ItemAdapter.ItemClickListener localItemClickListener = this.adapterListener;
    // A preset adapterListener replaces BorderChangeListener for border clicks, so the pro check
    // there is skipped.
    ItemAdapter.ItemClickListener localBorderListener = localItemClickListener != null ? localItemClickListener : localBorderChangeListener;
    this.borderAdapter = new ItemAdapter(EffectConstants.borderThumbs, localBorderListener, R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.borderAdapter.setValueListener(new BorderSelectListener());
    this.textureAdapter = new ItemAdapter(EffectConstants.textureThumbs, new TextureChangeListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.textureAdapter.setValueListener(new TextureSelectListener());
    this.overlayAdapter = new ItemAdapter(EffectConstants.overlayThumbs, new OverlayChangeListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.overlayAdapter.setValueListener(new OverlaySelectListener());
    this.filterAdapter = new ItemAdapter(EffectConstants.filterThumbs, new FilterChangeListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, this.adapterAnimationDuration, EffectConstants.getThumbSize(this.activity));
    this.filterAdapter.setValueListener(new FilterSelectListener());
    RecyclerView localBorderView = (RecyclerView)getView().findViewById(R.id.border_RecyclerView);
    LinearLayoutManager localBorderManager = new LinearLayoutManager(this.context);
    localBorderManager.setOrientation(0);
    localBorderView.setLayoutManager(localBorderManager);
    localBorderView.setAdapter(this.borderAdapter);
    localBorderView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView localTextureView = (RecyclerView)getView().findViewById(R.id.texture_RecyclerView);
    LinearLayoutManager localTextureManager = new LinearLayoutManager(this.context);
    localTextureManager.setOrientation(0);
    localTextureView.setLayoutManager(localTextureManager);
    localTextureView.setAdapter(this.textureAdapter);
    localTextureView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView localOverlayView = (RecyclerView)getView().findViewById(R.id.overlay_RecyclerView);
    LinearLayoutManager localOverlayManager = new LinearLayoutManager(this.context);
    localOverlayManager.setOrientation(0);
    localOverlayView.setLayoutManager(localOverlayManager);
    localOverlayView.setAdapter(this.overlayAdapter);
    localOverlayView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView localFilterView = (RecyclerView)getView().findViewById(R.id.filter_RecyclerView);
    LinearLayoutManager localFilterManager = new LinearLayoutManager(this.context);
    localFilterManager.setOrientation(0);
    localFilterView.setLayoutManager(localFilterManager);
    localFilterView.setAdapter(this.filterAdapter);
    localFilterView.setItemAnimator(new DefaultItemAnimator());
    this.textureAdapter.setSelectedIndex(this.parameters.textureIndex);
    this.borderAdapter.setSelectedIndex(this.parameters.borderIndex);
    this.overlayAdapter.setSelectedIndex(this.parameters.overlayIndex);
    // The same fallback to filter 0 as in applyParameters.
    if (this.parameters.filterIndex >= this.filterAdapter.getItemCount()) {
      this.parameters.filterIndex = 0;
    }
    this.filterAdapter.setSelectedIndex(this.parameters.filterIndex);
  }
  
  private static void applyFilter23(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.4F, 0.6F, 0.75F, 1.1F, -10.0F);
  }
  
  public static void initPaints()
  {
    sepiaPaint = new Paint();
    // sepia tone color matrix
    ColorMatrix localSepiaMatrix = new ColorMatrix();
    localSepiaMatrix.set(new float[] { 0.393F, 0.769F, 0.189F, 0.0F, 0.0F, 0.349F, 0.686F, 0.168F, 0.0F, 0.0F, 0.272F, 0.534F, 0.131F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F });
    sepiaPaint.setColorFilter(new ColorMatrixColorFilter(localSepiaMatrix));
    grayscalePaint = new Paint();
    ColorMatrix localGrayMatrix = new ColorMatrix();
    localGrayMatrix.setSaturation(0.0F);
    grayscalePaint.setColorFilter(new ColorMatrixColorFilter(localGrayMatrix));
  }
  
  private static void applyFilter24(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.0F, 1.6F, 1.6F, 1.6F, -80.0F);
  }
  
  private void removeTiltFragment()
  {
    FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
    localFragmentTransaction.remove(this.tiltFragment);
    localFragmentTransaction.commit();
  }
  
  private static void applyFilter25(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.0F, 1.15F, 1.15F, 0.6F, 0.0F);
  }
  
  private static void applyFilter26(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 0.8F, 1.25F, 0.9F, 1.0F, 15.0F);
  }
  
  private static void applyFilter27(Bitmap paramBitmap)
  {
    applyTone(paramBitmap, 1.1F, 0.8F, 1.1F, 0.7F, -5.0F);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // progressDialog is null until the first render starts.
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    getResources().getDimension(R.dimen.lib_thumb_save_size);
    // The navigation row is GONE when navigationHidden is true, and VISIBLE otherwise.
    View localView = paramLayoutInflater.inflate(R.layout.horizontal_fragment_effect, paramViewGroup, false);
    ((LinearLayout)localView.findViewById(R.id.ll_fragment_effect_navigation)).setVisibility(this.navigationHidden ? 8 : 0);
    return localView;
  }
  
  public void applyAdjustmentValues(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // The second argument is saturation and the third is contrast. Tint is always reset to 50.
    this.parameters.setBrightness(paramInt1);
    this.parameters.setContrast(paramInt3);
    this.parameters.setSaturation(paramInt2);
    this.parameters.setTemperature(paramInt4);
    this.parameters.setTint(50);
    refreshUi();
  }
  
  @Override
  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    this.context = getActivity();
    this.activity = getActivity();
  }
  
  public void setSourceBitmap(Bitmap paramBitmap)
  {
    this.sourceBitmap = paramBitmap;
    this.sourceWidth = this.sourceBitmap.getWidth();
    this.sourceHeight = this.sourceBitmap.getHeight();
    // The old preview is dropped so the next render allocates one at the new size. The blur bitmap
    // is kept.
    this.previewBitmap = null;
  }
  
  @SuppressLint({"NewApi"})
  public void applyOverlay(Bitmap paramBitmap, int paramInt, boolean paramBoolean)
  {
    // Index 0 means no texture and draws nothing. paramInt must be valid for blendModes,
    // textureThumbs and textureResources; there is no bounds check here.
    if ((paramInt != 0) && (isAdded()))
    {
      int i = 1;
      Paint localPaint = new Paint(1);
      PorterDuff.Mode localMode = PorterDuff.Mode.SCREEN;
      // BLEND_NORMAL draws as MULTIPLY. BLEND_OVERLAY uses OVERLAY above API 10 and MULTIPLY on 10
      // or below. Every other mode keeps SCREEN.
      if (EffectConstants.blendModes[paramInt] != EffectConstants.BLEND_NORMAL)
      {
        if ((EffectConstants.blendModes[paramInt] == EffectConstants.BLEND_OVERLAY) && (Build.VERSION.SDK_INT > 10)) {
          localMode = PorterDuff.Mode.OVERLAY;
        } else if ((EffectConstants.blendModes[paramInt] == EffectConstants.BLEND_OVERLAY) && (Build.VERSION.SDK_INT <= 10)) {
          localMode = PorterDuff.Mode.MULTIPLY;
        }
      }
      else {
        localMode = PorterDuff.Mode.MULTIPLY;
      }
      localPaint.setXfermode(new PorterDuffXfermode(localMode));
      Matrix localMatrix = new Matrix();
      Bitmap localBitmap;
      if (paramBoolean)
      {
        localBitmap = BitmapFactory.decodeResource(getResources(), EffectConstants.textureThumbs[paramInt]);
      }
      else
      {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // Above 1.024E07 of available memory the texture decodes at full size. Otherwise
        // inSampleSize 2 halves each side, so a 2000x2000 resource decodes to 1000x1000.
        localOptions.inSampleSize = (!(EffectConstants.availableMemory() > 1.024E07) ? 2 : i);
        localBitmap = BitmapFactory.decodeResource(getResources(), EffectConstants.textureResources[paramInt], localOptions);
      }
      // The texture is stretched to the target's exact width and height, then recycled because it
      // is only used locally.
      float f1 = (float)paramBitmap.getWidth() / localBitmap.getWidth();
      float f2 = (float)paramBitmap.getHeight() / localBitmap.getHeight();
      localMatrix.reset();
      Canvas localCanvas = new Canvas(paramBitmap);
      localMatrix.postScale(f1, f2);
      localCanvas.drawBitmap(localBitmap, localMatrix, localPaint);
      if ((localBitmap != null) && (paramBitmap != localBitmap)) {
        localBitmap.recycle();
      }
    }
  }
  
  @SuppressLint({"NewApi"})
  public void drawBlended(Bitmap paramBitmap1, Bitmap paramBitmap2, int paramInt)
  {
    Paint localPaint = new Paint(1);
    localPaint.setFilterBitmap(true);
    PorterDuff.Mode localScreenMode = PorterDuff.Mode.SCREEN;
    // Type 0 blends with OVERLAY, type 2 draws with no xfermode (plain source-over), and any other
    // type uses SCREEN.
    PorterDuff.Mode localMode = paramInt == 0 ? PorterDuff.Mode.OVERLAY : localScreenMode;
    PorterDuffXfermode localXfermode = new PorterDuffXfermode(localMode);
    // The first bitmap is stretched to the second's exact size, ignoring aspect. A 500x500 overlay
    // on a 1000x800 target scales by 2.0 and 1.6.
    localPaint.setXfermode(paramInt == 2 ? null : localXfermode);
    Matrix localMatrix = new Matrix();
    float f1 = (float)paramBitmap2.getWidth() / paramBitmap1.getWidth();
    float f2 = (float)paramBitmap2.getHeight() / paramBitmap1.getHeight();
    localMatrix.reset();
    Canvas localCanvas = new Canvas(paramBitmap2);
    localMatrix.postScale(f1, f2);
    localCanvas.drawBitmap(paramBitmap1, localMatrix, localPaint);
  }
  
  public void setResultListener(ResultListener paramResultListener)
  {
    this.resultListener = paramResultListener;
  }
  
  public void setBusyListener(EffectCallbacks.BusyListener paramBusyListener)
  {
    this.busyListener = paramBusyListener;
  }
  
  public void setSelectionListener(EffectCallbacks.SelectionListener paramSelectionListener)
  {
    this.selectionListener = paramSelectionListener;
  }
  
  public void setParameters(EffectParameters paramEffectParameters)
  {
    this.parameters.copyFrom(paramEffectParameters);
    refreshUi();
  }
  
  public void createBlurBitmap(Context paramContext)
  {
    // The blur is rebuilt only when missing or recycled; a new source alone does not rebuild it
    // unless resetPreview runs.
    if ((this.blurBitmap == null) || (this.blurBitmap.isRecycled()))
    {
      if (this.blurHelper == null) {
        this.blurHelper = new BlurHelper();
      }
      // blur radius grows with the source width, never below 1.5
      float f1 = (float)Math.sqrt(this.sourceBitmap.getWidth() * this.sourceBitmap.getWidth() / 4194304.0F) * 15.0F;
      // The radius is cast to int, so fractions are dropped. Width 2048 gives 15, width 1024 gives
      // 7.5 and then 7, and width 200 gives about 1.46, clamped to 1.5 and passed as 1. The width
      // is squared as an int, which only holds for widths up to 46340.
      float f2 = f1 < 1.5D ? 1.5F : f1;
      this.blurBitmap = this.blurHelper.blur(paramContext, this.sourceBitmap, (int)f2);
    }
  }
  
  public void resetPreview(Bitmap paramBitmap)
  {
    setSourceBitmap(paramBitmap);
    if ((this.blurBitmap != null) && (!this.blurBitmap.isRecycled())) {
      // The old blur is recycled so the next createBlurBitmap builds it from the new source.
      this.blurBitmap.recycle();
    }
    this.blurBitmap = null;
  }
  
  public synchronized void applyTextureOverlay(Bitmap paramBitmap, int paramInt, boolean paramBoolean)
  {
    // Only borderResources is bounds-checked; borderThumbs must be at least as long when
    // paramBoolean is true.
    if ((isAdded()) && (paramInt != 0) && (EffectConstants.borderResources.length > paramInt))
    {
      Paint localPaint = new Paint(1);
      // getBorderBlendType always returns 0, so the MULTIPLY xfermode is never set and borders
      // draw source-over.
      if (getBorderBlendType(paramInt) == 1) {
        localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
      }
      Matrix localMatrix = new Matrix();
      Resources localResources;
      int i;
      if (paramBoolean)
      {
        localResources = getResources();
        i = EffectConstants.borderThumbs[paramInt];
      }
      else
      {
        localResources = getResources();
        i = EffectConstants.borderResources[paramInt];
      }
      Bitmap localBitmap = BitmapFactory.decodeResource(localResources, i);
      float f1 = (float)paramBitmap.getWidth() / localBitmap.getWidth();
      float f2 = (float)paramBitmap.getHeight() / localBitmap.getHeight();
      localMatrix.reset();
      Canvas localCanvas = new Canvas(paramBitmap);
      localMatrix.postScale(f1, f2);
      localCanvas.drawBitmap(localBitmap, localMatrix, localPaint);
      if ((localBitmap != null) && (paramBitmap != localBitmap)) {
        localBitmap.recycle();
      }
    }
  }
  
  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    if (paramBundle == null)
    {
      if (getArguments() != null)
      {
        paramBundle = getArguments();
        this.parameters = ((EffectParameters)paramBundle.getParcelable(getString(R.string.effect_parameter_bundle_name)));
      }
    }
    else {
      this.parameters = ((EffectParameters)paramBundle.getParcelable(getString(R.string.effect_parameter_bundle_name)));
    }
    // Saved state wins over getArguments(). If neither has the entry, default parameters are used.
    if (this.parameters == null) {
      this.parameters = new EffectParameters();
    }
    this.context = getActivity();
    this.activity = getActivity();
    // The static paints are rebuilt on every creation and must exist before applyFilter runs
    // grayscale or sepia.
    initPaints();
    setupAdapters();
    this.viewSwitcher = ((ViewSwitcher)getView().findViewById(R.id.viewswitcher));
    this.controlFlipper = ((ViewFlipper)getView().findViewById(R.id.control_container));
    this.slideInLeft = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_left);
    this.slideOutLeft = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_left);
    this.slideInRight = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_right);
    this.slideOutRight = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_right);
    this.currentLabel = ((TextView)getView().findViewById(R.id.lib_current_adjustmen_label));
    // showControl switches to switcher child 0, so child 1 is forced back right after.
    showControl(this.currentTab);
    this.viewSwitcher.setDisplayedChild(1);
    updateLabel(this.currentTab);
    if (this.prepareListener != null) {
      this.prepareListener.onPrepare();
    }
    if (this.refreshListener != null) {
      this.refreshListener.onRefresh();
    }
    this.seekBar = ((SeekBar)getView().findViewById(R.id.seek_bar_adjustment));
    this.seekBar.setOnSeekBarChangeListener(this.seekListener);
    this.lightFilterHelper = new LightFilterHelper(this.context);
    // This is cleared last so the setup calls above do not notify selectionListener.
    this.initializing = false;
  }
  
  void applyGlow(Bitmap paramBitmap)
  {
    applyBlurLayer(paramBitmap, 18, 0.1F);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The static cacheDirty flag clears the shared cache for any instance.
    if (cacheDirty) {
      EffectConstants.clearCache(getActivity());
    }
    this.progressDialog = null;
  }
  
  void captureSelections()
  {
    this.parameters.filterIndex = this.filterAdapter.getSelectedIndex();
    this.parameters.borderIndex = this.borderAdapter.getSelectedIndex();
    this.parameters.textureIndex = this.textureAdapter.getSelectedIndex();
    this.parameters.overlayIndex = this.overlayAdapter.getSelectedIndex();
    startApplyTask();
  }
  
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    // This is stored under the same key onActivityCreated reads back.
    paramBundle.putParcelable(getString(R.string.effect_parameter_bundle_name), this.parameters);
    super.onSaveInstanceState(paramBundle);
  }
  
  void autoSetParameters()
  {
    // The analysis result is cached in autoParams. It is redone whenever any of the four values is
    // zero or negative.
    if (!hasAutoParams())
    {
      this.autoParams = new float[this.autoParamCount];
      int i = this.sourceBitmap.getWidth();
      int j = this.sourceBitmap.getHeight();
      int k = this.sourceBitmap.getWidth() * this.sourceBitmap.getHeight();
      // analyze a downscaled copy of large images
      int m;
      // Under 810000 pixels no downscale is applied, under 4000000 the factor is 2, and above that
      // it is 4. A 3000x2000 image is analysed at 750x500.
      if (k < 810000) {
        m = 1;
      } else if (k < 4000000) {
        m = 2;
      } else {
        m = 4;
      }
      Bitmap localBitmap1;
      if (m > 1)
      {
        localBitmap1 = Bitmap.createScaledBitmap(this.sourceBitmap, i / m, j / m, false);
        if (localBitmap1.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0)
        {
          Bitmap localBitmap2 = localBitmap1.copy(Bitmap.Config.ARGB_8888, false);
          localBitmap1.recycle();
          localBitmap1 = localBitmap2;
        }
      }
      else
      {
        // The analysed bitmap is always a separate ARGB_8888 copy that is recycled afterwards, so
        // sourceBitmap is never changed or recycled here.
        localBitmap1 = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
      }
      analyzeBitmap(localBitmap1, this.autoParams);
      localBitmap1.recycle();
    }
    if ((this.autoParams != null) && (this.autoParams.length >= this.autoParamCount))
    {
      float f1 = this.autoParams[0];
      float f2 = this.autoParams[1];
      float f3 = this.autoParams[2];
      float f4 = this.autoParams[3];
      double d1 = f3;
      int i = 50;
      int j;
      if ((!(d1 < 0.46D)) && (!(d1 > 0.54D))) {
        j = 50;
      } else {
        // Brightness moves only when autoParams[2] falls outside 0.46 to 0.54. For example, 0.3
        // gives (0.5 - 0.3) * 45 + 50 = 59.
        j = (int)((0.5D - d1) * 45.0D + 50.0D);
      }
      // For example, autoParams[0] = 0.5 gives 0.5 * 20 + 50 = 60, which is passed as saturation.
      int k = f1 > 0.1D ? (int)(f1 * 20.0F + 50.0F) : 50;
      // The multiplier is autoParams[2] when it is below 4, and 1 otherwise. With f2 = 0.4 and f3
      // = 0.5 this gives 0.5 * 0.4 * 25 + 50 = 55, which is passed as contrast.
      int m = f2 > 0.17D ? (int)((!(f3 < 4.0F) ? 1.0F : f3) * f2 * 25.0F + 50.0F) : 50;
      // f4 is capped at 2, so temperature never falls below (1 - 2) * 10 + 50 = 40. f4 = 0.5 gives
      // 55, and values from 0.9 to 1.1 keep 50.
      if (f4 > 2.0F) {
        f4 = 2.0F;
      }
      double d2 = f4;
      // applyAdjustmentValues takes brightness, saturation, contrast, temperature in that order.
      applyAdjustmentValues(j, k, m, (d2 < 0.9D) || (d2 > 1.1D) ? (int)((1.0F - f4) * 10.0F + 50.0F) : i);
    }
  }
  
  public String getButtonText(int paramInt)
  {
    if (paramInt >= 0) {
      // buttons is only filled by updateLabel, so this needs an earlier updateLabel call. A
      // negative index returns the fixed text "Effect".
      return this.buttons[paramInt].getText().toString();
    }
    return "Effect";
  }
  
  public boolean handleBack()
  {
    // An open tilt-shift fragment takes the back press before the controls do.
    if ((this.tiltFragment != null) && (this.tiltFragment.isVisible()))
    {
      this.tiltFragment.handleBackPress();
      removeTiltFragment();
      return true;
    }
    return closeControls();
  }
  
  Bitmap loadTexture(int paramInt)
  {
    if (isAdded())
    {
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      localOptions.inSampleSize = (EffectConstants.availableMemory() > 1.024E07 ? 1 : 2);
      // Index 0 and indexes past filterResources return null. The caller owns the returned bitmap.
      if ((paramInt > 0) && (paramInt < EffectConstants.filterResources.length))
      {
        Bitmap localBitmap1 = BitmapFactory.decodeResource(getResources(), EffectConstants.filterResources[paramInt], localOptions);
        Bitmap.Config localConfig1 = localBitmap1.getConfig();
        Bitmap.Config localConfig2 = Bitmap.Config.ARGB_8888;
        // Non-ARGB_8888 decodes are copied, and the original is recycled only when the copy is a
        // distinct object.
        if (localConfig1 != localConfig2)
        {
          Bitmap localBitmap2 = localBitmap1.copy(localConfig2, false);
          if (localBitmap2 != localBitmap1) {
            localBitmap1.recycle();
          }
          localBitmap1 = localBitmap2;
        }
        int i = localBitmap1.getWidth();
        int j = localBitmap1.getHeight();
        // rotate the texture to match the orientation of the source image
        if (((this.sourceHeight > this.sourceWidth) && (j < i)) || ((this.sourceHeight < this.sourceWidth) && (j > i)))
        {
          Matrix localMatrix = new Matrix();
          localMatrix.postRotate(90.0F);
          Bitmap localBitmap3 = Bitmap.createBitmap(localBitmap1, 0, 0, localBitmap1.getWidth(), localBitmap1.getHeight(), localMatrix, true);
          if (localBitmap3 != localBitmap1) {
            localBitmap1.recycle();
          }
          localBitmap1 = localBitmap3;
        }
        return localBitmap1;
      }
    }
    return null;
  }
  
  public void refreshPreview()
  {
    startApplyTask();
  }
  
  public void onButtonClick(int paramInt)
  {
    // Every button except cancel snapshots the current parameters first. Cancel then restores that
    // snapshot through applyParameters.
    if (paramInt != R.id.button_lib_cancel) {
      this.savedParameters.copyFrom(this.parameters);
    }
    if (paramInt == R.id.button_fx)
    {
      showControl(0);
      return;
    }
    if (paramInt == R.id.button_frame)
    {
      showControl(1);
      return;
    }
    if (paramInt == R.id.button_light)
    {
      showControl(2);
      return;
    }
    if (paramInt == R.id.button_texture)
    {
      showControl(3);
      return;
    }
    if (paramInt == R.id.button_filter_reset)
    {
      resetParameters();
      return;
    }
    // Tab numbers and adjustment codes differ. Contrast is tab 6 but adjustment 1, and temperature
    // is tab 5 but adjustment 2. updateSeekBar and SeekBarListener use the adjustment codes.
    if (paramInt == R.id.button_brightness)
    {
      showControl(4);
      this.parameters.currentAdjustment = 0;
    }
    else if (paramInt == R.id.button_contrast)
    {
      showControl(6);
      this.parameters.currentAdjustment = 1;
    }
    else if (paramInt == R.id.button_temperature)
    {
      showControl(5);
      this.parameters.currentAdjustment = 2;
    }
    else if (paramInt == R.id.button_saturation)
    {
      showControl(7);
      this.parameters.currentAdjustment = 3;
    }
    else if (paramInt == R.id.button_tint)
    {
      showControl(8);
      this.parameters.currentAdjustment = 4;
    }
    else if (paramInt == R.id.button_sharpen)
    {
      showControl(9);
      this.parameters.currentAdjustment = 5;
    }
    else if (paramInt == R.id.button_blur)
    {
      showControl(10);
      this.parameters.currentAdjustment = 6;
    }
    else if (paramInt == R.id.button_highlights)
    {
      showControl(11);
      this.parameters.currentAdjustment = 7;
    }
    else if (paramInt == R.id.button_shadows)
    {
      showControl(12);
      this.parameters.currentAdjustment = 8;
    }
    else
    {
      if (paramInt == R.id.button_tilt_shift)
      {
        // A running render still draws into previewBitmap, so the tap is dropped while it runs.
        if (this.applying) {
          return;
        }
        // Flipper child 5 is the tilt-shift page; it has no label of its own.
        this.controlFlipper.setDisplayedChild(5);
        updateLabel(-1);
        final FragmentManager localFragmentManager = getFragmentManager();
        // An existing fragment found under this tag is shown again. A new one gets a fresh copy of
        // the source with glow applied, plus the blur bitmap.
        this.tiltFragment = ((TiltShiftFragment)localFragmentManager.findFragmentByTag("my_tilt_fragment"));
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
            public void onApply(TiltParameters paramTiltParameters)
            {
              if (EffectFragment.this.busyListener != null) {
                EffectFragment.this.busyListener.onBusy(true);
              }
              EffectFragment.this.parameters.tiltParameters = paramTiltParameters;
              FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
              localFragmentTransaction.remove(EffectFragment.this.tiltFragment);
              localFragmentTransaction.commit();
              EffectFragment.this.startApplyTask();
            }
          });
          FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
          localFragmentTransaction.add(R.id.lyrebird_lib_tilt_fragment_container, this.tiltFragment, "my_tilt_fragment");
          localFragmentTransaction.commit();
          return;
        }
        if (this.blurBitmap == null) {
          createBlurBitmap(getActivity());
        }
        // A reused fragment may have lost its bitmaps, so any null ones are refilled from the
        // current preview and blur.
        if (this.tiltFragment.sourceBitmap == null) {
          this.tiltFragment.sourceBitmap = this.previewBitmap;
        }
        if (this.tiltFragment.blurBitmap == null) {
          this.tiltFragment.blurBitmap = this.blurBitmap;
        }
        FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
        localFragmentTransaction.show(this.tiltFragment);
        localFragmentTransaction.commit();
        return;
      }
      if (paramInt == R.id.button_auto_set_parameters)
      {
        autoSetParameters();
        return;
      }
      // Cancel restores the snapshot and ok keeps the edits. Both then return to switcher child 1;
      // any other id does nothing.
      if (paramInt == R.id.button_lib_cancel) {
        applyParameters();
      } else if (paramInt != R.id.button_lib_ok) {
        return;
      }
      this.viewSwitcher.setDisplayedChild(1);
      return;
    }
    // Only the adjustment buttons reach this point, so the seek bar shows the value of the
    // adjustment just selected.
    updateSeekBar();
  }
  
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
  
  void showControl(int paramInt)
  {
    // Tab changes made while onActivityCreated is still setting up are not reported to selectionListener.
    if ((!this.initializing) && (this.selectionListener != null)) {
      this.selectionListener.onSelectionChanged(paramInt);
    }
    this.viewSwitcher.setDisplayedChild(0);
    if (this.autoSetButton == null) {
      this.autoSetButton = getView().findViewById(R.id.button_auto_set_parameters);
    }
    // The auto-set button stays invisible except on the adjustment tabs.
    this.autoSetButton.setVisibility(4);
    int i = this.controlFlipper.getDisplayedChild();
    // Tabs are ordered left to right. Moving to a higher tab slides in from the right, and moving
    // lower slides in from the left.
    if (paramInt == 0)
    {
      updateLabel(0);
      if (i == 0) {
        return;
      }
      this.controlFlipper.setInAnimation(this.slideInLeft);
      this.controlFlipper.setOutAnimation(this.slideOutRight);
      this.controlFlipper.setDisplayedChild(0);
    }
    if (paramInt == 1)
    {
      updateLabel(1);
      if (i == 1) {
        return;
      }
      if (i == 0)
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
    if (paramInt == 2)
    {
      updateLabel(2);
      if (i == 2) {
        return;
      }
      if ((i != 3) && (i != 4))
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
    if (paramInt == 3)
    {
      updateLabel(3);
      if (i == 3) {
        return;
      }
      if (i == 4)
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
    if ((paramInt == 4) || (paramInt == 6) || (paramInt == 7) || (paramInt == 5) || (paramInt == 8) || (paramInt == 9) || (paramInt == 10) || (paramInt == 11) || (paramInt == 12))
    {
      // Switching between adjustments keeps page 4 without animating; only the label and seek bar
      // change.
      updateLabel(paramInt);
      this.autoSetButton.setVisibility(0);
      if (i != 4)
      {
        this.controlFlipper.setInAnimation(this.slideInRight);
        this.controlFlipper.setOutAnimation(this.slideOutLeft);
        this.controlFlipper.setDisplayedChild(4);
      }
    }
  }
  
  public void startApplyTask()
  {
    // Only one render runs at a time. A request made while a task is RUNNING is dropped, not
    // queued, and any failure from execute is ignored.
    if ((this.applyTask == null) || (this.applyTask.getStatus() != BackgroundTask.Status.RUNNING))
    {
      this.applyTask = new ApplyTask();
      try
      {
        this.applyTask.execute(new Void[0]);
      }
      catch (Exception localException) {}
    }
  }
  
  public void setTab(int paramInt)
  {
    // Only tabs 0 to 13 are accepted. The tab is stored even before the view exists, and onActivityCreated shows
    // it later.
    if ((paramInt >= 0) && (paramInt < 14))
    {
      this.currentTab = paramInt;
      if (getView() != null) {
        showControl(paramInt);
      }
    }
  }
  
  public void setProLocked(boolean paramBoolean)
  {
    // Passing true unlocks the pro items for every instance, since the flag is static.
    EffectConstants.proUnlocked = paramBoolean;
  }
  
  public int getCurrentControl()
  {
    if (this.controlFlipper != null) {
      return this.controlFlipper.getDisplayedChild();
    }
    return -1;
  }
  
  public void setNavigationHidden(boolean paramBoolean)
  {
    this.navigationHidden = paramBoolean;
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
  
  void resetParameters()
  {
    this.parameters.reset();
    refreshUi();
  }
  
  void resetAndRefresh()
  {
    this.parameters.reset();
    // Unlike resetParameters, this does not start a render.
    syncAdapters();
    updateSeekBar();
  }
  
  void refreshUi()
  {
    updateSeekBar();
    syncAdapters();
    startApplyTask();
  }
  
  void updateSeekBar()
  {
    EffectParameters localEffectParameters = this.parameters;
    int i = localEffectParameters.currentAdjustment;
    // Saturation reads the saturationProgress field rather than a getter. Unknown adjustment codes
    // show 50.
    int j = i == 0 ? localEffectParameters.getBrightness()
        : i == 1 ? localEffectParameters.getContrast()
        : i == 2 ? localEffectParameters.getTemperature()
        : i == 3 ? localEffectParameters.saturationProgress
        : i == 4 ? localEffectParameters.getTint()
        : i == 5 ? localEffectParameters.getSharpen()
        : i == 6 ? localEffectParameters.getBlur()
        : i == 7 ? localEffectParameters.getHighlights()
        : i == 8 ? localEffectParameters.getShadows() : 50;
    this.seekBar.setProgress(j);
  }
  
  void syncAdapters()
  {
    this.textureAdapter.setSelectedIndex(this.parameters.textureIndex);
    this.borderAdapter.setSelectedIndex(this.parameters.borderIndex);
    this.overlayAdapter.setSelectedIndex(this.parameters.overlayIndex);
    this.filterAdapter.setSelectedIndex(this.parameters.filterIndex);
  }
  
  void showProPrompt()
  {
    if (this.proPromptListener != null)
    {
      this.proPromptListener.onProRequired();
      return;
    }
    // Length 1 is LENGTH_LONG and gravity 17 is CENTER, with the default offsets halved.
    Toast localToast = Toast.makeText(this.context, getString(R.string.buy_pro), 1);
    localToast.setGravity(17, localToast.getXOffset() / 2, localToast.getYOffset() / 2);
    localToast.show();
  }
  
  public boolean closeControls()
  {
    // When the controls page is not showing, this returns false so the caller handles back itself.
    if (this.viewSwitcher.getDisplayedChild() != 0) {
      return false;
    }
    // Leaving the controls this way restores the snapshot, the same as cancel.
    applyParameters();
    this.viewSwitcher.setDisplayedChild(1);
    return true;
  }
  
  class ApplyTask
    extends BackgroundTask<Void, Void, Void>
  {
    Bitmap scaledBitmap;
    int cachedIndex = -1;
    Matrix scaleMatrix = new Matrix();
    Paint scalePaint = new Paint(2);
    
    public Bitmap getPreview(int paramInt)
    {
      // The scaled preview is reused while the same previewIndex is asked for. When the index
      // changes, the source is redrawn into the existing bitmap at 0.4.
      if ((this.cachedIndex == paramInt) && (this.scaledBitmap != null)) {
        return this.scaledBitmap;
      }
      if (this.scaledBitmap == null)
      {
        // The preview is 40% of the source, rounded and then bumped to an even size. A width of
        // 1003 gives 401.2, then 401, then 402.
        int i = Math.round(EffectFragment.this.sourceBitmap.getWidth() * 0.4F);
        int j = Math.round(EffectFragment.this.sourceBitmap.getHeight() * 0.4F);
        // keep both dimensions even
        if (i % 2 == 1) {
          i++;
        }
        if (j % 2 == 1) {
          j++;
        }
        if (Build.VERSION.SDK_INT < 12)
        {
          BitmapFactory.Options localOptions = new BitmapFactory.Options();
          localOptions.inDither = true;
          localOptions.inScaled = false;
          localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
          localOptions.inPurgeable = true;
          this.scaledBitmap = BlurHelper.scaleBitmap(EffectFragment.this.sourceBitmap, i, j, false);
        }
        else
        {
          this.scaledBitmap = Bitmap.createScaledBitmap(EffectFragment.this.sourceBitmap, i, j, false);
        }
      }
      else
      {
        Canvas localCanvas = new Canvas(this.scaledBitmap);
        this.scaleMatrix.reset();
        this.scaleMatrix.postScale(0.4F, 0.4F);
        localCanvas.drawBitmap(EffectFragment.this.sourceBitmap, this.scaleMatrix, this.scalePaint);
      }
      EffectFragment.applyPreviewEffect(this.scaledBitmap, paramInt);
      this.cachedIndex = paramInt;
      return this.scaledBitmap;
    }
    
    @Override
    protected Void doInBackground(Void... paramVarArgs)
    {
      if (EffectFragment.this.isAdded())
      {
        // previewBitmap is reused once allocated and reset from the source each run.
        // setSourceBitmap nulls it so a new size is allocated.
        if (EffectFragment.this.previewBitmap == null) {
          EffectFragment.this.previewBitmap = EffectFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
          new Canvas(EffectFragment.this.previewBitmap).drawBitmap(EffectFragment.this.sourceBitmap, 0.0F, 0.0F, new Paint());
        }
        Canvas localCanvas = new Canvas(EffectFragment.this.previewBitmap);
        localCanvas.drawBitmap(EffectFragment.this.sourceBitmap, 0.0F, 0.0F, new Paint());
        int i = EffectFragment.this.parameters.previewIndex;
        if (i > 0)
        {
          Bitmap localBitmap = getPreview(i);
          Canvas localPreviewCanvas = new Canvas(EffectFragment.this.previewBitmap);
          this.scaleMatrix.reset();
          // The 2.5 scale undoes the 0.4 reduction so the preview covers the full bitmap.
          this.scaleMatrix.postScale(2.5F, 2.5F);
          localPreviewCanvas.drawBitmap(localBitmap, this.scaleMatrix, this.scalePaint);
        }
        // The blur bitmap is built only when a tilt mode other than NONE is set. It stays cached
        // until resetPreview or until it is recycled.
        if ((EffectFragment.this.parameters.tiltParameters != null) && (EffectFragment.this.parameters.tiltParameters.mode != TiltParameters.Mode.NONE) && (EffectFragment.this.blurBitmap == null)) {
          EffectFragment.this.createBlurBitmap(EffectFragment.this.getActivity());
        }
        if ((EffectFragment.this.parameters.tiltParameters != null) && (EffectFragment.this.blurBitmap != null) && (EffectFragment.this.parameters.tiltParameters.mode != TiltParameters.Mode.NONE))
        {
          TiltShiftRenderer.draw(localCanvas, EffectFragment.this.blurBitmap, EffectFragment.this.previewBitmap.getWidth(), EffectFragment.this.previewBitmap.getHeight(), EffectFragment.this.parameters.tiltParameters);
          EffectFragment.this.applyGlow(EffectFragment.this.previewBitmap);
        }
        // If the check fails after the work is done, the task is cancelled and applying is cleared
        // here instead of in onPostExecute.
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
    
    void applyFilterChain(Bitmap paramBitmap)
    {
      int i = EffectFragment.this.parameters.filterIndex;
      // Indexes 0 to 33 use the built-in filters. From 34 on, LightFilterHelper gets the index
      // minus 34, so 36 becomes its filter 2.
      if (i <= 33)
      {
        EffectFragment.applyFilter(i, paramBitmap);
      }
      else
      {
        if (EffectFragment.this.lightFilterHelper == null) {
          EffectFragment.this.lightFilterHelper = new LightFilterHelper(EffectFragment.this.context);
        }
        EffectFragment.this.lightFilterHelper.applyFilter(paramBitmap, EffectFragment.this.parameters.filterIndex - 34);
      }
      // The color pass runs only when some value is off its neutral point: 0 for most, 1.0 for
      // saturation.
      if ((EffectFragment.this.parameters.brightnessValue != 0) || (EffectFragment.this.parameters.contrastValue != 0) || (EffectFragment.this.parameters.getTemperatureValue() != 0) || (EffectFragment.this.parameters.getSaturationValue() != 1.0F) || (EffectFragment.this.parameters.getTintValue() != 0) || (EffectFragment.this.parameters.highlightsValue != 0.0F) || (EffectFragment.this.parameters.shadowsValue != 0.0F)) {
        applyColorAdjust(paramBitmap);
      }
      if (EffectFragment.this.parameters.getSharpen() > 0) {
        EffectFragment.applySharpen(paramBitmap, EffectFragment.this.parameters.getSharpen() / 50.0F);
      }
      if (EffectFragment.this.parameters.blurValue > 0.0F)
      {
        System.nanoTime();
        EffectFragment.applyBlurLayer(paramBitmap, 18, EffectFragment.this.parameters.blurValue);
      }
      Bitmap localBitmap = EffectFragment.this.loadTexture(EffectFragment.this.parameters.overlayIndex);
      if ((localBitmap != null) && (!localBitmap.isRecycled())) {
        // getOverlayBlendType only ever returns 1 or 2, so this test is always true and the
        // blendOverlayLegacy branch is never taken. The test reads the adapter's selection, while
        // the draw below reads parameters.overlayIndex.
        if ((Build.VERSION.SDK_INT > 10) || (EffectFragment.getOverlayBlendType(EffectFragment.this.overlayAdapter.getSelectedIndex()) != 0)) {
          EffectFragment.this.drawBlended(localBitmap, paramBitmap, EffectFragment.getOverlayBlendType(EffectFragment.this.parameters.overlayIndex));
        } else {
          EffectFragment.blendOverlayLegacy(localBitmap, paramBitmap, EffectFragment.getOverlayBlendType(EffectFragment.this.parameters.overlayIndex));
        }
      }
      EffectFragment.this.applyOverlay(paramBitmap, EffectFragment.this.parameters.textureIndex, false);
      // When an external adapterListener is set, the border is not drawn here; border clicks are
      // routed to that listener instead.
      if (EffectFragment.this.adapterListener == null) {
        EffectFragment.this.applyTextureOverlay(paramBitmap, EffectFragment.this.parameters.borderIndex, false);
      }
      Canvas localCanvas = new Canvas(paramBitmap);
      // Filter indexes 0 and 1 end with the bitmap drawn onto itself with a default paint.
      if (EffectFragment.this.parameters.filterIndex < 2) {
        localCanvas.drawBitmap(paramBitmap, 0.0F, 0.0F, new Paint());
      }
    }
    
    @Override
    protected void onPostExecute(Void paramVoid)
    {
      EffectFragment.this.applying = false;
      try
      {
        // The dialog may be null after onCreate clears it; any failure while dismissing is ignored.
        EffectFragment.this.progressDialog.dismiss();
      }
      catch (Exception localException) {}
      if (EffectFragment.this.isAdded()) {
        // resultListener must be set before a render finishes.
        EffectFragment.this.resultListener.onResult(EffectFragment.this.previewBitmap);
      }
    }
    
    void applyColorAdjust(Bitmap paramBitmap)
    {
      EffectFragment.applyColorAdjustments(paramBitmap, EffectFragment.this.parameters.brightnessValue, EffectFragment.this.parameters.contrastValue, EffectFragment.this.parameters.getTemperatureValue(), EffectFragment.this.parameters.getSaturationValue(), EffectFragment.this.parameters.getTintValue(), EffectFragment.this.parameters.highlightsValue, EffectFragment.this.parameters.shadowsValue);
    }
    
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
      catch (Exception localException) {}
    }
  }
  
  class FilterSelectListener
    implements ItemAdapter.ValueListener
  {
    @Override
    public void onValueChanged(int paramInt)
    {
      // The value listeners only record the index; re-rendering comes from the click listeners
      // through captureSelections.
      EffectFragment.this.parameters.filterIndex = paramInt;
    }
  }
  
  class FilterChangeListener
    implements ItemAdapter.ItemClickListener
  {
    @Override
    public void onItemClick(int paramInt)
    {
      // Items above lastFreeIndex need proUnlocked. Otherwise the prompt is shown and the
      // selection is not captured.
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
    public void onValueChanged(int paramInt)
    {
      EffectFragment.this.parameters.overlayIndex = paramInt;
    }
  }
  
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
    public void onValueChanged(int paramInt)
    {
      EffectFragment.this.parameters.textureIndex = paramInt;
    }
  }
  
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
    public void onValueChanged(int paramInt)
    {
      EffectFragment.this.parameters.borderIndex = paramInt;
    }
  }
  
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
  
  public interface ResultListener
  {
    void onResult(Bitmap paramBitmap);
  }
  
  class SeekBarListener
    implements SeekBar.OnSeekBarChangeListener
  {
    @Override
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
    {
      if (EffectFragment.this.seekHint == null) {
        EffectFragment.this.seekHint = ((TextView)EffectFragment.this.getView().findViewById(R.id.seekbar_hint));
      }
      if (EffectFragment.this.hintParams == null) {
        EffectFragment.this.hintParams = ((LinearLayout.LayoutParams)EffectFragment.this.seekHint.getLayoutParams());
      }
      // move the hint so it stays centered above the thumb
      Rect localRect = ((CustomSeekBarHint)paramSeekBar).getSeekBarThumb().getBounds();
      // The seek bar must be a CustomSeekBarHint for the thumb bounds lookup to work.
      EffectFragment.this.seekHint.setText(String.valueOf(paramInt));
      EffectFragment.this.seekHint.getPaint().getTextBounds(EffectFragment.this.seekHint.getText().toString(), 0, EffectFragment.this.seekHint.getText().length(), EffectFragment.this.textBounds);
      // The hint's left margin centres its text over the thumb. A thumb centre of 300 and text
      // width 40 give a margin of 280.
      EffectFragment.this.hintParams.setMargins(localRect.centerX() - EffectFragment.this.textBounds.width() / 2, 0, 0, 0);
      EffectFragment.this.seekHint.setLayoutParams(EffectFragment.this.hintParams);
      // The parameter changes on every progress step, but the preview is only re-rendered when
      // tracking stops.
      EffectParameters localEffectParameters = EffectFragment.this.parameters;
      int i = localEffectParameters.currentAdjustment;
      if (i == 0) {
        localEffectParameters.setBrightness(paramInt);
      } else if (i == 1) {
        localEffectParameters.setContrast(paramInt);
      } else if (i == 2) {
        localEffectParameters.setTemperature(paramInt);
      } else if (i == 3) {
        localEffectParameters.setSaturation(paramInt);
      } else if (i == 4) {
        localEffectParameters.setTint(paramInt);
      } else if (i == 5) {
        localEffectParameters.setSharpen(paramInt);
      } else if (i == 6) {
        localEffectParameters.setBlur(paramInt);
      } else if (i == 7) {
        localEffectParameters.setHighlights(paramInt);
      } else if (i == 8) {
        localEffectParameters.setShadows(paramInt);
      }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar)
    {
      if (EffectFragment.this.seekHint == null) {
        EffectFragment.this.seekHint = ((TextView)EffectFragment.this.getView().findViewById(R.id.seekbar_hint));
      }
      EffectFragment.this.seekHint.setVisibility(0);
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar)
    {
      if (EffectFragment.this.seekHint == null) {
        EffectFragment.this.seekHint = ((TextView)EffectFragment.this.getView().findViewById(R.id.seekbar_hint));
      }
      EffectFragment.this.seekHint.setVisibility(4);
      EffectFragment.this.refreshPreview();
    }
  }
}
