/*
 * Single point for starting another screen from an activity; it passes the intent straight to
 * Activity.startActivity.
 */
package com.calbetra.waterfallhd;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves between the app's screens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
