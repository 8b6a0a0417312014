/*
 * Holds build-time feature switches as constant methods; only the wallpaper switch is defined, and
 * it is off.
 */
package com.calbetra.waterfallhd;

/**
 * Features switched on or off for this build.
 */
public final class BuildFeatures {
    private BuildFeatures() {
    }

    /**
     * This build lets the user set wallpapers.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
