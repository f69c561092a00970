/*
 * Start screen that opens the system picker for an image and routes the picked file to an editor.
 * Each button passes a request code to pickImage; onActivityResult gives the result to the shared
 * ImageLoader and, through its callback, either starts the frame editor or decodes the file and
 * adds the blur/eraser fragment over main_container. The fragment's listener saves the result as a
 * PNG and closes the editor. onBackPressed routes Back to an open collection or editor fragment
 * before the activity handles it.
 */
package com.bramerel.collage.musically.grid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.blur.BlurEraserFragment;
import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.nature.photo.editor.effects.R;
import lib.editor.base.core.common.image.ImageDecoder;
import lib.editor.base.core.common.image.ImageLoader;

/**
 * The start screen: picks a photo for each editor and shows the editor.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Request codes tell onActivityResult which editor the pick was for. Blur and erase both open
     * the blur/eraser fragment and differ only in the mode string passed to it.
     */
    static final int REQUEST_BLUR = 1;
    static final int REQUEST_ERASE = 2;
    static final int REQUEST_FRAME = 3;
    /**
     * Tags under which fragments are added to main_container, so onBackPressed can find them
     * again.
     */
    static final String TAG_BLUR = "blurEraser";
    static final String TAG_COLLECTION = "collection";

    private ImageLoader imageLoader;
    /**
     * Set on a blur or erase result and read by the loader callback when the image is ready, so it
     * holds the mode of the latest such pick.
     */
    private String pickedMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageLoader = new ImageLoader(this);
        findViewById(R.id.main_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_FRAME);
            }
        });
        findViewById(R.id.main_blur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_BLUR);
            }
        });
        findViewById(R.id.main_erase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_ERASE);
            }
        });
        findViewById(R.id.main_my_works).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollection();
            }
        });
    }

    void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick stops here, and no callback is set.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_BLUR || requestCode == REQUEST_ERASE) {
            pickedMode = requestCode == REQUEST_BLUR ? "blur" : "erase";
            // The callback is set before handleResult gets the data. It reads imageLoader.path
            // only when it is called.
            imageLoader.setCallback(new ImageLoader.Callback() {
                @Override
                public void onImageReady() {
                    showBlurEraser(pickedMode, imageLoader.path);
                }
            });
            imageLoader.handleResult(data);
        }
        if (requestCode == REQUEST_FRAME) {
            imageLoader.setCallback(new ImageLoader.Callback() {
                @Override
                public void onImageReady() {
                    startFrameEditor(imageLoader.path);
                }
            });
            imageLoader.handleResult(data);
        }
    }

    /**
     * Opens the frame editor on the picked file, decoded at most the screen's longest side and
     * turned as its EXIF says.
     */
    private void startFrameEditor(String path) {
        Intent intent = new Intent(this, FrameActivity.class);
        intent.putExtra("selectedImagePath", path);
        // The decode limit is the screen's longer side, e.g. 1920 on a 1080 x 1920 display.
        intent.putExtra("MAX_SIZE", Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
        intent.putExtra("orientationImage", readOrientation(path));
        startActivity(intent);
    }

    /**
     * Clockwise degrees the file's EXIF orientation asks for; 0 when it has none.
     */
    static int readOrientation(String path) {
        // Only the three plain rotation values map to degrees. Any other EXIF value, including
        // mirrored ones, falls through to 0.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        } catch (IOException e) {
            // No readable EXIF: the picture is taken as it is stored.
        }
        return 0;
    }

    private void showBlurEraser(String mode, String path) {
        // Same limit as the frame editor, and the bitmap is already turned by the EXIF degrees, so
        // the editor gets an upright picture.
        int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = ImageDecoder.decodeWithOrientation(path, maxSize, readOrientation(path));
        // A null decode shows an error toast and adds no fragment.
        if (bitmap == null) {
            Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_LONG).show();
            return;
        }
        final BlurEraserFragment fragment = BlurEraserFragment.newInstance(mode);
        // The bitmap and listener are set before the add transaction is committed.
        fragment.setSourceBitmap(bitmap);
        fragment.setListener(new BlurEraserFragment.BlurEraserListener() {
            @Override
            public void onSave(Bitmap result) {
                String saved = savePng(result);
                if (saved != null) {
                    // The toast names the directory string and appears only after a successful
                    // write. The editor closes in either case.
                    Toast.makeText(MainActivity.this, String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)), Toast.LENGTH_LONG).show();
                }
                closeBlurEraser(fragment);
            }

            @Override
            public void onCancel() {
                closeBlurEraser(fragment);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment, TAG_BLUR).commit();
    }

    /**
     * Removes the editor and the panel it shows below itself.
     */
    private void closeBlurEraser(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
        // The panel is added under its own tag elsewhere, so it is looked up by that tag and
        // removed in the same transaction if present.
        Fragment panel = getSupportFragmentManager().findFragmentByTag("fragmentBlur");
        if (panel != null) transaction.remove(panel);
        // Allowing state loss lets the close go through even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Writes the bitmap into the app's folder and tells the media store, so the gallery lists
     * it. Returns the file's path, or null when it could not be written.
     */
    String savePng(Bitmap bitmap) {
        // The file name is the current time in milliseconds, so saves made at different moments
        // get different files under the directory string.
        File file = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + System.currentTimeMillis() + ".png");
        // The result of mkdirs is not checked. If the folder is missing, the stream constructor
        // throws FileNotFoundException, an IOException, and null is returned.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream before the scan, so the media store sees the
        // finished file.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        return file.getPath();
    }

    private void showCollection() {
        final CollectionFragment collection = new CollectionFragment();
        collection.setBackListener(new CollectionFragment.BackListener() {
            @Override
            public void onBack() {
                // Back from the collection removes only the collection fragment.
                getSupportFragmentManager().beginTransaction().remove(collection).commitAllowingStateLoss();
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, collection, TAG_COLLECTION).commit();
    }

    @Override
    public void onBackPressed() {
        // The collection is checked first, then the editor. The activity's own Back runs only when
        // neither fragment is present.
        Fragment collection = getSupportFragmentManager().findFragmentByTag(TAG_COLLECTION);
        if (collection != null) {
            ((CollectionFragment) collection).onBackPressed();
            return;
        }
        Fragment blur = getSupportFragmentManager().findFragmentByTag(TAG_BLUR);
        if (blur != null) {
            ((BlurEraserFragment) blur).notifyDone();
            return;
        }
        super.onBackPressed();
    }
}
