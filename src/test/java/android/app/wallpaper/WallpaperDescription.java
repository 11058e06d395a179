package android.app.wallpaper;

/**
 * Robolectric 4.18.1's shadow of WallpaperManager names this class of Android 16, which SDK 35's android-all
 * lacks, so WallpaperManager can't load there without it. Test class path only.
 */
public final class WallpaperDescription {
}
