/*
 * Unlike Android's media provider, this stub rescans the image files under external storage into a
 * new in-memory table on every query, and a delete removes the matching files themselves.
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Android's media provider (authority "media"), which is host code Robolectric lacks.
 * Every query reads the image files under external storage afresh into one table with the columns
 * _id, bucket_display_name, bucket_id, orientation, _data and date_modified, then answers with the
 * given projection, selection and order. A delete removes the matching files, and so their rows.
 */
public class MediaProvider extends ContentProvider {
    // A file keeps its id for as long as the provider lives.
    private final Map<String, Long> ids = new HashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase scan() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER, bucket_display_name TEXT, bucket_id INTEGER,"
                + " orientation INTEGER, _data TEXT, date_modified INTEGER)");
        addImages(db, Environment.getExternalStorageDirectory());
        return db;
    }

    private void addImages(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addImages(db, file);
                continue;
            }
            if (!file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|webp|gif|bmp)")) {
                continue;
            }
            String path = file.getAbsolutePath();
            Long id = ids.get(path);
            if (id == null) {
                id = ++lastId;
                ids.put(path, id);
            }
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("bucket_display_name", dir.getName());
            values.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put("orientation", orientation(path));
            values.put("_data", path);
            values.put("date_modified", file.lastModified() / 1000);
            db.insert("images", null, values);
        }
    }

    private static int orientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = scan();
        try (Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder)) {
            MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
            while (cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i) : cursor.getString(i);
                }
                result.addRow(row);
            }
            return result;
        } finally {
            db.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor cursor = query(uri, new String[] { "_data" }, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).delete()) {
                    ids.remove(cursor.getString(0));
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's provider adds a row and returns its URI; this stub throws instead.
        throw new UnsupportedOperationException("files are added by writing them");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's provider changes matching rows; this stub changes nothing and returns 0.
        return 0;
    }
}
