/*
 * Checks the three gallery screens under Robolectric: title, no Up arrow, thumbnail images, grid
 * geometry, the long-press menu and the tap into the detail screen. An image is compared by its
 * top-left pixel against a fresh decode of the same asset. The static helpers open a gallery and
 * wait for its cells, build asset paths and look up resources by name. PhotoMenuTest reuses them,
 * so changing them affects both tests.
 */
package com.calbetra.waterfallhd;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Every test loops over these, so a new gallery screen must be added here to be covered.
     */
    static final Class<?>[] GALLERIES = {Gallery175343.class, Gallery175344.class, Gallery175345.class};

    @Test
    public void eachGalleryShowsItsTitleAndThumbnails() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            String name = gallery.getSimpleName();
            Activity activity = open(gallery);
            // Resource names are built from the class name, such as Gallery175343_activity_title,
            // so each gallery needs names that follow this pattern.
            assertEquals(activity.getString(resource(activity, "string", name + "_activity_title")),
                    activity.getActionBar().getTitle());
            // activity_000_classes names no screen of this program, so there is no Up arrow.
            assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            // The thumbnail files array, not the photo files array, sets the expected cell count
            // and thumbnail images.
            String[] thumbnails = activity.getResources().getStringArray(
                    resource(activity, "array", name + "_photo_index_files"));
            RecyclerView grid = activity.findViewById(R.id.recycler);
            // Child count equals the array length only while every cell fits on the screen.
            assertEquals(thumbnails.length, grid.getChildCount());
            for (int i = 0; i < thumbnails.length; i++) {
                // Pixel (0,0) of each cell must equal pixel (0,0) of its decoded thumbnail asset,
                // which ties every cell to its own file, in order.
                assertEquals(colour(activity, folder(gallery) + thumbnails[i]), colour(cell(grid, i)));
            }
        }
    }

    @Test
    @Config(qualifiers = "w1000dp-h1920dp-mdpi")
    public void gridFillsTheScreenWidthWithSquareCells() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            RecyclerView grid = open(gallery).findViewById(R.id.recycler);
            // The expected cell size is the screen width over the span count: 1000 / 4 = 250.
            assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            ImageView first = cell(grid, 0);
            assertEquals(250, first.getLayoutParams().width);
            assertEquals(250, first.getLayoutParams().height);
            // 4 dp of spacing between neighbouring cells.
            assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        }
    }

    @Test
    public void longPressShowsPhotoMenu() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            Activity activity = open(gallery);
            RecyclerView grid = activity.findViewById(R.id.recycler);
            // The long press should open an AlertDialog, and getLatestDialog returns the most
            // recent one shown.
            grid.getChildAt(0).performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
            ListView items = menu.getListView();
            // There must be exactly two items, wallpaper first and share second; PhotoMenuTest
            // relies on these positions as WALLPAPER and SHARE.
            assertEquals(2, items.getCount());
            assertEquals(activity.getString(R.string.photo_context_menu_wallpaper),
                    items.getItemAtPosition(0).toString());
            assertEquals(activity.getString(R.string.photo_context_menu_share),
                    items.getItemAtPosition(1).toString());
        }
    }

    @Test
    public void tapOpensDetailScreenAtThatPhoto() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            Activity activity = open(gallery);
            RecyclerView grid = activity.findViewById(R.id.recycler);
            // Position 1 is used rather than 0, so the detail screen's default index of 0 can't
            // make the test pass by chance.
            grid.getChildAt(1).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The detail class is the gallery's name plus _Content, in the same package.
            assertEquals(gallery.getName() + "_Content", intent.getComponent().getClassName());
            // The default is -1, so a missing extra fails instead of reading as 0.
            assertEquals(1, intent.getIntExtra("index_position", -1));
            // The detail screen is built from the captured intent, so it gets the same
            // index_position extra.
            Activity detail = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            ImageView photo = detail.findViewById(R.id.photo);
            awaitImages(photo);
            assertEquals(colour(activity, photoPath(activity, gallery, 1)), colour(photo));
            assertEquals(activity.getActionBar().getTitle(), detail.getActionBar().getTitle());
            // The Up arrow leads back to the gallery.
            assertTrue((detail.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // Selecting android.R.id.home runs AndromoActivity.onOptionsItemSelected, which
            // finishes the detail screen.
            shadowOf(detail).clickMenuItem(android.R.id.home);
            assertTrue(detail.isFinishing());
        }
    }

    static Activity open(Class<?> gallery) throws InterruptedException {
        // setup() runs create, start and resume and makes the activity visible, so the grid is
        // laid out before its children are read.
        Activity activity = Robolectric.buildActivity(gallery.asSubclass(Activity.class)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The cells are gathered first and then awaited together, because every decode has been
        // queued by now.
        ImageView[] cells = new ImageView[grid.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cell(grid, i);
        }
        awaitImages(cells);
        return activity;
    }

    /** Images are decoded off the main thread and set on it. */
    static void awaitImages(ImageView... views) throws InterruptedException {
        for (ImageView view : views) {
            // Each view gets up to 100 rounds of 20 ms, and views are awaited in turn. A timeout
            // ends the loop without failing, and the asserts that follow report the missing image.
            for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    static ImageView cell(RecyclerView grid, int position) {
        // The lookup is by adapter position, not child index. It gives null for a position that
        // isn't laid out, and this line then throws NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    static String folder(Class<?> gallery) {
        // Takes the six characters after Gallery: Gallery175343 gives the folder
        // Gallery175343/gallery_860858_708064_175343/, so a six-digit id is assumed.
        String id = gallery.getSimpleName().substring("Gallery".length(), "Gallery".length() + 6);
        return "Gallery" + id + "/gallery_860858_708064_" + id + "/";
    }

    /** The asset path of a gallery's full photo. */
    static String photoPath(Activity activity, Class<?> gallery, int index) {
        // This follows the same rule as the detail screens: the folder plus the entry of the
        // gallery's _photo_files array at index.
        return folder(gallery) + activity.getResources().getStringArray(
                resource(activity, "array", gallery.getSimpleName() + "_photo_files"))[index];
    }

    static int resource(Activity activity, String type, String name) {
        // getIdentifier returns 0 when no resource has that name, and the lookup that uses it then
        // throws Resources.NotFoundException.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    static int colour(Activity activity, String assetPath) throws Exception {
        try (InputStream in = activity.getAssets().open(assetPath)) {
            // The asset is decoded here without ImageCache, so a match shows that the view holds
            // that very image.
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    static int colour(ImageView view) {
        // This fails with a clear assertion when the image never arrived, before the cast below.
        assertNotNull(view.getDrawable());
        // The cast assumes a BitmapDrawable, which is what ImageCache delivers.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
