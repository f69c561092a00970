/*
 * Hosts a brush editor over a bitmap. The source bitmap, or a sticker's saved bitmap, is scaled to
 * the screen width and wrapped in a BlurDrawView, then edited from two tabs: a brush panel and a
 * blur seek bar. drawView is created last, by scaleBitmaps, and is used from callbacks and a
 * layout listener that were registered before it. Brush size and hardness live in the "setting"
 * preferences; they are read when the panel and the draw view are built and written on each change
 * or preview. Save hands a bitmap to the BlurEraserListener; in "eraser_sticker" mode the drawn
 * mask is mapped back to the sticker's size and used to cut it.
 */
package app.blur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.utils.CutTabHelper;
import com.nature.photo.editor.effects.R;
import com.bramerel.collage.musically.grid.cut.CutEraserView;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

public class BlurEraserFragment extends Fragment {

    /**
     * Brush tab panel. It receives undo-state updates from drawView and supplies drawView's undo
     * click handler; both links are made in createDrawView.
     */
    private CutEraserFragment brushPanel;
    private BlurSeekFragment seekFragment;
    private CutEraserFragment.EraserPresenter brushListener;
    private BlurDrawView drawView;
    /**
     * sourceBitmap is replaced by its screen-width copy in scaleBitmaps. overlayBitmap is passed
     * to the draw view only outside "blur" mode and is scaled only when non-null.
     */
    private Bitmap sourceBitmap, overlayBitmap;
    private ImageButton backButton, saveButton;
    private ImageView previewImage;
    private RelativeLayout canvasContainer;
    private Context context;
    private View rootView;
    private FragmentActivity activity;
    private BlurEraserFragment.BlurEraserListener listener;
    TabLayout tabLayout;

    private LinearLayout toggleButton;
    /**
     * Set by scaleBitmaps; the save handler inverts it to map the mask back to the sticker's own
     * size.
     */
    private Matrix drawMatrix;
    /**
     * Icon tables indexed by tab position; each tab's icon is swapped between them on select and
     * unselect.
     */
    int selectedIcons[] = CutTabHelper.selectedTabIcons;
    int normalIcons[] = CutTabHelper.normalTabIcons;
    FrameLayout contentFrame;
    StickerView stickerView;
    /**
     * Read from the arguments in onCreate, defaulting to the string "null" when the key is absent.
     * "blur" picks the single-bitmap draw view, "eraser_sticker" picks the masked save, and any
     * other value takes the other branch of each.
     */
    String mode;

    // Set on a tab switch so that the next size / hardness change event is skipped
    boolean ignoreStrokeChange = false;
    boolean ignoreHardnessChange = false;

    /**
     * Forwards seek bar progress to drawView.setBlurBitmap; it is built in createListeners.
     */
    BlurSeekFragment.BlurCountListener blurListener;


    /**
     * Both panels get the listeners built by createListeners, so that must run first or they
     * receive null. The brush panel opens with the saved size and hardness and is shown first.
     */
    private void setupTabs(TabLayout tabLayout) {
        brushPanel = CutEraserFragment.newInstance(getSavedSetting(0), getSavedSetting(1));
        brushPanel.setPresenter(brushListener);
        seekFragment = new BlurSeekFragment();
        seekFragment.setBlurLevel(100);
        seekFragment.setListener(blurListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(normalIcons[tab.getPosition()]);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(selectedIcons[tab.getPosition()]);
                // Tab 0 returns to erase rather than restore mode and shows the brush panel; any
                // other tab shows the blur seek bar.
                if (tab.getPosition() == 0) {
                    drawView.setRestore(false);
                    showFragment(brushPanel);
                } else {
                    showFragment(seekFragment);
                    // Leaving the brush panel arms both flags, so the next setSize and the next
                    // setHardness callback are each dropped once, without touching drawView, the
                    // preferences or the preview.
                    ignoreStrokeChange = true;
                    ignoreHardnessChange = true;
                }
                // Any brush preview still on the canvas is cleared on every tab change.
                removePreview();
            }
        });
        showFragment(brushPanel);
        CutTabHelper.setupTabIcons(normalIcons, selectedIcons, tabLayout);
        // Tab 0 starts with its selected icon and tab 1 with its normal one, matching the brush
        // panel shown above.
        tabLayout.getTabAt(0).setIcon(selectedIcons[0]);
        tabLayout.getTabAt(1).setIcon(normalIcons[1]);
    }

    /**
     * The mode is kept under "mode" in the arguments and read back in onCreate().
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment fragment = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Type 0 previews size and any other type previews hardness. The preview view is removed
     * before it is added again, because a view that already has a parent cannot be added a second
     * time.
     */
    private void showBrushPreview(int type, int value) {
        removeCanvasView(previewImage);
        Bitmap bitmap = type == 0 ? createSizeBitmap(value) : createBlurBitmap(value);
        previewImage.setImageBitmap(bitmap);
        addCanvasView(previewImage);
    }

    private void addCanvasView(View view) {
        canvasContainer.addView(view);
    }

    /**
     * Type 0 writes "size" and any other type writes "hardness", in the same "setting" file that
     * getSavedSetting reads; apply() stores the value asynchronously.
     */
    private void saveSetting(int type, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(type == 0 ? "size" : "hardness", value);
        editor.apply();
    }

    private void removeCanvasView(View view) {
        canvasContainer.removeView(view);
    }

    /**
     * Removes previewImage only when it is currently a child of the canvas container.
     */
    private void removePreview() {
        for (int i = 0; i < canvasContainer.getChildCount(); i++) {
            View currentView = canvasContainer.getChildAt(i);
            if (currentView == previewImage) {
                removeCanvasView(previewImage);
            }
        }
    }

    /**
     * Vertical gap that centres the bitmap in the height left after the tabs, content frame and
     * header. Example: 1920 - 150 - 300 - 120 - 810 = 540, giving 270; the integer division drops
     * any half pixel.
     */
    private float computeTopOffset() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int topOffset = (displayMetrics.heightPixels - tabLayout.getHeight() - contentFrame.getHeight() - rootView.findViewById(R.id.pip_header_cut).getHeight() - sourceBitmap.getHeight()) / 2;
        return topOffset;
    }

    /**
     * "blur" mode builds the view from sourceBitmap alone; other modes pass overlayBitmap too. The
     * view then takes the saved size and hardness, is linked to brushPanel for undo in both
     * directions, and is added to the canvas container.
     */
    private void createDrawView() {
        if (mode.equals("blur")) {
            drawView = new BlurDrawView(getContext(), sourceBitmap, true);
        } else {
            drawView = new BlurDrawView(getContext(), sourceBitmap, overlayBitmap);
        }
        drawView.setOnUndoStateListener(brushPanel);
        drawView.setStrokeWidth(getSavedSetting(0));
        drawView.setHardness(getSavedSetting(1));
        brushPanel.setListener(drawView.getOnUndoClick());
        addCanvasView(drawView);
    }

    /**
     * Paint for the hardness preview ring. The stroke width is the saved brush size, and DST_IN
     * with alpha 0 clears the destination wherever the stroke covers it.
     */
    private Paint createBrushPaint(int hardness) {
        int brushSize = getSavedSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSize);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        BlurMaskFilter maskFilter = null;
        // Only hardness 1 to 99 gets a blur mask, with radius size * (100 - hardness) * 1.8 / 200;
        // size 50 and hardness 80 give 50 * 20 * 1.8 / 200 = 9. Hardness of 0 or less, or 100 or
        // more, keeps a sharp edge through a null filter.
        if (hardness < 100 && hardness > 0) {
            if (hardness > 0) {
                maskFilter = new BlurMaskFilter((brushSize * (100 - hardness) * 1.8f) / 200, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(maskFilter);
                return paint;
            } else {
                maskFilter = new BlurMaskFilter((brushSize * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL);
            }
        }
        paint.setMaskFilter(maskFilter);
        return paint;
    }

    /**
     * Scales each bitmap to the screen width, keeping its aspect ratio. Example: 2000x1500 on a
     * 1080-wide screen becomes 1080x810, with the height truncated. drawMatrix keeps the source's
     * scale, from the given bitmap onto the drawn one. The draw view is created only afterwards so
     * it receives the scaled bitmaps.
     */
    private void scaleBitmaps() {
        int imageWidth = sourceBitmap.getWidth(), imageHeight = sourceBitmap.getHeight();
        double aspectRatio = (double) imageWidth / imageHeight;
        imageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        imageHeight = (int) (imageWidth / aspectRatio);
        drawMatrix = new Matrix();
        drawMatrix.setScale((float) imageWidth / sourceBitmap.getWidth(), (float) imageHeight / sourceBitmap.getHeight());
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, false);
        // The overlay is scaled to the screen width by its own aspect ratio, so it matches the
        // source's height only when both ratios agree.
        if (overlayBitmap != null) {
            imageWidth = overlayBitmap.getWidth();
            imageHeight = overlayBitmap.getHeight();
            aspectRatio = (double) imageWidth / imageHeight;
            imageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            imageHeight = (int) (imageWidth / aspectRatio);
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, imageWidth, imageHeight, false);
        }
        createDrawView();
    }

    /**
     * Size and hardness both default to 50 when nothing has been saved yet.
     */
    private int getSavedSetting(int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(type == 0 ? "size" : "hardness", 50);
    }

    private void setupClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap finalResult;
                // The mask is drawn through the inverse of drawMatrix onto a bitmap the size of
                // the sticker's saved bitmap, undoing the screen scaling. The sticker is then
                // drawn over it with SRC_IN, so only its pixels that fall under the mask's alpha
                // remain.
                if (mode.equals("eraser_sticker")) {
                    Bitmap maskBitmap = drawView.getMaskBitmap();
                    Bitmap originalBitmap = stickerView.getSavedStickerBitmap();
                    Matrix inverse = new Matrix();
                    drawMatrix.invert(inverse);
                    Bitmap b = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                    Canvas c = new Canvas(b);
                    c.setMatrix(inverse);
                    c.drawBitmap(maskBitmap, 0, 0, null);
                    finalResult = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
                    Canvas canvas = new Canvas(finalResult);
                    canvas.drawBitmap(b, 0, 0, null);
                    Paint paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(stickerView.getSavedStickerBitmap(), 0, 0, paint);
                    // b is only an intermediate; its pixels were already drawn into finalResult.
                    b.recycle();
                } else {
                    finalResult = drawView.getOriginalBitmap();
                }
                listener.onSave(finalResult);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");

                // Mode 1 flips to 2 and any other mode flips to 1. The local broadcast carries
                // isToggle true only when switching to 2, and it is sent only once the activity is
                // known.
                if (drawView.getMode() == 1) {
                    drawView.setMode(2);
                    intent.putExtra("isToggle", true);

                } else {
                    drawView.setMode(1);
                    intent.putExtra("isToggle", false);
                }
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        });
    }

    private void createListeners() {

        // Brush panel callbacks. A size or hardness change updates drawView, stores the value and
        // shows a preview, unless its skip flag is armed.
        brushListener = new CutEraserFragment.EraserPresenter() {
            @Override
            public void attachView(CutEraserView view) {

            }

            @Override
            public void setSize(int size) {

                if (!ignoreStrokeChange) {
                    drawView.setStrokeWidth(size);
                    saveSetting(0, size);
                    showBrushPreview(0, size);
                } else {
                    // A skipped event only clears the flag, so exactly one event is dropped after
                    // each switch to the seek tab.
                    ignoreStrokeChange = false;
                }
            }

            @Override
            public void setToolsEnabled(boolean enabled) {

                drawView.setDrawEnabled(enabled);

            }

            // Ending a hardness or size drag removes the preview from the canvas.
            @Override
            public void commitHardness() {
                removeCanvasView(previewImage);
            }

            @Override
            public void setHardness(int hardness) {
                if (!ignoreHardnessChange) {
                    drawView.setHardness(hardness);
                    saveSetting(1, hardness);
                    showBrushPreview(1, hardness);
                } else {
                    ignoreHardnessChange = false;
                }
            }

            @Override
            public void commitSize() {
                removeCanvasView(previewImage);
            }

            // Eraser and redraw switch drawView between erasing and restoring.
            @Override
            public void useEraser() {
                drawView.setRestore(false);
            }

            @Override
            public void useRedraw() {
                drawView.setRestore(true);
            }
        };

        blurListener = new BlurSeekFragment.BlurCountListener() {
            @Override
            public void onBlurChanged(int blurProgress) {
                drawView.setBlurBitmap(blurProgress);
            }
        };
    }

    private void bindViews() {

        TextView headerTextView = rootView.findViewById(R.id.textView_header);
        contentFrame = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        canvasContainer = rootView.findViewById(R.id.linear);
        previewImage = rootView.findViewById(R.id.copedImage);
        tabLayout = rootView.findViewById(R.id.tablayout_cut);
        toggleButton = rootView.findViewById(R.id.btn_toggle);

        createListeners();

        setupTabs(tabLayout);

        // Runs once, after the first layout has given the content frame, tabs and header their
        // heights, and then unregisters itself. The older removeGlobalOnLayoutListener name is the
        // one that exists below API 16.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                             ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                 @Override
                                                                                 public void onGlobalLayout() {
                                                                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                                         contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                     } else {
                                                                                         contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                                     }
                                                                                     int usableWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                                                                                     int usableHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - contentFrame.getHeight() - tabLayout.getHeight() - headerTextView.getHeight();
                                                                                     int imageHeight = sourceBitmap.getHeight();
                                                                                     // A bitmap taller than the space left is scaled to
                                                                                     // fit and centred horizontally. For example, 1440
                                                                                     // high in 1200 gives a scale of 0.833, so a width of
                                                                                     // 1080 becomes 900 and translateX is (1080 - 900) /
                                                                                     // 2 = 90. A shorter bitmap is only offset from the
                                                                                     // top.
                                                                                     if (imageHeight > usableHeight) {
                                                                                         float scale = (float) usableHeight / imageHeight;
                                                                                         drawView.setScale(scale);
                                                                                         float translateX = (usableWidth - (sourceBitmap.getWidth() * scale)) / 2;
                                                                                         drawView.setTranslate(translateX);
                                                                                     } else {
                                                                                         drawView.setCanvasMatrix(computeTopOffset());
                                                                                     }
                                                                                 }
                                                                             });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
        rootView = null;
        // The draw view is released together with this view hierarchy; the next onCreateView
        // builds a new one.
        drawView.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
        // context comes from the container, so this fragment must be inflated into a parent;
        // getSavedSetting and saveSetting depend on it.
        context = container.getContext();
        bindViews();
        setupClickListeners();
        // scaleBitmaps runs last because it creates drawView, which needs brushPanel from
        // bindViews. sourceBitmap must already have been set through setSourceBitmap or
        // setStickerView.
        scaleBitmaps();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null)
            activity = getActivity();
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * The sticker that "eraser_sticker" mode cuts; its saved bitmap is the one drawn on.
     */
    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
        sourceBitmap = stickerView.getSavedStickerBitmap();
    }

    public void setListener(BlurEraserListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getString("mode", "null");
        }
        if (activity == null) {
            activity = getActivity();
        }

    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment, "fragmentBlur");
        transaction.commit();
    }

    public void notifyDone() {
        listener.onCancel();
    }

    /**
     * Builds the hardness preview. The input is halved, 0 or 1 become 4, and then 50 is added, so
     * 60 becomes 80 and 100 stays 100. With a saved size of 50 the bitmap is 100x100, blurRadius
     * is 0.02 and the circle radius is 50 - 0.02 * 50 = 49. A filled circle is copied in, and the
     * same circle is stroked with createBrushPaint(80), whose mask radius is 9.
     */
    public Bitmap createBlurBitmap(int hardness) {
        hardness /= 2;
        if (hardness < 1) hardness = 4;
        hardness += 50;
        int brushSize = getSavedSetting(0) * 2;
        float blurRadius = (100 - hardness) * 0.001f;
        float blurPX = brushSize / 2 - blurRadius * (brushSize / 2);
        Bitmap bmp = Bitmap.createBitmap(brushSize, brushSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        Paint circle = new Paint();
        circle.setStrokeWidth(1);
        circle.setStyle(Paint.Style.FILL);
        canvas.drawCircle(brushSize / 2, brushSize / 2, blurPX, circle);

        Bitmap preProcessBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas preProcessCanvas = new Canvas(preProcessBitmap);

        Path path = new Path();
        path.addCircle(brushSize / 2, brushSize / 2, blurPX, Path.Direction.CW);

        preProcessCanvas.drawBitmap(bmp, 0, 0, null);
        preProcessCanvas.drawPath(path, createBrushPaint(hardness));

        // The mapped value is written back as hardness: 80 saves 60, an odd input drops to the
        // even value below it, and 0 or 1 save 8.
        saveSetting(1, (hardness - 50) * 2);
        return preProcessBitmap;
    }

    /**
     * Builds the size preview. Sizes under 5 become 5, and the bitmap is 10 px wider than the
     * brush so the circle has a margin; the clamped size is saved. Example: 3 gives a 15x15 bitmap
     * with a circle of radius 2.5.
     */
    public Bitmap createSizeBitmap(int brushSize) {
        brushSize = brushSize < 5 ? 5 : brushSize;
        Bitmap bmp = Bitmap.createBitmap(brushSize + 10, brushSize + 10, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        Paint circle = new Paint();
        circle.setStrokeWidth(5);
        circle.setStyle(Paint.Style.FILL);

        c.drawCircle((float) bmp.getWidth() / 2, (float) bmp.getHeight() / 2, (float) brushSize / 2, circle);

        saveSetting(0, brushSize);
        return bmp;
    }

    /**
     * onSave receives the finished bitmap; onCancel is called by the back button and by
     * notifyDone.
     */
    public interface BlurEraserListener {

        void onSave(Bitmap bitmap);

        void onCancel();
    }
}
