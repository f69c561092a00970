package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One media bucket: its cover and its images as parallel lists (id, orientation, path), newest
 * first, and the grid items built from them.
 */
public class AlbumInfo {
    public int bucketId;
    public String name;
    public long coverId;
    public List<Long> imageIds = new ArrayList<Long>();
    public List<Integer> orientations = new ArrayList<Integer>();
    public List<String> paths = new ArrayList<String>();
    public List<ImageItem> items;
}
