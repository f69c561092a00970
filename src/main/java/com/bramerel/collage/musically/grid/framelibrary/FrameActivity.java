/*
 * Edits a photo inside a decorative frame and saves the result. The chosen frame style supplies a
 * frame overlay and a black background the size of its background resource. The inner
 * FrameEditorView draws the photo through that background with SRC_IN, draws the frame on top, and
 * lets the user drag, pinch and rotate the photo. Footer buttons switch tool pages and open crop,
 * square-art, sticker and text panels, which write back into shared fields such as mainBitmap,
 * editedBitmap and imageMatrix that the view redraws from. Saving renders the composite plus all
 * sticker and text children offscreen on a background task, writes the file, then finishes, shares
 * or opens the save screen. onCreate must set the screen size, frame list, bitmaps and ad height
 * before it builds the view, because the view's constructor lays itself out from them.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nature.photo.editor.effects.R;
import com.bramerel.collage.musically.grid.canvas.DecorateData;
import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.canvas.FontList;
import com.bramerel.collage.musically.grid.canvas.TextData;
import com.bramerel.collage.musically.grid.canvas.TextDecorateView;
import com.bramerel.collage.musically.grid.canvas.Transform;
import com.bramerel.collage.musically.grid.collage.FileUriHelper;
import com.bramerel.collage.musically.grid.collage.RotationDetector;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.squareartlibrary.SquareArtFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.SquareArtState;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerHelper;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.EraserDialog;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.StickerEraserView;
import blur.lib.base.core.FastBitmap;
import blur.lib.base.core.Options;
import lib.editor.base.core.common.ads.AdConfig;
import lib.editor.base.core.common.ads.BannerCallback;
import lib.editor.base.core.common.ads.BannerHelper;
import app.crop.CropEditorFragment;
import app.frame.data.FrameTable;
import lib.editor.base.core.common.image.ImageDecoder;
import lib.editor.base.core.common.image.ImageLoader;
import lib.editor.base.core.common.util.AdPolicy;
import lib.editor.base.core.common.util.BaseAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lint accepts API calls up to the HONEYCOMB_MR2 level anywhere in the class, so older devices
 * depend on the runtime SDK checks, as in the display-size branch of onCreate and the crop path in
 * cropImage.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Request code of the image pick now waiting to be decoded, 443 or 221. It is set in
     * onActivityResult and read by ImagePickResultHandler, and -1 means nothing is pending; the
     * handler resets it after every callback.
     */
    private int pendingRequest = -1;
    int screenHeight = 0, screenWidth = 0;
    /**
     * drawContent and showCropFragment pick editedBitmap over mainBitmap only when this is 0 or 2,
     * so with the starting value 2 an existing, unrecycled edited bitmap is the one drawn and
     * cropped.
     */
    int orientation = 2;
    /**
     * Filled once from FrameTable.frames by loadFrames. Index 0 is the no-frame style:
     * selectFrame, resetLayout, drawContent, exportImage and onTouchEvent all branch on
     * selectedFrame == 0.
     */
    ArrayList<FrameStyle> frameItems;
    /**
     * Opaque black bitmap the size of the current style's background resource, built by
     * makeBitmapFromResource. drawContent draws it first so that the photo, drawn with SRC_IN,
     * shows only where this layer has alpha.
     */
    Bitmap backgroundBitmap;
    // current frame
    Bitmap frameBitmap;
    // the source image
    Bitmap mainBitmap;
    /**
     * Output of the blur slider or the square-art fragment. It is drawn instead of mainBitmap
     * while it exists and is not recycled, and cropImage cuts it with the same rectangle as
     * mainBitmap.
     */
    Bitmap editedBitmap;
    /**
     * Only ever cleared, in loadPhoto; the blurred photo is written back into sourceBitmap
     * instead.
     */
    Bitmap blurBitmap;
    FrameEditorView editorView;
    /**
     * imageMatrix maps photo pixels to the screen and is what gestures change; frameMatrix places
     * the frame overlay, sourceMatrix places the background layer, and previewMatrix scales
     * sourceBitmap to the target width. resetLayout rebuilds all four.
     */
    Matrix imageMatrix, frameMatrix, sourceMatrix, previewMatrix;
    /**
     * Pixel heights set in onCreate as 92 dp and 140 dp; footerHeight shrinks the view area in
     * updateSize and headerHeight pushes the no-frame photo down.
     */
    float headerHeight, footerHeight;
    /**
     * Starts at 1 so that the selectFrame call in onCreate decodes a real frame and background
     * before FrameEditorView is built; its constructor calls resetLayout, which does nothing
     * unless backgroundBitmap is set.
     */
    int selectedFrame = 1;
    ImageLoader imageLoader;
    Bitmap sourceBitmap;
    ViewFlipper viewFlipper;
    /**
     * Filled lazily by highlightButton; indices 0 to 3 line up with pinkIcons and whiteIcons.
     */
    Button[] footerButtons;
    /**
     * Scratch matrices reused by buildMatrix, so every caller of buildMatrix receives this same
     * instance and sees it change on the next call.
     */
    Matrix baseMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    private TextView blurText;
    SquareArtState squareArtState;
    private CropEditorFragment cropFragment;
    private RecyclerView frameRecycler;
    private RecyclerView.LayoutManager frameLayoutManager;
    private FrameAdapter frameAdapter;
    SquareArtFragment squareArtFragment;
    /**
     * Measured footer height, set once by the global layout listener in onCreate. While it is
     * still 0, resetLayout uses the header_height dimension in its place.
     */
    private int footerPixelHeight;

    /**
     * Index of the highlighted footer button, or -1 when none is highlighted.
     */
    private int selectedButton = -1;
    /**
     * Set by exportImage to png or jpg and read afterwards in onPostExecute to build the mime type
     * for the media scan.
     */
    private String imageExtension = "jpg";
    RelativeLayout layoutPipMain;
    /**
     * Icons for an idle footer button; whiteIcons below hold the selected versions. Both arrays
     * follow the button order in highlightButton.
     */
    private static final int[] pinkIcons = {
            R.drawable.ic_frame_pic_pink,
            R.drawable.square_tools_pink,
            R.drawable.collage_border_pink,
            R.drawable.collage_blur_pink
    };
    private static final int[] whiteIcons = {
            R.drawable.ic_frame_pic_white,
            R.drawable.square_tools,
            R.drawable.collage_border,
            R.drawable.collage_blur
    };
    private SeekBar opacitySeekBar;
    private FrameLayout stickerEditLayout;
    private FrameLayout eraserLayout;
    private LinearLayout stickerOptionLayout;
    private LinearLayout eraserOptionLayout;
    private LinearLayout transparentOptionLayout;
    private StickerEraserView eraserView;
    private StickerView selectedSticker;
    StickerHelper stickerHelper;

    FrameLayout stickerContainer;

    /**
     * Both callbacks remove the crop fragment from the manager; onApply first crops the image and
     * clears the fragment's bitmap.
     */
    CropEditorFragment.CropListener cropListener = new CropEditorFragment.CropListener() {

        public void onCancel() {
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(cropFragment);
            fragmentTransaction.commit();
        }

        // The corner coordinates go straight to cropImage, which clamps only the far corner to the
        // image size and ignores a crop with zero or negative width or height.
        public void onApply(int x, int y, int x2, int y2) {
            editorView.cropImage(x, y, x2, y2);
            cropFragment.setBitmap(null);
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(cropFragment);
            fragmentTransaction.commit();
        }
    };
    private LinearLayout frameSpinnerLayout;

    /**
     * Default only; onCreate overwrites it with the MAX_SIZE extra before decoding the photo.
     */
    int maxSize = 600;
    Context context;

    /**
     * Action codes handed to SaveImageTask through saveAndShare or FrameSaveHelper; onPostExecute
     * compares the task's action against them to finish, share to one package, or open the save
     * screen.
     */
    int saveResultAction = 4;
    int instagramAction = 5;
    int shareAction = 3;
    android.support.v7.app.AlertDialog dialog;

    /**
     * context is simply the activity itself, which lets anonymous listeners and inner classes
     * reach it without a qualified this.
     */
    public FrameActivity() {
        context = this;
    }
    /**
     * Container IDs passed to the sticker and text helpers as the places where their panels are
     * attached.
     */
    int stickerContainerId = R.id.sticker_grid_fragment_container;
    int textContainerId = R.id.pip_text_view_fragment_container;

    private BannerHelper bannerHelper = new BannerHelper();

    /**
     * Resets both matrices, copies imageMatrix and concatenates the identity tempMatrix, so the
     * result equals imageMatrix. The shared baseMatrix field is returned, not a fresh matrix.
     */
    Matrix buildMatrix() {
        baseMatrix.reset();
        tempMatrix.reset();
        baseMatrix.set(imageMatrix);
        baseMatrix.postConcat(tempMatrix);
        return baseMatrix;
    }

    /**
     * Re-places each decoration after the photo moves. For every child with a transform, the
     * view's matrix becomes the data's base matrix followed by baseMatrix; the parameter only
     * guards against null, and every caller passes buildMatrix(), which is baseMatrix itself.
     * Every child must be a DecorateView or the cast fails.
     */
    void applyMatrixToStickers(Matrix rootMatrix) {
        if (rootMatrix != null) {
            if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
                final int count = stickerContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    final DecorateView view = (DecorateView) stickerContainer.getChildAt(i);
                    final DecorateData data = view.getData();
                    final Transform transform = data.getTransform();
                    if (transform != null) {
                        view.setMatrix(transform);
                        // A new Transform is built from the stored base matrix so that the base
                        // itself is not changed by the postConcat.
                        Transform newMatrix = new Transform(data.getBaseMatrix());
                        newMatrix.postConcat(baseMatrix);
                        view.setMatrix(newMatrix);
                        view.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * onCreate passes an immutable copy of mainBitmap; loadPhoto later replaces it with a square,
     * blurred version.
     */
    public void setSourceBitmap(Bitmap source) {
        this.sourceBitmap = source;
    }

    /**
     * Rationale dialog for a storage permission request: it cannot be dismissed by tapping
     * outside, so the user must choose, and the buttons map to proceed and cancel on the request.
     */
    public void showPermissionDialog(final permissions.dispatcher.PermissionRequest request) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_write_storage_rationale);
        builder.show();
    }


    /**
     * A null path is ignored. Otherwise the save screen gets the file path, the folder name, a
     * share message, and whether to show ads, which is the inverse of AdPolicy.isPremium.
     */
    void startSaveActivity(String path) {
        Intent intent = new Intent(context, SaveActivity.class);
        if (path != null) {
            intent.putExtra("imagePath", path);
            intent.putExtra("folder", getString(R.string.directory));
            intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
            intent.putExtra("should_show_ads", !AdPolicy.isPremium(context));
            intent.putExtra("show_inter_ad", true);
            startActivityForResult(intent, 357);
        }
    }


    /**
     * Commits only when the fragment's state differs from the one requested, using
     * commitAllowingStateLoss so the call still runs after state has been saved. The effect
     * container is raised in either case.
     */
    void toggleSquareArt(boolean show) {
        if (show && squareArtFragment.isHidden()) {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(squareArtFragment);
            ft.commitAllowingStateLoss();
        }
        if (!show && squareArtFragment.isVisible()) {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(squareArtFragment);
            ft.commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * The save screen opens only from the ad helper's onFinished callback, so it waits until the
     * ad flow ends.
     */
    void startSaveActivityAfterAd(final String path) {
        bannerHelper.showAd(this, new BannerCallback() {
            @Override
            public void onFinished() {
                startSaveActivity(path);
            }
        });
    }

    /**
     * Decodes a frame's background resource only to learn its size; the returned bitmap is the
     * black layer made by createBlackBitmap.
     */
    Bitmap makeBitmapFromResource(int resource) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource);
        return createBlackBitmap(bitmap);
    }

    /**
     * Returns an opaque black ARGB_8888 bitmap with the same width and height as src and recycles
     * src, so callers must not use src afterwards.
     */
    private Bitmap createBlackBitmap(Bitmap src) {
        Bitmap mask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new android.graphics.Canvas(mask);      // Create a canvas for drawing
        c.drawColor(Color.BLACK);
        src.recycle();
        return mask;
    }

    /**
     * Starts a new SaveImageTask each call with the action code as its single parameter.
     */
    public void saveAndShare(int action) {
        new SaveImageTask().execute(action);
    }

    /**
     * Shows tool page index 0 to 4, highlighting its footer button even when that page is already
     * shown. Lower-numbered pages slide in from the left: page 0 always enters from the left and
     * page 4 always from the right. Page 1 enters from the right only when leaving page 0, and
     * pages 2 and 3 enter from the left only when leaving page 4. For example, going from page 4
     * to page 2 uses slideInLeft and slideOutRight.
     */
    void switchPage(int index) {
        if (viewFlipper != null) {
            int displayedPage = viewFlipper.getDisplayedChild();
            if (index == 0) {
                highlightButton(0);
                if (displayedPage == 0) return;
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
                viewFlipper.setDisplayedChild(0);
            }
            if (index == 1) {
                highlightButton(1);
                if (displayedPage == 1) return;
                if (displayedPage == 0) {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                } else {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                }
                viewFlipper.setDisplayedChild(1);
            }
            if (index == 2) {
                highlightButton(2);
                if (displayedPage == 2) return;
                if (displayedPage == 4) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(2);
            }
            if (index == 3) {
                highlightButton(3);
                if (displayedPage == 3) return;
                if (displayedPage == 4) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(3);
            }
            // Page 4 has no footer button, so passing -1 only clears the previous highlight.
            if (index == 4) {
                highlightButton(-1);
                if (displayedPage == 4) return;
                viewFlipper.setInAnimation(slideInRight);
                viewFlipper.setOutAnimation(slideOutLeft);
                viewFlipper.setDisplayedChild(4);
            }
        }
    }

    // Resets the previously highlighted footer button and highlights the given one
    private void highlightButton(int index) {
        // The buttons are looked up on first use, because the first call comes from onCreate after
        // the layout is set.
        if (footerButtons == null) {
            footerButtons = new Button[4];
            footerButtons[0] = findViewById(R.id.button_pip);
            footerButtons[1] = findViewById(R.id.button_pip_layout);
            footerButtons[2] = findViewById(R.id.button_pip_blender);
            footerButtons[3] = findViewById(R.id.button_pip_blur);
        }
        // Restores the previously highlighted button to its idle background, pink icon and dimmed
        // text before highlighting the new one.
        if (selectedButton >= 0) {
            Button button = footerButtons[selectedButton];
            button.setBackgroundResource(R.drawable.collage_footer_button);
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    android.support.v4.content.ContextCompat.getDrawable(this, pinkIcons[selectedButton]), null, null);
            button.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.black_30));
        }
        if (index >= 0) {
            footerButtons[index].setBackgroundResource(R.color.red_main);
            footerButtons[index].setCompoundDrawablesWithIntrinsicBounds(null,
                    android.support.v4.content.ContextCompat.getDrawable(this, whiteIcons[index]), null, null);
            footerButtons[index].setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        }
        selectedButton = index;
    }

    FontList textHelper;

    /**
     * Copies a w by h window starting at (x, y) by drawing the source shifted by minus x and minus
     * y onto a new bitmap. Areas outside the source stay transparent, and the source is not
     * recycled. For example, an 800 by 600 bitmap with x 100 and w = h = 600 keeps columns 100 to
     * 699.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int w, int h, boolean filter) {
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(bitmap, -x,
                -y, paint);
        return resultBitmap;
    }

    /**
     * Replaces sourceBitmap with the picked image. It is decoded at half the given size,
     * centre-cropped to a square, then blurred with a radius that grows with its width.
     */
    private void loadPhoto(String path, int size) {
        if (sourceBitmap != null) sourceBitmap.recycle();
        // A null decode leaves the method with no further change, so sourceBitmap keeps the
        // reference recycled just above.
        Bitmap bitmap = ImageDecoder.decode(path, size / 2);
        if (bitmap != null) {
            sourceBitmap = bitmap;
            Bitmap cropBitmap = null;
            // Centre crop to a square on the shorter side. An 800 by 600 image gives x = 400 - 300
            // = 100 and a 600 by 600 result; a 600 by 800 image gives y = 100. A square image
            // leaves cropBitmap null and is kept as is.
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                cropBitmap = cropBitmap(sourceBitmap, sourceBitmap.getWidth() / 2 - sourceBitmap.getHeight() / 2, 0, sourceBitmap.getHeight(), sourceBitmap.getHeight(), false);

            } else if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                cropBitmap = cropBitmap(sourceBitmap, 0, sourceBitmap.getHeight() / 2 - sourceBitmap.getWidth() / 2, sourceBitmap.getWidth(), sourceBitmap.getWidth(), false);
            }
            // The uncropped bitmap is recycled only when a crop actually produced a different
            // object.
            if (cropBitmap != null) {
                if (sourceBitmap != cropBitmap) {
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                    }
                    sourceBitmap = cropBitmap;
                }

            }
            if (blurBitmap != null) blurBitmap.recycle();
            blurBitmap = null;
            // Radius is width / 400 * 9, rounded, because sqrt(w*w / 160000) equals w / 400. A 600
            // px square gives 1.5 * 9 = 13.5, which rounds to 14; a 200 px square gives 4.5, which
            // rounds to 5. Widths below about 67 px fall under 2 and are raised to 2.
            int radius = Math.round((float) Math.sqrt(sourceBitmap.getWidth() * sourceBitmap.getWidth() / 160000.0f) * 9.0f);
            if (radius < 2) radius = 2;
            // The blurred result replaces sourceBitmap; the un-blurred bitmap is not recycled
            // here.
            if (context != null) {
                Options options = new Options();
                options.width = sourceBitmap.getWidth();
                options.height = sourceBitmap.getHeight();
                options.radius = radius;
                sourceBitmap = FastBitmap.blur(context, sourceBitmap, options);
            }
        }
    }

    /**
     * Show the prompt dialog.
     */
    private void showCancelDialog() {
        // Three-way exit prompt. The positive button passes saveResultAction to
        // FrameSaveHelper.save, and that action's success branch in SaveImageTask finishes the
        // activity. The negative button only closes the dialog, and the neutral button finishes
        // without saving.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.save_image_lib_save_image_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.positive_dialog_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FrameSaveHelper.save(FrameActivity.this, saveResultAction);
                    }
                });
        builder.setNegativeButton(getString(R.string.negative_dialog_button), new EmptyClickListener());
        builder.setNeutralButton(getString(R.string.save_image_lib_save_no), new FinishClickListener());
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Closes an open eraser session and does nothing when none is open. On apply the sticker takes
     * the erased bitmap. In both cases it gets back the eraser view's alpha, since startEraser set
     * it to 0. The options panel then replaces the eraser panel.
     */
    private void finishStickerEdit(boolean isApply) {
        if(eraserView == null) return;
        // selectedSticker must be non-null whenever eraserView is, which holds because startEraser
        // builds the eraser from it.
        if (isApply) selectedSticker.stickerBitmap = eraserView.getSourceBitmap();
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserLayout.removeView(eraserView);
        eraserView = null;
        eraserOptionLayout.setVisibility(View.GONE);
        stickerOptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a selected sticker. The eraser view is layered over the sticker, which is hidden by
     * alpha 0 so that only the editable copy shows.
     */
    private void startEraser() {
        eraserView = new StickerEraserView(this, selectedSticker);
        eraserView.setUndoRedoStateChangeListener(eraserListener);
        eraserLayout.addView(eraserView);
        selectedSticker.setBitmapAlpha(0);

        eraserOptionLayout.setVisibility(View.VISIBLE);
        stickerOptionLayout.setVisibility(View.GONE);

        // Undo and redo start disabled; eraserListener enables them once the eraser view reports
        // history to move through.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
    }

    /**
     * Background save. onPreExecute shows a progress dialog, doInBackground renders and writes the
     * image through exportImage, and onPostExecute acts on the action code given to execute.
     */
    private class SaveImageTask extends BaseAsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;
        int action = 0;
        String savedPath = null;

        @Override
        protected Object doInBackground(Object... param) {
            // Only the first parameter is read and it must be an Integer. With no parameters the
            // action stays 0, which matches no branch below, so a successful save only triggers
            // the media scan.
            if (param != null) {
                action = (Integer) param[0];
            }
            // exportImage runs off the UI thread while reading the view's matrices, paints and
            // bitmaps, and the sticker container's children.
            savedPath = editorView.exportImage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Any exception from cancelling the progress dialog is ignored, so the result handling
            // below still runs.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
            // A null path means the write failed; the error toast is shown and the media scan is
            // skipped.
            if (savedPath == null) {
                Toast.makeText(context, getString(R.string.save_image_lib_save_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            // The save-and-exit path: it confirms with a centred toast naming the folder, then
            // finishes the activity.
            if (action == saveResultAction) {
                super.onPostExecute(result);
                Toast info = Toast.makeText(context, String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                info.setGravity(Gravity.CENTER, info.getXOffset() / 2, info.getYOffset() / 2);
                info.show();
                finish();
            } else if (action == instagramAction) {
                // The share intent is limited to one app package. When starting it throws, for
                // example because that app is not installed, the user gets a toast and the generic
                // save screen instead.
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (Exception e) {
                    Toast info = Toast.makeText(context, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
                    info.setGravity(Gravity.CENTER, info.getXOffset() / 2, info.getYOffset() / 2);
                    info.show();
                    startSaveActivityAfterAd(savedPath);
                }
            } else if (action == shareAction) {
                // Plain share: the save screen opens after the ad flow with the saved path.
                startSaveActivityAfterAd(savedPath);
            }
            // The file is handed to the media scanner on every successful save, using the
            // extension that exportImage chose for the mime type.
            new MediaScanClient(FrameActivity.this, new File(savedPath), "image/" + imageExtension).onMediaScannerConnected();
        }

        @Override
        protected void onPreExecute() {
            // The dialog must exist before doInBackground starts, because onPostExecute cancels it
            // when it is still showing.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }
    }
    private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;

    /**
     * frameItems must already be allocated; onCreate creates it just before calling this.
     */
    private void loadFrames() {
        for (FrameStyle item : FrameTable.frames) {
            frameItems.add(item);
        }
    }

    /**
     * A forceReload of true reloads the frame even when the position is already selected.
     */
    class FrameSelectedListener implements FrameAdapter.Listener {
        /**
         * Without forceReload, picking the style that is already selected does nothing, so its
         * bitmaps are not decoded again.
         */
        @Override
        public void onFrameSelected(int position, boolean forceReload) {
            // check previous selected style
            if (selectedFrame != position || forceReload) {
                selectFrame(position);
            }
        }
    }

    /**
     * Loads the bitmaps for a frame style and lays the view out again. Negative positions become
     * 0, the no-frame style, which keeps the old bitmaps and only relays the view out. A position
     * past the end is clamped to the last style: with 20 styles, 25 becomes 19.
     */
    private void selectFrame(int position) {
        if (position < 0) position = 0;
        if (position == 0) {
            selectedFrame = position;
            if (editorView != null) {
                editorView.resetLayout();
                editorView.invalidate();
            }
            return;
        }
        if (position > (frameItems.size() - 1)) {
            position = frameItems.size() - 1;
        }
        selectedFrame = position;
        // The old frame and background are recycled before decoding the replacements, so at most
        // one pair is held.
        if (frameBitmap != null) frameBitmap.recycle();
        frameBitmap = BitmapFactory.decodeResource(getResources(), frameItems.get(selectedFrame).frameResId);
        if (backgroundBitmap != null) backgroundBitmap.recycle();
        backgroundBitmap = makeBitmapFromResource(frameItems.get(selectedFrame).backgroundResId);
        if (editorView != null) {
            editorView.resetLayout();
            editorView.invalidate();
        }
        // The helper's cache is cleared after each real frame change.
        FileUriHelper.clearCache(context);
    }

    /**
     * Custom view that composites photo, background and frame. It turns touch, pinch and rotate
     * gestures into changes of imageMatrix and renders the same picture to a file in exportImage.
     * Its constructor and resetLayout depend on the activity's screen size, bitmaps and ad height
     * already being set.
     */
    class FrameEditorView extends View {
        /**
         * Longest-side target passed to FileUriHelper.computeSize, which picks the export
         * resolution.
         */
        int maxExportSize = 1280;
        RectF clipRect = new RectF();
        RectF frameRect = new RectF();
        /**
         * availableHeight and fitScale are set by resetLayout. fitScale is the factor that takes
         * frame pixels to screen pixels, and availableHeight is the screen height left for the
         * frame.
         */
        private float availableHeight;
        private float fitScale;
        /**
         * ID of the pointer that drives dragging, or -1 when no drag is in progress.
         */
        private int pointerId = -1;
        RectF imageRect = new RectF();
        /**
         * Smallest photo scale a pinch may reach; onScale pushes the matrix back up to this value.
         */
        float minScale = 0.05f;
        /**
         * overlayPaint draws the frame and the no-frame photo, with its alpha set by the
         * foreground slider; maskPaint draws the photo with SRC_IN so it only covers the
         * background layer.
         */
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] backgroundCenter = new float[2];
        float viewWidth, viewHeight;
        RectF layerRect = new RectF();
        /**
         * Set on ACTION_DOWN. When the touch starts outside the background area, ACTION_MOVE
         * returns early and the photo does not move.
         */
        boolean outsideTouch = true;
        float[] matrixValues = new float[9];
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] mappedPoint = new float[2];
        PointF centerPoint = new PointF();
        Path transformedVertical = new Path(), transformedHorizontal = new Path();
        /**
         * True while a rotation is being held or snapped to a right angle; drawContent draws the
         * dashed centre guides only then.
         */
        boolean snapping = false;

        /**
         * Order matters: resetLayout reads viewWidth and viewHeight from updateSize, the detectors
         * must exist before any touch, and imageWidth and imageHeight are set before the final
         * initPaths builds the guides. Guide dashes are a fortieth of the screen width, so 1080 px
         * gives 27 px dashes and a 4.5 px stroke.
         */
        public FrameEditorView(Context context) {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            targetWidth = screenWidth;
            updateSize();

            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            imageWidth = mainBitmap.getWidth();
            imageHeight = mainBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);
            boundsRect.set(0, 0, imageWidth, imageHeight);
            // The fallbacks keep the dash length and stroke positive when the screen width is
            // still 0.
            float guideLength = screenWidth / 40.0f;
            if (guideLength <= 0) guideLength = 5.0f;
            float strokeWidth = guideLength / 6;
            if (strokeWidth <= 0) strokeWidth = 5.0f;
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{guideLength, guideLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            initPaths();
        }

        /**
         * Called after each pinch or drag. clipRect becomes the photo's on-screen bounds,
         * frameRect keeps its unmapped size, and stickers follow the new photo matrix.
         */
        private void updateMatrix() {
            clipRect.set(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
            imageMatrix.mapRect(clipRect);
            frameRect.set(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
            applyMatrixToStickers(buildMatrix());
        }

        /**
         * The zoom pivot is the centre of the background area (getBackgroundCenter), not the gesture
         * focus, so the photo grows and shrinks about the frame opening. Each step's factor is
         * clamped to 0.1..5.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                float[] points;
                // Both branches apply the same clamped factor about the background centre, so the
                // result does not depend on whether the detector reports the gesture as still in
                // progress.
                if (scaleGestureDetector.isInProgress()) {
                    points = getBackgroundCenter();
                    // use one scale factor
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, points[0], points[1]);
                } else {
                    points = getBackgroundCenter();
                    // use one scale factor
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, points[0], points[1]);
                }

                // The hypotenuse of scale X and skew Y gives the scale whatever the rotation: a 90
                // degree turn at 0.5 has scale X 0 and skew Y 0.5, giving 0.5. Below minScale the
                // matrix is scaled back up, so 0.04 is multiplied by 1.25 to return to 0.05.
                imageMatrix.getValues(matrixValues);
                float currentScale = (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
                if (currentScale < minScale) {
                    imageMatrix.postScale(minScale / currentScale, minScale / currentScale, points[0], points[1]);
                }
                updateMatrix();
                invalidate();
                return true;
            }
        }

        private ScaleGestureDetector scaleDetector;
        private RotationDetector rotationDetector;
        // Guideline
        Path verticalGuide = new Path(), horizontalGuide = new Path();
        /**
         * Size of mainBitmap, refreshed after cropping and image replacement; used for the
         * rotation centre and the guide paths.
         */
        float imageWidth, imageHeight;
        private RectF boundsRect = new RectF();
        Paint guidePaint = new Paint();

        /**
         * Rotates the photo about its centre by the change in the detector angle and snaps to
         * right angles. computeRotation returns the negative of the matrix rotation, so the angle
         * after this step would read current - rotation + new. Within 4 degrees of 0, 90, 180,
         * -180 or -90, newRotation is moved so the reading lands exactly there. Example: current
         * 10, rotation 0, new -8 gives 2, so new becomes -10 and the photo turns back to 0.
         * Stickers are re-placed by onTouchEvent after the detector returns.
         */
        RotationDetector.Listener rotationListener = new RotationDetector.Listener() {
            @Override
            public void onRotate(RotationDetector rotationDetector) {
                float newRotation = rotationDetector.getAngle();
                float currentRotation = computeRotation(imageMatrix);
                // Already at a right angle: the photo is held until the gesture moves 4 or more
                // degrees away from the last applied angle. rotation is not updated here, so the
                // hold is measured from where the snap happened.
                if (currentRotation == 0.0f || currentRotation == 90.0f || currentRotation == 180.0f || currentRotation == -180.0f || currentRotation == -90.0f) {
                    if (Math.abs(rotation - newRotation) < snapThreshold) {
                        snapping = true;
                        return;
                    }
                }
                if (Math.abs(currentRotation - rotation + newRotation) < snapThreshold) {
                    newRotation = rotation - currentRotation;
                    snapping = true;
                } else if (Math.abs(90.0f - (currentRotation - rotation + newRotation)) < snapThreshold) {
                    newRotation = rotation + 90.0f - currentRotation;
                    snapping = true;
                } else if (Math.abs(180.0f - (currentRotation - rotation + newRotation)) < snapThreshold) {
                    newRotation = rotation + 180.0f - currentRotation;
                    snapping = true;
                } else if (Math.abs(-180.0f - (currentRotation - rotation + newRotation)) < snapThreshold) {
                    newRotation = rotation - 180.0f - currentRotation;
                    snapping = true;
                } else if (Math.abs(-90.0f - (currentRotation - rotation + newRotation)) < snapThreshold) {
                    newRotation = rotation - 90.0f - currentRotation;
                    snapping = true;
                } else {
                    snapping = false;
                }
                // The centre must be read before postRotate, because getCenterPoint maps through
                // the current imageMatrix.
                PointF centerPoint = FrameEditorView.this.getCenterPoint();
                imageMatrix.postRotate(rotation - newRotation, centerPoint.x, centerPoint.y);
                rotation = newRotation;
                invalidate();
            }
        };
        /**
         * rotation is the detector angle last applied, and it is reset to 0 on ACTION_POINTER_UP;
         * snapThreshold is in degrees.
         */
        float rotation = 0.0f, snapThreshold = 4.0f;

        /**
         * Returns the matrix angle in whole degrees from -180 to 180, with the opposite sign to
         * postRotate. Rounding makes the exact right-angle checks in onRotate work.
         */
        float computeRotation(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // 57.29577951308232 is 180 divided by pi, which converts the atan2 result from radians
            // to degrees.
            return Math.round((Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * 57.29577951308232d));
        }

        /**
         * Maps the photo's centre pixel to screen coordinates. The same PointF is returned on
         * every call, so callers must read it before calling again.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) centerPoint = new PointF();
            if (mappedPoint == null) mappedPoint = new float[2];
            mappedPoint[0] = imageWidth / 2f;
            mappedPoint[1] = imageHeight / 2f;
            imageMatrix.mapPoints(mappedPoint);
            centerPoint.set(mappedPoint[0], mappedPoint[1]);
            return centerPoint;
        }

        /**
         * Guides are built in photo pixels and reach a fifth past each edge; drawContent maps them
         * through imageMatrix. For a 1000 by 800 photo the vertical guide runs from (500, -160) to
         * (500, 960).
         */
        private void initPaths() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2, -imageHeight / 5);
            verticalGuide.lineTo(imageWidth / 2, imageHeight * 6 / 5);

            horizontalGuide.moveTo(-imageWidth / 5, imageHeight / 2);
            horizontalGuide.lineTo(imageWidth * 6 / 5, imageHeight / 2);
        }

        /**
         * Last radius passed to the blur; the blur is rebuilt only when the level changes.
         */
        public int blurLevel = 0;

        /**
         * Blurs mainBitmap into editedBitmap, replacing any square-art result. Negative levels
         * become 0. The blur runs on the calling thread, which is the UI thread when called from
         * the blur slider.
         */
        public void setBlurLevel(int level) {
            if (level < 0) level = 0;
            if (blurLevel != level) {
                Options options = new Options();
                options.width = mainBitmap.getWidth();
                options.height = mainBitmap.getHeight();
                options.radius = level;
                editedBitmap = FastBitmap.blur(context, mainBitmap, options);
                blurLevel = level;
                postInvalidate();
            }
        }

        /**
         * Crops mainBitmap to the rectangle from (x, y) to (x2, y2), clamping only the right and
         * bottom edges. For a 1000 by 800 photo, (100, 50, 1200, 700) becomes a 900 by 650 crop.
         * Zero or negative sizes change nothing. editedBitmap is cut with the same rectangle, so
         * it must be at least that large.
         */
        public void cropImage(int x, int y, int x2, int y2) {
            Bitmap bitmap = mainBitmap;
            if (x2 > imageWidth) {
                x2 = (int) imageWidth;
            }
            if (y2 > imageHeight) {
                y2 = (int) imageHeight;
            }
            int w = x2 - x;
            if (w > 0) {
                int h = y2 - y;
                if (h > 0) {
                    // Devices before HONEYCOMB_MR1 copy through a canvas; newer ones use
                    // Bitmap.createBitmap.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        mainBitmap = cropBitmap(bitmap, x, y, w, h, false);
                    } else {
                        mainBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
                    }
                    if (editedBitmap != null && !editedBitmap.isRecycled()) {
                        editedBitmap = Bitmap.createBitmap(editedBitmap, x, y, w, h);
                    }
                    // The old bitmap is recycled only when createBitmap returned a new object,
                    // since it can return the source itself.
                    if (bitmap != mainBitmap) {
                        bitmap.recycle();
                    }
                    imageHeight = mainBitmap.getHeight();
                    imageWidth = mainBitmap.getWidth();
                    boundsRect.set(0, 0, imageWidth, imageHeight);
                    updateSize();
                    initPaths();
                    // Updates the size, guides and layout, because transformImage(0) calls
                    // resetLayout, which rebuilds every matrix for the new photo size.
                    transformImage(0);
                }
            }
        }

        /**
         * Renders the current picture to a file and returns its path, or null when the write
         * fails. The on-screen area, either the fitted photo or the frame, is shifted to the
         * origin and scaled so that its longer side equals resSize. Stickers and text are then
         * drawn with their own matrices moved the same way.
         */
        private String exportImage() {
            int resSize = FileUriHelper.computeSize(context, maxExportSize);
            Bitmap tmpBitmap;
            Canvas tmpCanvas;
            Matrix matrix = new Matrix();
            float sourceX = 0, sourceY = 0;
            // source crop image
            float ratio;
            // With no frame, the export area is the photo fitted inside the view below the header,
            // matching the layout that resetLayout builds for this case.
            if (selectedFrame == 0) {
                float w = mainBitmap.getWidth();
                float h = mainBitmap.getHeight();
                ratio = Math.min(viewWidth / w, viewHeight / h);
                sourceX = (viewWidth - w * ratio) / 2;
                sourceY = headerHeight + (viewHeight - h * ratio) / 2;
                int cropWidth = (int) (w * ratio);
                int cropHeight = (int) (h * ratio);
                // Example: the fitted photo is 1080 by 810 and resSize is 1280, so ratio = 1280 /
                // 1080 and the output is 1280 by 960. When truncation gives 0 the unscaled size is
                // used instead.
                ratio = (float) resSize / Math.max(cropHeight, cropWidth);
                int extractWidth = (int) (cropWidth * ratio);
                int extractHeight = (int) (cropHeight * ratio);
                tmpBitmap = Bitmap.createBitmap(extractWidth > 0 ? extractWidth : cropWidth, extractHeight > 0 ? extractHeight : cropHeight, Bitmap.Config.ARGB_8888);
                tmpCanvas = new Canvas(tmpBitmap);
            } else {
                // With a frame, the export area is the frame's on-screen rectangle starting at
                // offsetX and offsetY. A frame 800 by 1000 at fitScale 1.2 covers 960 by 1200, and
                // with resSize 1280 it exports at 1024 by 1280.
                sourceX = offsetX;
                sourceY = offsetY;
                float w = frameBitmap.getWidth();
                float h = frameBitmap.getHeight();
                if (isWidthBound()) {
                    ratio = Math.min(viewWidth / w, viewHeight / h);
                } else {
                    ratio = fitScale;
                }

                int cropWidth = (int) (w * ratio);
                int cropHeight = (int) (h * ratio);
                ratio = (float) resSize / Math.max(cropHeight, cropWidth);
                int extractWidth = (int) (cropWidth * ratio);
                int extractHeight = (int) (cropHeight * ratio);
                tmpBitmap = Bitmap.createBitmap(extractWidth > 0 ? extractWidth : cropWidth, extractHeight > 0 ? extractHeight : cropHeight, Bitmap.Config.ARGB_8888);
                tmpCanvas = new Canvas(tmpBitmap);

            }

            matrix.reset();
            // Translate first, then scale, so the area's top-left corner lands on the bitmap
            // origin before it is enlarged.
            matrix.postTranslate(-sourceX, -sourceY);
            matrix.postScale(ratio, ratio);
            tmpCanvas.setMatrix(matrix);
            drawContent(tmpCanvas);
            // Only the paint alphas decide the format; the stickers drawn below do not change it.
            boolean containsPng = false;
            // Children that are neither StickerView nor TextDecorateView are skipped.
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();
                View view = stickerContainer.getChildAt(i);
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    StickerData data = stickerView.getStickerData();
                    stickerMatrix.set(data.getMatrix());
                    stickerMatrix.postTranslate(-sourceX, -sourceY);
                    stickerMatrix.postScale(ratio, ratio);
                    tmpCanvas.setMatrix(stickerMatrix);
                    // A sticker whose bitmap is missing or recycled is skipped, and the others are
                    // still drawn.
                    if (stickerView.stickerBitmap != null && !stickerView.stickerBitmap.isRecycled()) {
                        tmpCanvas.drawBitmap(stickerView.stickerBitmap, data.offsetX, data.offsetY, stickerView.stickerPaint);
                    }
                } else if (view instanceof TextDecorateView) {
                    TextDecorateView textView = (TextDecorateView) view;
                    TextData data = textView.getTextData();
                    // An identity text matrix leaves stickerMatrix as a fresh identity, so only
                    // the export shift and scale apply.
                    if (!data.isIdentity()) {
                        stickerMatrix.set(data.getMatrix());
                    }
                    stickerMatrix.postTranslate(-sourceX, -sourceY);
                    stickerMatrix.postScale(ratio, ratio);
                    tmpCanvas.setMatrix(stickerMatrix);
                    FontList.drawText(tmpCanvas, data, screenWidth);
                }
            }

            // transparent layers need PNG output
            if (editorView.overlayPaint.getAlpha() < 255 || editorView.backgroundPaint.getAlpha() < 255) {
                // JPEG has no alpha channel, so a translucent frame or background is saved as PNG,
                // losslessly at quality 100; opaque output is saved as JPEG at quality 90.
                containsPng = true;
                imageExtension = "png";
            }
            imageExtension = containsPng ? "png" : "jpg";
            // The file is named after the current time in milliseconds, inside the app's folder on
            // external storage; mkdirs creates missing folders.
            String fileName = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + "." + imageExtension;
            File file = new File(fileName);
            file.getParentFile().mkdirs();
            // try-with-resources closes the stream on every path, and either IOException makes the
            // method return null.
            try (OutputStream outStream = new FileOutputStream(fileName)) {
                if (containsPng)
                    tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                else {
                    tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                }
                outStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fileName = null;
            } catch (IOException e) {
                e.printStackTrace();
                fileName = null;
            }
            // The offscreen bitmap is recycled whether or not the write succeeded.
            tmpBitmap.recycle();
            return fileName;
        }

        /**
         * Cover-fits a width by height area over the view and centres it at the view offset.
         * Example: a 1080 by 1500 view and a 500 by 500 background give scale max(2.16, 3) = 3, so
         * 1500 by 1500, with x = offsetX - 210 and y = offsetY.
         */
        void fitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            float scale = Math.max(viewWidth / width, viewHeight / height);
            float scaledWidth = width * scale;
            float scaledHeight = height * scale;
            float x = offsetX + (viewWidth - scaledWidth) / 2;
            float y = offsetY + (viewHeight - scaledHeight) / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(x, y);
        }

        /**
         * The state is copied into the activity field, so the next showFullFragment gives the
         * fragment the settings last applied.
         */
        void setSquareArtState(SquareArtState squareArtState) {
            FrameActivity.this.squareArtState = new SquareArtState(squareArtState);
        }

        /**
         * The view area is the full screen width and the screen height minus the footer; the
         * guides are rebuilt, although they depend only on the image size.
         */
        void updateSize() {
            viewWidth = screenWidth;
            viewHeight = (screenHeight - footerHeight);
            initPaths();
        }

        /**
         * True when the frame, scaled to the full target width, fits inside availableHeight. With
         * width 1080 and an 800 by 1000 frame the scale is 1.35 and the height 1350; if
         * availableHeight is 1200 this returns false and resetLayout fits by height at 1.2.
         * frameBitmap must be loaded.
         */
        public boolean isWidthBound() {
            float scale = targetWidth / frameBitmap.getWidth();
            if (availableHeight >= frameBitmap.getHeight() * scale) {
                return true;
            }
            return false;
        }

        /**
         * targetWidth is the width the frame is fitted to, always the screen width; offsetX and
         * offsetY are the frame's top-left corner on screen.
         */
        float targetWidth;
        float offsetX, offsetY;

        public void resetLayout() {
            // Lays out nothing until the background, main and source bitmaps all exist; for
            // example, the first selectFrame in onCreate runs before the view does.
            if (backgroundBitmap != null && mainBitmap != null && sourceBitmap != null) {
                updateSize();
                rotationDegrees = 0;
                targetWidth = screenWidth;
                float bw = backgroundBitmap.getWidth();
                float bh = backgroundBitmap.getHeight();
                float iw = mainBitmap.getWidth();
                float ih = mainBitmap.getHeight();
                // Cover scale of the photo over the background resource. A 600 by 800 background
                // and a 1000 by 1000 photo give max(0.6, 0.8) = 0.8, so the photo is 800 by 800
                // and dx = -(800 - 600) / 2 = -100, dy = 0, centring it over the background.
                float scale = Math.max(bw / iw, bh / ih);
                float configHeight;
                if (footerPixelHeight == 0) {
                    configHeight = getResources().getDimension(R.dimen.header_height);
                } else {
                    configHeight = footerPixelHeight;
                }
                // Height left for the frame: the screen minus the bitmap padding dimension, the
                // banner height, the header dimension, and the measured footer or the header
                // dimension while the footer is unmeasured.
                availableHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - adPadding - getResources().getDimension(R.dimen.header_height) - configHeight;
                if (isWidthBound()) {
                    fitScale = targetWidth / frameBitmap.getWidth();
                    // Since updateSize sets viewWidth to screenWidth, this offset is 0 and the
                    // frame starts at the left edge.
                    offsetX = (int) ((screenWidth - viewWidth) / 2f);
                } else {
                    fitScale = availableHeight / frameBitmap.getHeight();
                    // A height-bound frame is centred horizontally: a 960 px wide frame on a 1080
                    // px screen starts at x = 60.
                    offsetX = screenWidth / 2f - frameBitmap.getWidth() * fitScale / 2;
                }
                // The frame is centred vertically on the screen height plus the banner height,
                // which moves it down by half the banner.
                offsetY = (screenHeight + adPadding) / 2 - frameBitmap.getHeight() * fitScale / 2;
                // With no frame, the photo is fitted inside the view and centred below the header,
                // and the frame-based steps below leave imageMatrix alone.
                if (selectedFrame == 0) {
                    float ratio = Math.min(viewWidth / iw, viewHeight / ih);
                    if (imageMatrix == null) imageMatrix = new Matrix();
                    imageMatrix.reset();
                    imageMatrix.postScale(ratio, ratio);
                    imageMatrix.postTranslate((viewWidth - ratio * iw) / 2, headerHeight + (viewHeight - ratio * ih) / 2);
                } else {
                    if (imageMatrix == null) imageMatrix = new Matrix();
                    imageMatrix.reset();
                    imageMatrix.postScale(scale, scale);
                }
                // Offsets that centre the cover-scaled photo over the background, in background
                // pixels; they are multiplied by fitScale when added below.
                float dx = -(iw * scale - bw) / 2;
                float dy = -(ih * scale - bh) / 2;
                frameMatrix = new Matrix();
                frameMatrix.reset();
                frameMatrix.postScale(fitScale, fitScale);
                frameMatrix.postTranslate(offsetX, offsetY);
                // previewMatrix fits sourceBitmap to the target width at the frame offset.
                scale = targetWidth / sourceBitmap.getWidth();
                previewMatrix = new Matrix();
                previewMatrix.reset();
                previewMatrix.postScale(scale, scale);
                previewMatrix.postTranslate(offsetX, offsetY);
                sourceMatrix = new Matrix();
                sourceMatrix.reset();
                sourceMatrix.postScale(fitScale, fitScale);
                // Final photo matrix for a frame: cover scale, then fitScale, then a move to the
                // background's spot in the frame plus the centring offsets. The style's offsetX
                // and offsetY are in frame pixels, so fitScale converts them.
                if (selectedFrame != 0) {
                    imageMatrix.postScale(fitScale, fitScale);
                }
                float finalX = offsetX + fitScale * frameItems.get(selectedFrame).offsetX;
                float finalY = offsetY + fitScale * frameItems.get(selectedFrame).offsetY;
                sourceMatrix.postTranslate(finalX, finalY);
                if (selectedFrame != 0) {
                    imageMatrix.postTranslate(finalX + fitScale * dx, finalY + fitScale * dy);
                }
                // imageRect becomes the background's on-screen rectangle; only touches that begin
                // inside it drag the photo.
                imageRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                sourceMatrix.mapRect(imageRect);
                applyMatrixToStickers(buildMatrix());
                imageMatrix.getValues(matrixValues);
            }
        }

        /**
         * Maps the background's centre to the screen and uses it as the pinch pivot. The shared
         * array is returned, so callers must read it before the next call.
         */
        float[] getBackgroundCenter() {
            backgroundCenter[0] = backgroundBitmap.getWidth() / 2f;
            backgroundCenter[1] = backgroundBitmap.getHeight() / 2f;
            sourceMatrix.mapPoints(backgroundCenter);
            return backgroundCenter;
        }

        /**
         * Running total of the quarter turns made by the rotate buttons; resetLayout sets it back
         * to 0.
         */
        private int rotationDegrees = 0;

        // 0 reset, 1 fit to background, 2 rotate +90, 3 rotate -90, 4 flip horizontal, 5 flip vertical
        public void transformImage(int which) {
            // The centre is read before any change, so rotations and flips turn about the photo's
            // current centre. Values outside 0 to 5 only re-place the stickers and redraw.
            PointF center = getCenterPoint();
            if (which == 0) {
                resetLayout();
            } else if (which == 1) {
                // Fit uses the background resource's size and the cover rule of fitMatrix,
                // replacing any rotation or flip made so far.
                fitMatrix(imageMatrix, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            } else if (which == 3) {
                rotationDegrees -= 90;
                imageMatrix.postRotate(-90, center.x, center.y);
            } else if (which == 2) {
                rotationDegrees += 90;
                imageMatrix.postRotate(90, center.x, center.y);
            } else if (which == 4) {
                imageMatrix.postScale(-1, 1, center.x, center.y);
            } else if (which == 5) {
                imageMatrix.postScale(1, -1, center.x, center.y);
            }
            applyMatrixToStickers(buildMatrix());
            postInvalidate();
        }

        public boolean onTouchEvent(MotionEvent event) {

            // Both detectors see every event before the no-frame check, so their gesture state
            // stays current.
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);

            int action = event.getAction();
            // With no frame the view returns false, so dragging is off and the stickers are not
            // re-placed from here.
            if (selectedFrame == 0) return false;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    float currentX = event.getX();
                    float currentY = event.getY();
                    lastX = currentX;
                    lastY = currentY;
                    // The first pointer becomes the drag pointer, and its position is the base for
                    // the next move delta.
                    pointerId = event.getPointerId(0);
                    if (currentX >= imageRect.left && currentX <= imageRect.right && currentY >= imageRect.top && currentY <= imageRect.bottom) {
                        outsideTouch = false;
                    } else {
                        outsideTouch = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Returning here also skips re-placing the stickers, which is fine since the
                    // photo did not move.
                    if (outsideTouch) return false;
                    // The tracked pointer is found by ID, because its index can change while other
                    // fingers go down and up.
                    int pointerIndex = event.findPointerIndex(pointerId);
                    float newX = event.getX(pointerIndex);
                    float newY = event.getY(pointerIndex);
                    imageMatrix.postTranslate(newX - lastX, newY - lastY);
                    updateMatrix();
                    lastX = newX;
                    lastY = newY;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ending a gesture clears the drag pointer and hides the guides.
                    pointerId = -1;
                    snapping = false;
                    break;
                // When the lifted finger was the drag pointer, the other of the first two pointers
                // takes over, and the last position is reset to it so the photo does not jump on
                // the next move.
                case MotionEvent.ACTION_POINTER_UP:
                    // reset rotation guide
                    rotation = 0f;
                    snapping = false;
                    int liftedIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int liftedPointerId = event.getPointerId(liftedIndex);
                    if (liftedPointerId == pointerId) {
                        int newIndex = liftedIndex == 0 ? 1 : 0;
                        lastX = event.getX(newIndex);
                        lastY = event.getY(newIndex);
                        pointerId = event.getPointerId(newIndex);
                    }
                    break;
            }
            // Every event handled past the no-frame check re-places the stickers and posts a
            // redraw.
            applyMatrixToStickers(buildMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Draws the picture for both the screen and exportImage. With a frame, the black
         * background and the SRC_IN photo are drawn into an offscreen layer, so the photo is cut
         * to the layer's alpha and the background slider dims it. The frame overlay is drawn on
         * top afterwards, and the guides last while snapping.
         */
        private void drawContent(Canvas canvas) {
            if (selectedFrame == 0) {
                if (mainBitmap != null && !mainBitmap.isRecycled()) {
                    // The edited bitmap wins when it exists, is not recycled and orientation is 0
                    // or 2; otherwise the original is drawn.
                    Bitmap origin = (editedBitmap != null && !editedBitmap.isRecycled()) ? ((orientation == 0 || orientation == 2) ? editedBitmap : mainBitmap) : mainBitmap;
                    canvas.drawBitmap(origin, imageMatrix, overlayPaint);
                }
            } else {
                // The layer covers the whole screen; whatever the photo draws outside the
                // background's alpha is discarded when the layer is restored.
                layerRect.set(0, 0, screenWidth, screenHeight);
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    int saveCount = canvas.saveLayer(layerRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    canvas.drawBitmap(backgroundBitmap, sourceMatrix, backgroundPaint);
                    if (mainBitmap != null && !mainBitmap.isRecycled()) {
                        Bitmap origin = (editedBitmap != null && !editedBitmap.isRecycled()) ? ((orientation == 0 || orientation == 2) ? editedBitmap : mainBitmap) : mainBitmap;
                        canvas.drawBitmap(origin, imageMatrix, maskPaint);
                    }
                    canvas.restoreToCount(saveCount);
                }
                // The frame is drawn after the layer is restored, so it covers the photo and is
                // not affected by SRC_IN.
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, frameMatrix, overlayPaint);
                }
            }

            if (snapping) {
                verticalGuide.transform(imageMatrix, transformedVertical);
                horizontalGuide.transform(imageMatrix, transformedHorizontal);
                canvas.drawPath(transformedVertical, guidePaint);
                canvas.drawPath(transformedHorizontal, guidePaint);
            }
        }

        float lastX, lastY;

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }
    }

    /**
     * Height of the banner ad in pixels, set in onCreate before the view is built; resetLayout
     * uses it for availableHeight and offsetY.
     */
    private float adPadding;

    // 443 replaces the main image, 221 loads a new source image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so pendingRequest stays as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A picker is created when none exists, so the result still reaches imagePickCallback.
            if (imageLoader == null) {
                initImagePicker();
            }
            if (requestCode == 443) {
                pendingRequest = 443;
                imageLoader.handleResult(data);
            }
            if (requestCode == 221) {
                pendingRequest = 221;
                imageLoader.handleResult(data);
            }
        }


    }

    /**
     * Back is handled in priority order. Inside sticker editing: the opacity panel goes back to
     * the options, the eraser is discarded, or the sticker is deselected. Otherwise back, in turn,
     * cancels the crop, closes text panels, lets the sticker helper act, and leaves square art.
     * From the remaining pages it returns to page 4, and on page 4 it asks whether to save.
     */
    @Override
    public void onBackPressed() {
        if(eraserLayout.isShown()) {
            if(transparentOptionLayout.isShown()) {
                stickerOptionLayout.setVisibility(View.VISIBLE);
                transparentOptionLayout.setVisibility(View.GONE);
            }
            else if(eraserOptionLayout.isShown())   finishStickerEdit(false);
            else if(stickerOptionLayout.isShown())  if (selectedSticker != null)    selectedSticker.setViewSelected(false);
        }
        else {
            // Helpers are created here when missing, so the later checks have an object to ask.
            if (stickerHelper == null)  stickerHelper = new StickerHelper();
            if (textHelper == null) textHelper = new FontList();
            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.cancelCrop();
                return;
            }
            if(textHelper!=null && textHelper.popPanel(activityRef)) return;
            if(textHelper!=null && textHelper.closePanel(activityRef)) return;
                if(stickerHelper!=null && stickerHelper.handleBack()) return;
            // While FontList.hasTextViews reports text views in the container, back is consumed
            // here and goes no further.
            if (textHelper != null && stickerContainer != null && FontList.hasTextViews(stickerContainer)) {
                return;
            }
            if ((squareArtFragment != null) && squareArtFragment.isVisible()) {
                if (!squareArtFragment.handleBack()) toggleSquareArt(false);
            } else {
                // Leaving any other tool page returns to page 4 first; the exit prompt appears
                // only from page 4.
                if (viewFlipper.getDisplayedChild() != 4) {
                    switchPage(4);
                } else {
                    showCancelDialog();
                }
            }
        }
    }

    /**
     * Stored activity reference passed to the sticker and text helpers.
     */
    android.support.v4.app.FragmentActivity activityRef = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the fullscreen, untitled
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = 92 * density;
        footerHeight = 140 * density;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with the image path, MAX_SIZE and the
        // orientation.
        String imagePath = bundle.getString("selectedImagePath");
        maxSize = bundle.getInt("MAX_SIZE");
        int orientationImage = bundle.getInt("orientationImage");
        mainBitmap = ImageDecoder.decodeWithOrientation(imagePath, maxSize, orientationImage);
        // When decoding fails the activity shows an error and finishes at once, before any view or
        // ad setup.
        if (mainBitmap == null) {
            Toast info = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            info.setGravity(Gravity.CENTER, info.getXOffset() / 2, info.getYOffset() / 2);
            info.show();
            finish();
            return;
        }
        // sourceBitmap starts as an immutable ARGB_8888 copy, so recycling one of the two bitmaps
        // leaves the other intact.
        setSourceBitmap(mainBitmap.copy(Bitmap.Config.ARGB_8888, false));
        WindowManager wm = getWindowManager();
        // Newer devices read the display size through a Point; older ones use the getWidth and
        // getHeight calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }
        frameRecycler =

                findViewById(R.id.pip_recyler);
        frameRecycler.setHasFixedSize(true);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameLayoutManager);
        frameItems =

                new ArrayList<>();
        loadFrames();
        frameAdapter = new

                FrameAdapter(frameItems);
        frameAdapter.setListener(new FrameSelectedListener());
        // Loads style 1 and its bitmaps while editorView is still null, so there is no relayout
        // yet.
        selectFrame(selectedFrame);
        frameRecycler.setAdapter(frameAdapter);
        // The extra is a zero-based frame choice shifted by one to an adapter position, since
        // position 0 is the no-frame entry: extra 0 selects position 1. Without the extra,
        // position 1 is selected.
        int selectedImageIndex = bundle.getInt("selected_position", -1);
        if (selectedImageIndex == -1) {
            frameAdapter.select(1, false);
        } else {
            frameAdapter.select(selectedImageIndex + 1, false);
            frameLayoutManager.scrollToPosition(selectedImageIndex + 1);
        }
        layoutPipMain =

                findViewById(R.id.layout_pip_main);
        // The banner height must be known before the view's constructor runs resetLayout, which
        // subtracts it.
        adPadding =

                com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(this);
        // Built only now, once the screen size, frame bitmaps, main bitmap and ad height are all
        // in place.
        editorView = new FrameEditorView(this);
        RelativeLayout.LayoutParams rtlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rtlParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutPipMain.addView(editorView, rtlParams);
        viewFlipper =

                findViewById(R.id.pip_view_flipper);

        slideInLeft = AnimationUtils.loadAnimation(this,

                R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this,

                R.anim.slide_out_left);

        slideInRight = AnimationUtils.loadAnimation(this,

                R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this,

                R.anim.slide_out_right);
        // Page 0 shows first, with its footer button highlighted.
        switchPage(0);

        frameSpinnerLayout =

                findViewById(R.id.ll_frame_sp);
        bannerHelper.

                setupBanner(this, frameSpinnerLayout, 1, AdConfig.getBannerUnitId(context));

        bannerHelper.
                setupInterstitial(context, AdConfig.getInterstitialUnitId(context));
        stickerContainer =

                findViewById(R.id.sticker_view_container);

        // Each bringToFront raises a view above its siblings, so among views with the same parent
        // the later calls end on top.
        stickerContainer.bringToFront();

        // Every view added to the sticker container gets a touch-up listener that records the
        // photo matrix as its base.
        stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());

        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).

                bringToFront();


        // The footer's real height is known only after layout. The listener removes itself so it
        // runs once, and resetLayout uses the header_height dimension until then.
        final View footer = findViewById(R.id.pip_footer);
        footer.getViewTreeObserver().

                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // JELLY_BEAN added removeOnGlobalLayoutListener; older releases use the
                        // older name of the same call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        footerPixelHeight = footer.getHeight();
                    }
                });
        footer.

                bringToFront();

        findViewById(R.id.pip_header).

                bringToFront();
        findViewById(R.id.rlt_collage_decoration).

                bringToFront();
        findViewById(textContainerId).

                bringToFront();
        textHelper =

                new FontList();

        findViewById(stickerContainerId).

                bringToFront();
        stickerHelper =

                new StickerHelper();
        // After recreation the helpers attach again to the panels and decorations the system
        // restored.
        if (savedInstanceState != null) {
            if (textHelper != null) {
                textHelper.reattach(activityRef, stickerContainer, textContainerId);
            }
            if (stickerHelper != null) {
                stickerHelper.restore(activityRef, stickerContainer);
            }
        }
        ((SeekBar) findViewById(R.id.skb_pip_foreground)).

                setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar) findViewById(R.id.skb_pip_background)).

                setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar) findViewById(R.id.pip_blur_seek_bar)).

                setOnSeekBarChangeListener(seekBarListener);
        blurText =

                findViewById(R.id.pip_blur_text_view);
        // Default square-art settings, replaced by a copy each time an effect is applied.
        squareArtState = new

                SquareArtState();

        // Adds the square-art fragment hidden, so showFullFragment only needs to give it input and
        // show it.
        showSquareArtFragment();
        stickerEditLayout =

                findViewById(R.id.fl_sticker_edit);

        eraserLayout =

                findViewById(R.id.fl_eraser_sticker);

        stickerOptionLayout =

                findViewById(R.id.ll_sticker_edit_option);

        eraserOptionLayout =

                findViewById(R.id.ll_sticker_edit_eraser);

        transparentOptionLayout =

                findViewById(R.id.ll_sticker_edit_transparent);

        opacitySeekBar =

                findViewById(R.id.seekbar_sticker_opacity);

        // One listener serves all four seek bars and tells them apart by view ID.
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * A new loader replaces any earlier one, and its callback is set before the picker is
     * launched.
     */
    void initImagePicker() {
        imageLoader = new ImageLoader(this);
        imageLoader.setCallback(imagePickCallback);
    }

    /**
     * Decodes the picked image at 600 dp worth of pixels. Code 443 replaces mainBitmap, drops the
     * edited bitmap and updates the view's image size; code 221 goes through loadPhoto. In both
     * cases the view is laid out again, and the pending request is cleared.
     */
    class ImagePickResultHandler implements ImageLoader.Callback {
        @Override
        public void onImageReady() {
            int maxSize = FileUriHelper.dimensionToPixels(context, TypedValue.COMPLEX_UNIT_DIP, 600.0f);
            String path = imageLoader.path;
            if (pendingRequest == 443) {
                Bitmap bitmap = ImageDecoder.decode(path, maxSize);
                // A failed decode clears the request and returns before the relayout, leaving the
                // current photo in place.
                if (bitmap == null) {
                    pendingRequest = -1;
                    return;
                }
                if (mainBitmap != null) {
                    mainBitmap.recycle();
                }
                mainBitmap = bitmap;
                if (editedBitmap != null)
                    editedBitmap.recycle();
                editedBitmap = null;
                if (editorView != null) {
                    editorView.imageWidth = mainBitmap.getWidth();
                    editorView.imageHeight = mainBitmap.getHeight();
                    editorView.resetLayout();
                    editorView.invalidate();
                }
                pendingRequest = -1;
            }
            // The 443 branch has already reset pendingRequest, so at most one of the two branches
            // runs per callback.
            if (pendingRequest == 221) {
                loadPhoto(path, maxSize);
            }
            if (editorView != null) {
                editorView.resetLayout();
                editorView.invalidate();
            }
            pendingRequest = -1;
        }
    }

    /**
     * Kept as a field so initImagePicker can set the same handler on every new loader.
     */
    ImageLoader.Callback imagePickCallback = new ImagePickResultHandler();

    /**
     * Any footer click first discards an open eraser session and deselects the sticker. It then
     * handles the button by ID, and unknown IDs go to the square-art fragment only while it is
     * visible.
     */
    public void myClickHandler(View view) {
        finishStickerEdit(false);
        if (selectedSticker != null)        selectedSticker.setViewSelected(false);
        if (view.getId() == R.id.button_pip_replace) {
            // The third item only closes the dialog, because PickImageClickListener acts on
            // indexes 0 and 1.
            final CharSequence[] items =

                    {
                            getString(R.string.pip_lib_foreground), getString(R.string.pip_lib_background), "Cancel"
                    };

            android.support.v7.app.AlertDialog.Builder pipDialog =
                    new android.support.v7.app.AlertDialog.Builder(this);
            pipDialog.setTitle(getString(R.string.pip_lib_select_image));
            pipDialog.setItems(items, new PickImageClickListener());
            pipDialog.create().

                    show();
        } else if (view.getId() == R.id.button_pip_sticker) {
            switchPage(4);
            if (stickerHelper != null) {
                stickerHelper.attach(activityRef, stickerContainer, stickerContainerId,stickerListener);
            }
        } else if (view.getId() == R.id.button_pip_text) {
            switchPage(4);
            if (textHelper != null) {
                textHelper.attach(activityRef, stickerContainer, textContainerId);
            }
        } else if (view.getId() == R.id.button_pip_adj) {
            switchPage(4);
            showFullFragment();
        } else if (view.getId() == R.id.button_pip) {
            switchPage(0);
        } else if (view.getId() == R.id.button_save_pip_image) {
            // Share saves go through FrameSaveHelper with shareAction, so SaveImageTask opens the
            // save screen after the ad.
            FrameSaveHelper.save(this, shareAction);
        } else if (view.getId() == R.id.button_cancel_pip_image) {
            showCancelDialog();
        } else if (view.getId() == R.id.button_pip_layout) {
            switchPage(1);
        } else if (view.getId() == R.id.button_straighten_rotate_left) {
            editorView.transformImage(3);
        } else if (view.getId() == R.id.button_straighten_rotate_right) {
            editorView.transformImage(2);
        } else if (view.getId() == R.id.button_straighten_flip_horizontal) {
            editorView.transformImage(4);
        } else if (view.getId() == R.id.button_straighten_flip_vertical) {
            editorView.transformImage(5);
        } else if (view.getId() == R.id.nocrop_center) {
            editorView.transformImage(0);
        } else if (view.getId() == R.id.button_pip_crop) {
            showCropFragment();
        } else if (view.getId() == R.id.button_pip_blur) {
            switchPage(3);
        } else if (view.getId() == R.id.button_pip_blender) {
            switchPage(2);
        } else {
            // The square-art fragment's own buttons use this handler, so their clicks are passed
            // on to it.
            if (squareArtFragment != null && squareArtFragment.isVisible()) {
                squareArtFragment.myClickHandler(view);
            }
        }
    }

    /**
     * The fragment gets the original mainBitmap, not editedBitmap, together with the last applied
     * settings.
     */
    public void showFullFragment() {
        squareArtFragment.setInput(mainBitmap, squareArtState);
        toggleSquareArt(true);
    }

    /**
     * Runs only while the field is null. After recreation the fragment is found again by tag and
     * given input; otherwise a new one is added with the intent extras. Either way it is hidden
     * and given the listener. Exceptions from the commits are ignored.
     */
    void showSquareArtFragment() {
        if (squareArtFragment == null) {
            squareArtFragment = (SquareArtFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (squareArtFragment == null) {
                squareArtFragment = new SquareArtFragment();
                squareArtFragment.setArguments(getIntent().getExtras());
                try {
                    android.support.v4.app.FragmentTransaction fragmentTransaction =
                            getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.pip_effect_fragment_container, squareArtFragment, "FULL_FRAGMENT");
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                squareArtFragment.setInput(mainBitmap, squareArtState);
            }
            try {
                android.support.v4.app.FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(squareArtFragment);
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
            // register our callback so that we can capture the changes done
            squareArtFragment.setListener(new SquareArtFragment.Listener() {
                // Cancelling only hides the fragment and redraws, keeping the current
                // editedBitmap.
                public void onCancel() {
                    toggleSquareArt(false);
                    editorView.postInvalidate();
                }

                // Applying makes the fragment's output the drawn edited bitmap and keeps a copy of
                // its settings for next time.
                public void onApply(Bitmap result, SquareArtState newState) {
                    editedBitmap = result;
                    editorView.setSquareArtState(newState);
                    editorView.postInvalidate();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.hide(squareArtFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    editorView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Raises the crop container, then reuses the crop fragment by tag or creates one. Either way
     * it gets the listener and the bitmap that drawContent would draw.
     */
    void showCropFragment() {
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (CropEditorFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropEditorFragment();
            cropFragment.setCropListener(cropListener);
            Bitmap current;
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                current = ((orientation == 0 || orientation == 2) ? editedBitmap : mainBitmap);
            } else {
                current = mainBitmap;
            }
            // set current edited bitmap
            cropFragment.setBitmap(current);
            cropFragment.setArguments(getIntent().getExtras());
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            cropFragment.setCropListener(cropListener);
            Bitmap current;
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                current = ((orientation == 0 || orientation == 2) ? editedBitmap : mainBitmap);
            } else {
                current = mainBitmap;
            }
            // set current edited bitmap
            cropFragment.setBitmap(current);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Opacity and paint alphas change live while sliding; the photo blur waits for
            // onStopTrackingTouch because it is costlier.
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.skb_pip_background) {
                editorView.backgroundPaint.setAlpha(progress);
                editorView.postInvalidate();
            } else if (seekBar.getId() == R.id.skb_pip_foreground) {
                editorView.overlayPaint.setAlpha(progress);
                editorView.postInvalidate();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Blur level is the progress divided by four, kept between 0 and 25 and truncated:
        // progress 60 gives 15, progress 58 gives 14, and progress 120 gives 25.
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            if (id == R.id.pip_blur_seek_bar) {
                float value = progress / 4.0f;
                if (value > 25.0f) {
                    value = 25.0f;
                }
                if (value < 0.0f) {
                    value = 0.0f;
                }
                blurText.setText("" + ((int) value));
                editorView.setBlurLevel((int) value);
            }
        }

    };

    /**
     * Recycles the main, source, frame and background bitmaps, then releases the ad helper before
     * the superclass cleanup.
     */
    @Override
    public void onDestroy() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (mainBitmap != null) {
            mainBitmap.recycle();
        }
        mainBitmap = null;

        if (bannerHelper != null) {
            bannerHelper.destroy();
        }
        super.onDestroy();
    }

    /**
     * Neutral button of the exit prompt: closes the activity without saving.
     */
    class FinishClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Negative button of the exit prompt: closes only the dialog.
     */
    class EmptyClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the sticker container must be a DecorateView, or this cast
            // throws.
            final DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateTouchUpListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        class DecorateTouchUpListener implements DecorateView.OnDecorateViewTouchUpListener {
            @Override
            public void onTouchUp(DecorateData data) {
                // When a decoration is released, the current photo matrix is recorded as its base;
                // applyMatrixToStickers later builds its position from that base.
                data.setBaseMatrix(buildMatrix());
            }
        }
    }

    class PickImageClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 asks for a replacement main photo with code 443, index 1 for a new source
            // photo with code 221; other indexes, such as Cancel, do nothing.
            if (which == 0) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(intent,
                        "Select Picture"), 443);
            }
            if (which == 1) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(intent,
                        "Select Picture"), 221);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to FrameSaveHelper, which handles the permission requests made for
        // saving.
        FrameSaveHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Keeps the undo and redo buttons in step with the eraser view's history.
     */
    private StickerEraserView.EraserListener eraserListener = new StickerEraserView.EraserListener() {
        @Override
        public void onUndoEmpty() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoEmpty() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoAvailable() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }
    };
    private StickerView.StickerListener stickerListener = new StickerView.StickerListener() {

        // Selecting a sticker switches to page 4 and shows the edit layer with its options panel
        // on top.
        @Override
        public void onStickerSelected(StickerView stickerView) {
            switchPage(4);
            selectedSticker = stickerView;
            stickerEditLayout.setVisibility(View.VISIBLE);
            stickerOptionLayout.setVisibility(View.VISIBLE);
            eraserOptionLayout.setVisibility(View.GONE);
            transparentOptionLayout.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
        }

        // Deselecting clears the reference and hides the edit layer.
        @Override
        public void onStickerDeselected(StickerView stickerView) {
            selectedSticker = null;
            stickerEditLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Size and hardness open a value dialog that starts at the eraser's current value and writes
     * changes back live. The other buttons act and return at once. Size, hardness, undo and redo
     * need an open eraser; the opacity button needs a selected sticker.
     */
    public void onEditStickerBtnClick(final View view) {
        final EraserDialog.Mode mode;
        final int value;
        final EraserDialog.ValueCallback callback;

        switch (view.getId()) {
            case R.id.btn_sticker_eraser_size:
                mode = EraserDialog.Mode.SIZE;
                value = (int) eraserView.getStrokeWidth();
                callback = new EraserDialog.ValueCallback() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setStrokeWidth(value);
                    }
                };
                break;
            case R.id.btn_sticker_eraser_hardness:
                mode = EraserDialog.Mode.HARDNESS;
                value = (int) eraserView.getBlurRadius();
                callback = new EraserDialog.ValueCallback() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setBlurRadius(value);
                    }
                };
                break;

            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;

            case R.id.btn_eraser_redo:
                eraserView.redo();
                return;

            case R.id.btn_eraser_sticker_done:
                finishStickerEdit(true);
                return;

            case R.id.btn_sticker_eraser:
                startEraser();
                return;

            // The opacity slider starts at the sticker's current alpha.
            case R.id.btn_sticker_transparent:
                stickerOptionLayout.setVisibility(View.GONE);
                transparentOptionLayout.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(selectedSticker.getBitmapAlpha());
                return;

            case R.id.btn_transparent_sticker_done:
                stickerOptionLayout.setVisibility(View.VISIBLE);
                transparentOptionLayout.setVisibility(View.GONE);
                return;

            default:
                return;
        }

        // Reached only from the size and hardness cases, which set all three values.
        EraserDialog.show(this, mode, value, callback);
    }

    /**
     * Banner ads resume with the activity and pause before the superclass pause runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerHelper != null) {
            bannerHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        if (bannerHelper != null) {
            bannerHelper.pause();
        }
        super.onPause();
    }

    /**
     * Only text decorations are saved here; stickers are brought back in onCreate through
     * stickerHelper.restore.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (textHelper != null) {
            textHelper.saveState(bundle, stickerContainer, null);
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Recreates missing helpers and finds the sticker container again when it is missing, then
     * restores the text decorations into it.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (textHelper == null) {
            textHelper = new FontList();
        }
        if (stickerHelper == null) {
            stickerHelper = new StickerHelper();
        }
        if (stickerContainer == null) {
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (textHelper != null) {
            textHelper.restoreState(activityRef, bundle, stickerContainer, textContainerId, null);
        }
    }

    /**
     * wrapper around MediaScannerConnection
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * Path and mime type of the saved image, held until the scan request.
         */
        private String filePath;
        private String mimeType;
        private MediaScannerConnection scannerConnection;


        /**
         * @param context to use for scanning
         * @param file    to be scanned
         * @param type    mimetype of the file
         */
        public MediaScanClient(Context context, File file, String type) {
            // Connects as soon as the object is built; the connection is closed by either
            // scan-completed callback.
            filePath = file.getAbsolutePath();
            mimeType = type;
            scannerConnection = new MediaScannerConnection(context, this);
            scannerConnection.connect();
        }

        /**
         * Uses the static scanFile, which does not need this connection; its completion callback
         * closes the connection opened in the constructor.
         */
        @Override
        public void onMediaScannerConnected() {
            MediaScannerConnection.scanFile(FrameActivity.this, new String[]{this.filePath},
                    new String[]{this.mimeType},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            scannerConnection.disconnect();
                        }
                    });
        }

        /**
         * Completion callback of the client interface; it also closes the connection.
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {
            scannerConnection.disconnect();
        }
    }

}
