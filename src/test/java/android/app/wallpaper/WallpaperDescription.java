// Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in a
// signature, and the SDK 35 android-all lacks it, so WallpaperManager cannot load without it.
// Nothing makes or uses one.
package android.app.wallpaper;

public final class WallpaperDescription {
}
