package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which the SDK 35
 * android-all jar lacks, so WallpaperManager could not load. An empty class lets it load.
 */
public final class WallpaperDescription {
}
