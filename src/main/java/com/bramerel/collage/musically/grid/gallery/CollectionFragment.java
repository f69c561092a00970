/*
 * Shows the app's saved images as a two-column grid, read from MediaStore and grouped by bucket
 * into albums, with delete, share and fullscreen viewing from each cell. onCreateView builds the
 * views, the delete dialog builder and the banner. Each onResume saves the grid's scroll state,
 * rebuilds albums through loadAlbums, makes a fresh adapter from the first album's items and posts
 * a restore of the saved state. Cell actions come back through GridActionListener, which opens the
 * fullscreen viewer over the same item list, confirms deletes through the shared dialog builder,
 * or sends a share intent. Back presses, from the header button or the host, close a visible
 * fullscreen viewer before they reach backListener.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import applib.shared.core.common.toolkit.ads.AdConfig;
import applib.shared.core.common.toolkit.ads.BannerAdManager;
import com.nature.photo.editor.effects.R;
import com.bramerel.collage.musically.grid.collage.FileUriHelper;
import com.bramerel.collage.musically.grid.collage.FullscreenNavigator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment
{
    /**
     * Host activity, set in onAttach; loadAlbums, buildAlbumItems and the share path read it, so
     * they need the fragment attached.
     */
    Activity activity;
    ImageGridAdapter adapter;
    /**
     * Filled by loadAlbums with one entry per bucket, in order of each bucket's newest image, then
     * one trailing entry whose items are the album covers.
     */
    List<AlbumInfo> albums;
    View backButton;
    CollectionFragment.BackListener backListener;
    View.OnClickListener backClickListener = new CollectionFragment.BackClickListener();
    private AlertDialog.Builder deleteDialogBuilder;
    private AlertDialog deleteDialog;
    private RecyclerView recyclerView;
    /**
     * Grid scroll state taken at the start of onResume and applied by ScrollRestoreRunnable once
     * the adapter is replaced; if saving throws, the earlier value stays.
     */
    Parcelable savedLayoutState;
    private GridLayoutManager gridLayoutManager;
    /**
     * Created with the fragment; it is paused, resumed and destroyed in step with the fragment's
     * own lifecycle.
     */
    private BannerAdManager adManager = new BannerAdManager();
    private LinearLayout sponsorLayout;
    
    /**
     * Removes the MediaStore rows whose _data column equals the file's path, trying the canonical
     * path first since it resolves links and relative parts. If resolving throws IOException, the
     * absolute path is used for the first try, so the retry is skipped as the two paths are equal.
     * The count of removed rows is not returned, so callers cannot tell whether anything matched.
     */
    private void deleteMediaFile(final ContentResolver contentResolver, final File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        }
        catch (IOException ex) {
            path = file.getAbsolutePath();
        }
        // The external Files table spans all media types, so the match does not depend on the
        // images table.
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        // Retry with the absolute path when the canonical path matched no row
        if (contentResolver.delete(contentUri, "_data=?", new String[] { path }) == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(path)) {
                contentResolver.delete(contentUri, "_data=?", new String[] { absolutePath });
            }
        }
    }
    
    /**
     * Builds one item per image of album albumIndex. imageIds, orientations and paths are
     * parallel lists and must stay the same length and index-aligned.
     */
    private List<ImageItem> buildAlbumItems(final int albumIndex) {
        final ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        final AlbumInfo albumInfo = this.albums.get(albumIndex);
        final List<Long> imageIds = albumInfo.imageIds;
        final List<Integer> orientations = albumInfo.orientations;
        final List<String> paths = albumInfo.paths;
        for (int i = 0; i < imageIds.size(); ++i) {
            // Image cells get an empty name, a count of 0 and false, unlike the cover cells made
            // in loadAlbums; a shorter orientations or paths list throws IndexOutOfBoundsException
            // here.
            list.add(new ImageItem(this.activity, "", 0, false, imageIds.get(i), orientations.get(i), paths.get(i)));
        }
        return list;
    }
    
    /**
     * Rebuilds albums from scratch on every call and always returns true. Rows come newest first,
     * so the first row seen for a bucket sets its coverId and its place in the list. For example,
     * rows in buckets 7, 9, 7 give albums[0] for bucket 7 with two image ids, albums[1] for bucket
     * 9 with one, then the trailing cover entry.
     */
    private boolean loadAlbums() {
        this.albums = new ArrayList<AlbumInfo>();
        final ArrayList<Integer> bucketIds = new ArrayList<Integer>();
        // Only images whose _data path contains the string resource directory are read.
        final Cursor cursor = this.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "bucket_display_name", "bucket_id", "_id", "orientation", "_data" }, "_data like ? ", new String[] { "%" + this.getString(R.string.directory) + "%" }, "date_modified DESC");
        // With no cursor or no rows, albums is still empty, so the cover list is empty and the
        // only entry added is the trailing one; albums.get(0) is then that empty entry.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            final List<ImageItem> albumItems = new ArrayList<ImageItem>();
            for (int i = 0; i < this.albums.size(); ++i) {
                albumItems.add(new ImageItem(this.activity, this.albums.get(i).name, this.albums.get(i).imageIds.size(), true, this.albums.get(i).coverId, this.albums.get(i).orientations.get(0)));
            }
            this.albums.add(new AlbumInfo());
            this.albums.get(this.albums.size() - 1).items = albumItems;
            for (int j = 0; j < this.albums.size() - 1; ++j) {
                this.albums.get(j).items = this.buildAlbumItems(j);
            }
            return true;
        }
        final int nameColumn = cursor.getColumnIndex("bucket_display_name");
        final int bucketIdColumn = cursor.getColumnIndex("bucket_id");
        final int idColumn = cursor.getColumnIndex("_id");
        final int orientationColumn = cursor.getColumnIndex("orientation");
        final int dataColumn = cursor.getColumnIndex("_data");
        Integer bucketId;
        do {
            AlbumInfo album = new AlbumInfo();
            bucketId = cursor.getInt(bucketIdColumn);
            album.bucketId = bucketId;
            // bucketIds and albums grow together in the else branch, so an index into one is the
            // same album's index in the other.
            if (bucketIds.contains(album.bucketId)) {
                album = this.albums.get(bucketIds.indexOf(album.bucketId));
                album.imageIds.add(cursor.getLong(idColumn));
            }
            else {
                final String name = cursor.getString(nameColumn);
                bucketIds.add(bucketId);
                album.name = name;
                album.coverId = cursor.getLong(idColumn);
                album.imageIds.add(album.coverId);
                this.albums.add(album);
            }
            // Orientation and path are added for every row, new bucket or not, keeping them
            // index-aligned with imageIds.
            album.orientations.add(cursor.getInt(orientationColumn));
            album.paths.add(cursor.getString(dataColumn));
        } while (cursor.moveToNext());
        cursor.close();
        final List<ImageItem> albumItems = new ArrayList<ImageItem>();
        for (int k = 0; k < this.albums.size(); ++k) {
            // Each cover cell carries the bucket name, its image count, true, the cover id and
            // orientations.get(0), which is the cover's own orientation because the cover is the
            // first id added.
            albumItems.add(new ImageItem(this.activity, this.albums.get(k).name, this.albums.get(k).imageIds.size(), true, this.albums.get(k).coverId, this.albums.get(k).orientations.get(0)));
        }
        // The trailing entry holds one cover item per album
        this.albums.add(new AlbumInfo());
        this.albums.get(this.albums.size() - 1).items = albumItems;
        // Stops before the trailing entry, which already holds the cover items.
        for (int l = 0; l < this.albums.size() - 1; ++l) {
            this.albums.get(l).items = this.buildAlbumItems(l);
        }
        return true;
    }
    
    /**
     * For example, 10 dp at density 2.0 gives 20 px.
     */
    private int dpToPx(final int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics()));
    }
    
    /**
     * Makes a new adapter on each call from albums.get(0).items, the images of the bucket that
     * holds the newest image, not the trailing cover list.
     */
    private void setupAdapter() {
        List<ImageItem> items;
        if (this.albums.size() <= 0) {
            items = new ArrayList<ImageItem>();
        }
        else {
            items = this.albums.get(0).items;
        }
        (this.adapter = new ImageGridAdapter(this.getActivity(), items)).setActionListener(new CollectionFragment.GridActionListener());
        this.recyclerView.setAdapter(this.adapter);
    }
    
    private void openFullscreen(final int position) {
        // The cast holds because buildAlbumItems and loadAlbums only create ArrayLists. position
        // indexes the same list the adapter was built from.
        FullscreenNavigator.showFullscreen(this.getActivity(), R.id.fml_collection_fullscreen, (ArrayList<ImageItem>)this.albums.get(0).items, position);
    }
    
    @Override
    public void onPause() {
        if (this.adManager != null) {
            this.adManager.pause();
        }
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        if (this.adManager != null) {
            this.adManager.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // findFirstVisibleItemPosition gives -1 when nothing is shown, so the restore below is
        // posted only when the first visible cell was past position 0.
        final int scrollPosition = this.gridLayoutManager.findFirstVisibleItemPosition();
        if (this.gridLayoutManager != null) {
            try {
                // The state is captured here, before loadAlbums and setupAdapter replace the
                // adapter.
                this.savedLayoutState = this.gridLayoutManager.onSaveInstanceState();
            }
            catch (Exception ex) {}
        }
        this.loadAlbums();
        this.setupAdapter();
        if (this.albums != null && scrollPosition > 0 && this.recyclerView != null) {
            // Posting puts the restore on the view's message queue, so it runs after onResume
            // returns and the new adapter is in place.
            this.recyclerView.post(new CollectionFragment.ScrollRestoreRunnable());
        }
        this.adapter.notifyDataSetChanged();
        if (this.adManager != null) {
            this.adManager.resume();
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View rootView = layoutInflater.inflate(R.layout.fragment_collection, viewGroup, false);
        (this.deleteDialogBuilder = new AlertDialog.Builder(this.getActivity())).setMessage(R.string.collage_lib_delete_message);
        // The empty listener still adds a cancel button, and pressing it dismisses the dialog.
        this.deleteDialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
            }
        });
        (this.backButton = rootView.findViewById(R.id.gallery_header_back_button)).setOnClickListener(this.backClickListener);
        this.recyclerView = rootView.findViewById(R.id.rcv_collection);
        // Two columns, the same span count given to the spacing decoration, with 10 dp of spacing.
        this.gridLayoutManager = new GridLayoutManager(this.getActivity(), 2);
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, this.dpToPx(10), true));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.sponsorLayout = rootView.findViewById(R.id.ll_collection_sp);
        this.adManager.loadBanner(this.getActivity(), this.sponsorLayout, 1, AdConfig.from(this.getActivity()));
        return rootView;
    }
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity returns the same host that was passed in.
        this.activity = this.getActivity();
    }
    
    public void setBackListener(final CollectionFragment.BackListener backListener) {
        this.backListener = backListener;
    }
    
    /**
     * Closes the fullscreen viewer when one is found and passes its isVisible() check; otherwise it calls
     * backListener. Always returns true, even when no listener is set.
     */
    boolean handleBackPress() {
        final FullscreenFragment fullscreen = FullscreenNavigator.findFullscreenFragment(this.getActivity());
        if (fullscreen != null && fullscreen.isVisible()) {
            fullscreen.close();
        }
        else if (this.backListener != null) {
            this.backListener.onBack();
        }
        return true;
    }
    
    /**
     * Entry point for the host's back handling; it returns true in every case, as handleBackPress
     * does.
     */
    public boolean onBackPressed() {
        return this.handleBackPress();
    }
    
    class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(final View view) {
            // The id check keeps this listener from acting if it is set on another view.
            if (view.getId() == R.id.gallery_header_back_button) {
                CollectionFragment.this.handleBackPress();
            }
        }
    }
    
    public interface BackListener
    {
        void onBack();
    }
    
    class GridActionListener implements ImageGridAdapter.ImageActionListener
    {
        @Override
        public void onImageClick(final View view, final int position) {
            CollectionFragment.this.openFullscreen(position);
        }
        
        @Override
        public void onImageDelete(final View view, final int position, final String path) {
            // The positive button is set again for every request so that it captures this position
            // and path.
            // Because the builder is shared, the newest request replaces the earlier listener.
            CollectionFragment.this.deleteDialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    final File file = new File(path);
                    // If the file is already gone, neither MediaStore nor the adapter changes and
                    // the dialog simply closes.
                    if (file.exists()) {
                        CollectionFragment.this.deleteMediaFile(CollectionFragment.this.getActivity().getContentResolver(), file);
                        // position was captured when the dialog opened, so it indexes the
                        // adapter's list as it stood then.
                        CollectionFragment.this.adapter.removeItem(position);
                        CollectionFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            });
            CollectionFragment.this.deleteDialog = CollectionFragment.this.deleteDialogBuilder.create();
            CollectionFragment.this.deleteDialog.show();
        }
        
        @Override
        public void onImageShare(final View view, final int position, final String path) {
            try {
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/jpeg");
                // A null path sends nothing and shows no message.
                if (path != null) {
                    final File file = new File(path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // setFlags replaces the earlier flags, so from API 24 only
                        // FLAG_GRANT_READ_URI_PERMISSION is set, letting the receiver read the
                        // content URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra("android.intent.extra.STREAM", FileUriHelper.getUriForFile(CollectionFragment.this.activity, file, false));
                    CollectionFragment.this.startActivity(Intent.createChooser(intent, "Share"));
                }
            }
            catch (Exception ex) {
                // Any failure, including no app to handle the share, ends here.
                Toast.makeText(CollectionFragment.this.getActivity(), CollectionFragment.this.getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Runs on the UI thread after the post in onResume; with no saved state it leaves the scroll
     * wherever the new adapter put it.
     */
    class ScrollRestoreRunnable implements Runnable
    {
        @Override
        public void run() {
            if (CollectionFragment.this.savedLayoutState != null) {
                CollectionFragment.this.gridLayoutManager.onRestoreInstanceState(CollectionFragment.this.savedLayoutState);
            }
        }
    }
}
