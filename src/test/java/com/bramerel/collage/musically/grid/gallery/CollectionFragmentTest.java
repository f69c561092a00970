/*
 * Runs the My Works collection screen of MainActivity under Robolectric against a registered media
 * provider, with small one-colour JPEGs written into a PhotoEditor folder on external storage
 * before the screen opens. setUp makes AsyncTasks run inline and installs the provider. open()
 * launches the activity and taps its My Works entry. grid() forces a layout so that click() and
 * the colour checks can reach cell views. The tests cover which images are listed and in what
 * order, the fullscreen pager and back handling, delete confirmation and its path retry, sharing,
 * and album grouping.
 */
package com.bramerel.collage.musically.grid.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.collage.FullscreenNavigator;
import com.nature.photo.editor.effects.R;
import host.media.MediaProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionFragmentTest {
    /**
     * Only the symlink test uses this folder, as the real directory that PhotoEditor is linked to.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File dir;
    FragmentActivity activity;
    CollectionFragment fragment;

    @Before
    public void setUp() {
        // Each AsyncTask's background work runs at once on the calling thread, so only main-looper
        // idling is left before results are delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers MediaProvider under the "media" authority that MediaStore content URIs use, so
        // the screen's queries and deletes reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // PhotoEditor is the folder whose images the tests expect the grid to list.
        dir = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
    }

    /**
     * Writes a 40 by 30 JPEG of one colour and creates folders such as "old" as needed. It dates
     * the file the given number of seconds after the epoch, so each test sets the newest-first
     * order by that number: 3000 sorts before 1000. setLastModified takes milliseconds, so 1000
     * becomes 1,000,000.
     */
    static File image(File folder, String name, int color, long seconds) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(seconds * 1000);
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh MainActivity on each call, so a second open() lists the files as they are on
     * disk at that moment.
     */
    void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_my_works).performClick();
        idle();
        fragment = (CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("collection");
    }

    RecyclerView grid() {
        RecyclerView grid = fragment.getView().findViewById(R.id.rcv_collection);
        // Measuring and laying out by hand binds the view holders that
        // findViewHolderForAdapterPosition needs. The bare numbers carry no mode bits, so measure
        // sees unspecified sizes of 480 and 800.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    /**
     * Clicks the child with the given id inside the cell at that position, then idles so that the
     * dialog, fragment or intent it causes is in place.
     */
    void click(int position, int id) {
        grid().findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /**
     * Compares the centre pixel with the colour by the sum of absolute channel differences; a sum
     * under 60 counts as a match, to allow for JPEG loss. For example, red against (250, 3, 2)
     * gives 5 + 3 + 2 = 10, a match, while red against blue gives 510.
     */
    static boolean near(ImageView view, int color) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                + Math.abs(Color.blue(c) - Color.blue(color)) < 60;
    }

    /**
     * The Other folder holds the newest image of all, yet only the two PhotoEditor images are
     * expected, blue (3000 s) before red (1000 s). The image in old is its own bucket and stays
     * out of the grid.
     */
    @Test
    public void browseShowsNewestBucketNewestFirst() throws Exception {
        File red = image(dir, "a.jpg", Color.RED, 1000);
        File blue = image(dir, "b.jpg", Color.BLUE, 3000);
        image(new File(dir, "old"), "c.jpg", Color.GREEN, 500);
        image(new File(Environment.getExternalStorageDirectory(), "Other"), "d.jpg", Color.GREEN, 4000);
        open();
        assertEquals(2, grid().getAdapter().getItemCount());
        // A second idle lets the thumbnails loaded for the bound cells reach their ImageViews
        // before the colours are checked.
        idle();
        ImageView first = grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery_item_image);
        ImageView second = grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gallery_item_image);
        assertTrue(near(first, Color.BLUE));
        assertTrue(near(second, Color.RED));

        // Every image under PhotoEditor is removed while the Other image stays, so the empty grid
        // on reopening shows that the other folder does not fill it.
        red.delete();
        blue.delete();
        new File(dir, "old/c.jpg").delete();
        open();
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    /**
     * Newest first gives green, blue, red, so tapping position 1 opens blue, and a 400 px leftward
     * drag settles on item 2, the red image.
     */
    @Test
    public void fullscreenOpensAtTappedImageAndBackClosesIt() throws Exception {
        image(dir, "a.jpg", Color.RED, 1000);
        image(dir, "b.jpg", Color.BLUE, 2000);
        image(dir, "c.jpg", Color.GREEN, 3000);
        open();
        click(1, R.id.gallery_item_image);
        FullscreenFragment fullscreen = FullscreenNavigator.findFullscreenFragment(activity);
        ViewPager pager = fullscreen.getView().findViewById(R.id.vpg_fullscreen_img);
        assertEquals(1, pager.getCurrentItem());
        pager.beginFakeDrag();
        pager.fakeDragBy(-400);
        pager.endFakeDrag();
        // One second of virtual time lets the pager's settling scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pager.getChildCount() >= 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only the page whose left edge equals the pager's scroll offset is on screen, and
            // exactly that page must be red.
            assertEquals(page.getLeft() == pager.getScrollX(), near(page.findViewById(R.id.imv_fullscreen_content), Color.RED));
        }
        fullscreen.getView().findViewById(R.id.imb_fullscreen_back).performClick();
        idle();
        assertNull(FullscreenNavigator.findFullscreenFragment(activity));

        click(0, R.id.gallery_item_image);
        assertNotNull(FullscreenNavigator.findFullscreenFragment(activity));
        // The first system back closes only the fullscreen view; the second removes the collection
        // fragment itself.
        activity.onBackPressed();
        idle();
        assertNull(FullscreenNavigator.findFullscreenFragment(activity));
        assertTrue(fragment.isAdded());
        activity.onBackPressed();
        idle();
        assertFalse(fragment.isAdded());
    }

    /**
     * Taps the delete icon of the cell and returns the confirmation dialog it raised.
     */
    AlertDialog askDelete(int position) {
        click(position, R.id.gallery_item_delete);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Position 0 is b, the newer image. Cancelling keeps it; confirming removes the file, its
     * media row and its cell, leaving a first in both the grid and fragment.albums.
     */
    @Test
    public void deleteRemovesFileRowAndCellOnlyAfterConfirming() throws Exception {
        File a = image(dir, "a.jpg", Color.RED, 1000);
        File b = image(dir, "b.jpg", Color.BLUE, 2000);
        open();
        askDelete(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(b.exists());
        assertEquals(2, grid().getAdapter().getItemCount());

        askDelete(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(b.exists());
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals(a.getAbsolutePath(), fragment.albums.get(0).items.get(0).path);
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_data" }, null, null, null)) {
            assertEquals(1, rows.getCount());
        }

        // a is removed from disk before its delete is confirmed, and the test expects its cell to
        // remain.
        a.delete();
        askDelete(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    /**
     * The chooser's inner intent must carry the JPEG as a content URI under the app's file
     * provider authority, whose path ends in the folder and file name.
     */
    @Test
    public void shareStartsChooserOrToastsWhenNothingTakesIt() throws Exception {
        File a = image(dir, "a.jpg", Color.RED, 1000);
        open();
        click(0, R.id.gallery_item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.nature.photo.editor.effects.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/PhotoEditor/a.jpg"));

        // With activity checking on, starting an activity that nothing resolves fails. The test
        // then expects nothing started and the no_share_intent toast shown.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(0, R.id.gallery_item_share);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_share_intent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * c's date falls between a and b, yet PhotoEditor stays first with b before a. Three albums
     * are expected from the two folders, and only the first two are checked.
     */
    @Test
    public void loadAlbumsGroupsByBucketWithAlignedLists() throws Exception {
        File a = image(dir, "a.jpg", Color.RED, 1000);
        File c = image(new File(dir, "old"), "c.jpg", Color.GREEN, 2000);
        File b = image(dir, "b.jpg", Color.BLUE, 3000);
        open();
        List<AlbumInfo> albums = fragment.albums;
        assertEquals(3, albums.size());
        AlbumInfo main = albums.get(0);
        assertEquals("PhotoEditor", main.name);
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()), main.paths);
        // The lists are parallel per album: the cover is the first image id, there is one
        // orientation per image, and items line up with imageIds by index.
        assertEquals(main.coverId, (long) main.imageIds.get(0));
        assertEquals(2, main.orientations.size());
        assertEquals(main.imageIds.get(1).longValue(), main.items.get(1).id);
        assertEquals(Arrays.asList(c.getAbsolutePath()), albums.get(1).paths);
        assertNotEquals(main.bucketId, albums.get(1).bucketId);
    }

    /** Records the paths each delete asks for. */
    public static class RecordingProvider extends MediaProvider {
        /**
         * This is static because Robolectric creates the provider instance itself. The test
         * reaches the list through the class and clears it before use.
         */
        static final List<String> asked = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The first selection argument is the path that the delete matches on; it is recorded
            // before the call goes on to MediaProvider.
            asked.add(selectionArgs[0]);
            return super.delete(uri, selection, selectionArgs);
        }
    }

    /**
     * PhotoEditor becomes a symbolic link into a temporary folder, so the file's canonical path
     * (through real) and absolute path (through PhotoEditor) differ. Deletes are expected to try
     * the canonical path, then the absolute one, after which the file and its cell are gone.
     */
    @Test
    public void deleteRetriesWithAbsolutePathWhenCanonicalMatchesNoRow() throws Exception {
        File real = tmp.newFolder("real");
        // The link's parent directory must exist before the link can be created in it.
        Environment.getExternalStorageDirectory().mkdirs();
        Files.createSymbolicLink(dir.toPath(), real.toPath());
        File linked = image(dir, "a.jpg", Color.RED, 1000);
        // Registering again under "media" replaces the plain MediaProvider from setUp with the
        // recording one.
        Robolectric.setupContentProvider(RecordingProvider.class, "media");
        RecordingProvider.asked.clear();
        open();
        askDelete(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(linked.getCanonicalPath(), linked.getAbsolutePath()), RecordingProvider.asked);
        assertFalse(linked.exists());
        assertEquals(0, grid().getAdapter().getItemCount());
    }
}
