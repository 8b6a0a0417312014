/*
 * Drives the photo context menu of each gallery through long presses and checks both of its
 * actions. Sharing must give an ACTION_SEND chooser a FileAssetProvider URI that reads back the
 * exact asset bytes. Setting a wallpaper must save the photo under Pictures/Waterfall Wallpapers,
 * add it to the media store and offer it to an ACTION_ATTACH_DATA chooser. When no app takes that
 * chooser, the photo must be set through WallpaperManager instead. The storage permission flow is
 * checked both with and without a rationale.
 */
package com.calbetra.waterfallhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import static com.calbetra.waterfallhd.GalleryTest.GALLERIES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.calbetra.waterfallhd.GalleryTest.colour;
import static com.calbetra.waterfallhd.GalleryTest.open;
import static com.calbetra.waterfallhd.GalleryTest.photoPath;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {
    /**
     * Positions of the menu items, in the order GalleryTest.longPressShowsPhotoMenu checks.
     */
    private static final int WALLPAPER = 0;
    private static final int SHARE = 1;

    @Test
    public void shareSendsTheAssetThroughTheProvider() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            Activity activity = open(gallery);
            choose(activity, 2, SHARE);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // Sharing goes through a chooser that wraps the actual send intent in EXTRA_INTENT.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            String path = photoPath(activity, gallery, 2);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The URI is the provider's authority plus the asset path, which FileAssetProvider
            // turns back into the asset path by dropping the leading slash.
            assertEquals("content://com.calbetra.waterfallhd.provider.FileAssetProvider/" + path, stream.toString());
            // The type is guessed by the provider from the file name, so the photo assets must
            // carry a JPEG extension.
            assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
            // Equal bytes show that the provider serves the asset itself, not a re-encoded image.
            assertArrayEquals(read(activity.getAssets().open(path)),
                    read(activity.getContentResolver().openInputStream(stream)));
            try {
                // A path that isn't an asset must surface as FileNotFoundException, the form in
                // which openAssetFile rethrows asset errors.
                activity.getContentResolver().openInputStream(Uri.parse(stream + ".missing"));
                fail("a missing asset must not open");
            } catch (FileNotFoundException expected) {
            }
            // An empty entry of the photo files array is no photo, and nothing is shared.
            emptyFirstPhotoEntry(activity, gallery);
            // Position 0 is the entry that was just emptied.
            choose(activity, 0, SHARE);
            // The earlier chooser was already taken by getNextStartedActivity, so null here means
            // this share started nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void wallpaperIsSavedAndOfferedToSetAsChooser() throws Exception {
        // Granted up front, so the menu saves the photo at once instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Counts saves across all galleries, because the folder and its files stay between rounds
        // and the names keep increasing.
        int saved = 0;
        for (Class<?> gallery : GALLERIES) {
            Activity activity = open(gallery);
            // Two saves of the same photo per gallery show that a second save takes a new name
            // instead of overwriting; with three galleries the files run from wallpaper.jpg to
            // wallpaper5.jpg.
            for (int attempt = 0; attempt < 2; attempt++, saved++) {
                choose(activity, 1, WALLPAPER);
                // Each save takes the next free name: wallpaper.jpg, wallpaper1.jpg, ...
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Waterfall Wallpapers/wallpaper" + (saved == 0 ? "" : saved) + ".jpg");
                // Each call consumes the chooser it checks, so the next round sees its own.
                assertOffered(activity, file, photoPath(activity, gallery, 1));
            }
        }
    }

    @Test
    public void wallpaperWaitsForStoragePermission() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            Activity activity = open(gallery);
            ShadowActivity shadow = shadowOf(activity);
            // Without a rationale the permission is requested at once.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
            choose(activity, 0, WALLPAPER);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Request code 2 is the one that onRequestPermissionsResult is called back with below.
            assertEquals(2, request.requestCode);
            assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // A denial or an empty result does nothing.
            activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PERMISSION_DENIED});
            // An empty result, as from an interrupted request, must count as a cancellation and
            // save nothing.
            activity.onRequestPermissionsResult(2, new String[0], new int[0]);
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Waterfall Wallpapers");
            // Nothing was saved, so the folder was never created.
            assertFalse(folder.exists());

            // With a rationale the dialog comes first; Cancel asks nothing, OK asks again.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
            choose(activity, 2, WALLPAPER);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage());
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            // The same object as before means Cancel made no new permission request.
            assertSame(request, shadow.getLastRequestedPermission());
            choose(activity, 2, WALLPAPER);
            click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(2, shadow.getLastRequestedPermission().requestCode);
            // After OK the permission has only been asked for, so nothing is saved yet.
            assertFalse(folder.exists());

            // A grant sets the photo that was chosen.
            while (shadow.getNextStartedActivity() != null) {
                // Skips the permission requests.
            }
            // The file must hold photo 2, the last one chosen, not photo 0 from the first attempt.
            activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
            File file = new File(folder, "wallpaper.jpg");
            assertOffered(activity, file, photoPath(activity, gallery, 2));
            // Removed so the next gallery's grant again saves as wallpaper.jpg.
            file.delete();
            folder.delete();
        }
    }

    @Test
    public void withoutSetAsAppWallpaperIsSetDirectly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // No app takes the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<?> gallery : GALLERIES) {
            // Reset for each gallery, so the toast count covers only this round.
            ShadowToast.reset();
            Activity activity = open(gallery);
            choose(activity, 0, WALLPAPER);
            // The shadow records the bitmap set for the system wallpaper, FLAG_SYSTEM.
            Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
            assertEquals(colour(activity, photoPath(activity, gallery, 0)), wallpaper.getPixel(0, 0));
            // The system's broadcast shows the success toast once.
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            // Runs the receivers for both broadcasts before the toasts are counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The photo was copied to file, which is added to the media store and offered to a chooser. */
    private static void assertOffered(Activity activity, File file, String photo) throws Exception {
        // The saved file must be a byte-for-byte copy of the asset.
        assertArrayEquals(read(activity.getAssets().open(photo)), read(new FileInputStream(file)));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Only the last insert is checked, which is the one this save made.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The media store row must point at the saved file through its DATA column.
        assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attached data must be a row under the images URI, that is, the inserted item.
        assertTrue(attach.getData().toString().startsWith(insert.getUri() + "/"));
    }

    /** The gallery's photo files array then reads an empty first entry, as a device returns it. */
    private static void emptyFirstPhotoEntry(Activity activity, Class<?> gallery) {
        Resources resources = activity.getResources();
        final int photoFiles = GalleryTest.resource(activity, "array", gallery.getSimpleName() + "_photo_files");
        // Replaces the activity's Resources through the mResources field of ContextThemeWrapper
        // with a subclass that changes only the photo files array; every other lookup uses the
        // same assets, metrics and configuration.
        ReflectionHelpers.setField(ContextThemeWrapper.class, activity, "mResources",
                new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        String[] items = super.getStringArray(id);
                        // Other arrays, such as the thumbnail list, come back unchanged.
                        if (id == photoFiles) {
                            items[0] = new String();
                        }
                        return items;
                    }
                });
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so any work the click posts has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the cell at position and picks an item of its context menu. */
    static void choose(Activity activity, int position, int item) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The long press goes to the item view of the cell, which the gallery answers with the
        // AlertDialog menu.
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        // clickOnItem picks by list position, so item is WALLPAPER or SHARE.
        menu.clickOnItem(item);
    }

    static byte[] read(InputStream in) throws Exception {
        // The stream passed in is closed even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
