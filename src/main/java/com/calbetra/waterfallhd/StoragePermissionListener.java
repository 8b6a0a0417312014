/*
 * Handles the buttons of the storage-permission rationale dialog. The positive button repeats the
 * request with the activity's pendingRequestCode, so the result reaches its
 * onRequestPermissionsResult; other buttons do nothing.
 */
package com.calbetra.waterfallhd;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class StoragePermissionListener implements DialogInterface.OnClickListener {
    final Gallery175344 activity;

    StoragePermissionListener(Gallery175344 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        activity.pendingRequestCode);
        }
    }
}
