package com.calbetra.waterfallhd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import static com.calbetra.waterfallhd.GalleryTest.GALLERIES;
import static com.calbetra.waterfallhd.GalleryTest.folder;
import static com.calbetra.waterfallhd.GalleryTest.open;
import static com.calbetra.waterfallhd.GalleryTest.resource;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {
    private static final int WALLPAPER = 0;
    private static final int SHARE = 1;

    @Test
    public void shareSendsTheAssetThroughTheProvider() throws Exception {
        for (Class<?> gallery : GALLERIES) {
            Activity activity = open(gallery);
            choose(activity, 2, SHARE);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            String path = folder(gallery) + activity.getResources().getStringArray(
                    resource(activity, "array", gallery.getSimpleName() + "_photo_files"))[2];
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.calbetra.waterfallhd.provider.FileAssetProvider/" + path, stream.toString());
            assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
            assertArrayEquals(read(activity.getAssets().open(path)),
                    read(activity.getContentResolver().openInputStream(stream)));
        }
    }

    /** Long-presses the cell at position and picks an item of its context menu. */
    static void choose(Activity activity, int position, int item) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowAlertDialog menu = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        menu.clickOnItem(item);
    }

    static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
