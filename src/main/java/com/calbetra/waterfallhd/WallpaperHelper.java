/*
 * Switches and a fallback for setting the wallpaper when no app answers the chooser; both switches
 * are off in this build.
 */
package com.calbetra.waterfallhd;

import android.app.Activity;
import android.content.Intent;

/**
 * Device-specific ways of setting the wallpaper. None is needed by this build, so the galleries
 * use the "set as" chooser and WallpaperManager.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * @return True if the chooser is used even on platforms older than API level 9.
     */
    public static boolean isLegacyChooserSupported() {
        return false;
    }

    /**
     * @return True if openFallback replaces WallpaperManager when no app takes the chooser.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void openFallback(Activity activity) {
        // ACTION_SET_WALLPAPER opens the system picker; startActivity throws
        // ActivityNotFoundException if no activity handles it.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
