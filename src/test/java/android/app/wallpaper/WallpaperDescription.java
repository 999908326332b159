package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which the Android 15
 * runtime lacks; without it WallpaperManager can't load in tests. The shadow only refers to it.
 */
public final class WallpaperDescription {
}
