package android.app.wallpaper;

/**
 * Stand-in for an Android 16 (SDK 36) class that Robolectric 4.18.1's ShadowWallpaperManager names
 * in its method signatures. SDK 35 has no such class, and without it WallpaperManager can't load
 * in tests at all. Nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
}
