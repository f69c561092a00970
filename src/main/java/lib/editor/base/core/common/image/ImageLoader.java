package lib.editor.base.core.common.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the answer of an image picker into a readable file path, kept in path, and tells the
 * callback. A content URI without a readable file behind it is copied into the app's files
 * folder first, where clearing the cache leaves it.
 */
public class ImageLoader {

    public interface Callback {
        void onImageReady();
    }

    public String path;
    private final Activity activity;
    private Callback callback;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when the result carries no URI or it can't be read.
     */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return;
        String resolved = "file".equals(uri.getScheme()) ? uri.getPath() : queryPath(uri);
        if (resolved == null || !new File(resolved).canRead()) {
            resolved = copyToFiles(uri);
        }
        if (resolved == null) return;
        path = resolved;
        if (callback != null) callback.onImageReady();
    }

    private String queryPath(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // Providers without a data column answer with an exception; the stream is copied.
        }
        return null;
    }

    private String copyToFiles(Uri uri) {
        File file = new File(activity.getFilesDir(), "picked_image");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return file.getPath();
    }
}
