/*
 * An immutable gallery entry for either a single image or an album cover, which can be passed
 * between components as a Parcelable. Both constructors take a Context but never store it.
 * Parceling writes the six fields in a fixed order, and the private constructor reads them back in
 * that same order.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the gallery (or, with isAlbum, one album cover: its name and image count).
 */
public class ImageItem implements Parcelable {
    public final String name;
    public final int count;
    public final boolean isAlbum;
    public final long id;
    public final int orientation;
    public final String path;

    /**
     * Builds an item without a file path; path stays null.
     */
    public ImageItem(Context context, String name, int count, boolean isAlbum, long id, int orientation) {
        this(context, name, count, isAlbum, id, orientation, null);
    }

    public ImageItem(Context context, String name, int count, boolean isAlbum, long id, int orientation, String path) {
        this.name = name;
        this.count = count;
        this.isAlbum = isAlbum;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    /**
     * The reads must match writeToParcel field for field and in the same order; any change has to
     * be made in both places.
     */
    private ImageItem(Parcel in) {
        name = in.readString();
        count = in.readInt();
        isAlbum = in.readInt() != 0;
        id = in.readLong();
        orientation = in.readInt();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(count);
        // The flag travels as an int, and the reader treats any value other than 0 as true.
        out.writeInt(isAlbum ? 1 : 0);
        out.writeLong(id);
        out.writeInt(orientation);
        out.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR in order to rebuild items and arrays from a parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
