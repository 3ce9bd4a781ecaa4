/*
 * Checks the screens for the wallpapers bundled in the assets: the offline grid, its viewer's
 * download, set and share actions, and the grid's ad area. Most tests open the viewer straight
 * from an intent with a bundled asset path, so they skip the grid. The download goes through
 * Dexter's permission activity, which the test builds itself from the intent the click queued.
 * Saved files are then looked for in Robolectric's external storage, which starts empty for each
 * test.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrodex.twicewallpaper.hd.allmember.free.MainActivity;
import com.evrodex.twicewallpaper.hd.allmember.free.R;
import com.evrodex.twicewallpaper.hd.allmember.free.TestHelper;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 3 to 7 for the bundled wallpapers, and the ad-click cap on the grid screens. */
@RunWith(RobolectricTestRunner.class)
public class OfflineWallpapersTest {

    /**
     * An asset path; the grid test expects it to be the first item the offline grid lists.
     */
    private static final String IMAGE = "wallpapers/blue.jpg";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDownGlide() {
        TestHelper.tearDownGlide();
    }

    /**
     * Builds the viewer with the same link_wallpaper extra the grid sends, so tests reach its
     * buttons without going through the grid.
     */
    private ShowWallpapersOfflineActivity openViewer() {
        Intent intent = new Intent(app, ShowWallpapersOfflineActivity.class).putExtra("link_wallpaper", IMAGE);
        return Robolectric.buildActivity(ShowWallpapersOfflineActivity.class, intent).setup().get();
    }

    @Test
    public void offlineButtonListsTheBundledImagesAndATapShowsOne() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btsOffline).performClick();
        OfflineWallpapersActivity grid = TestHelper.startNext(OfflineWallpapersActivity.class);
        GridView gridView = grid.findViewById(R.id.grvWallpapers);
        // The assets hold three images for the grid.
        assertEquals(3, gridView.getAdapter().getCount());

        // Fires the grid's item listener for position 0, with a row view taken fresh from the
        // adapter as the tapped view.
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
        ShowWallpapersOfflineActivity viewer = TestHelper.startNext(ShowWallpapersOfflineActivity.class);
        assertEquals(IMAGE, viewer.getIntent().getStringExtra("link_wallpaper"));
        ImageView image = viewer.findViewById(R.id.imgAnimeWallpaper);
        // The image loads on Glide's threads, so until pumps the main looper until a drawable is
        // set, and fails after ten seconds.
        TestHelper.until(() -> image.getDrawable() != null);
    }

    @Test
    public void downloadAsksThroughDexterAndSavesAJpeg() {
        // The click starts DexterActivity instead of saving at once. Granting the permission
        // before that activity is built lets Dexter report it granted, and the file is expected to
        // exist as soon as setup() returns.
        openViewer().findViewById(R.id.imgDownload).performClick();
        Intent dexter = TestHelper.nextStarted();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Twice Wallpapers").listFiles();
        // The storage folder starts empty for each test, so exactly one file means one save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
    }

    @Test
    public void aDeniedPermissionShowsTheToast() {
        openViewer().findViewById(R.id.imgDownload).performClick();
        // Without a grant, Dexter asks for the permission.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, TestHelper.nextStarted()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // The test answers Dexter's request itself with PERMISSION_DENIED, reusing its request
        // code and permission list so Dexter matches the answer.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The toast text comes from the app's own string resource.
        assertEquals(app.getString(R.string.permission_photo_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setWallpaperHandsTheImageToWallpaperManager() {
        openViewer().findViewById(R.id.imgSetWallpaper).performClick();
        // Robolectric's WallpaperManager keeps the bitmap set for the home screen, and a non-null
        // one means the click set it right away.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareWritesTheImageAndSendsItThroughTheProvider() {
        // FileProvider caches the roots it resolved, and a cache from an earlier test would point
        // at that test's storage folder.
        TestHelper.forgetProviderRoots();
        // Granted before the click, since the share writes the image to external storage first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openViewer().findViewById(R.id.imgShare).performClick();
        Intent chooser = TestHelper.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_STREAM must be a content URI under the
        // app's provider authority.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evrodex.twicewallpaper.hd.allmember.free.provider", stream.getAuthority());
        // The shared file must exist with some content.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "twice_share.jpg").length() > 0);
    }

    @Test
    public void sixAdClicksHideTheAdAreaAndFewerShowTheHouseBanner() {
        // With fresh preferences the click count is under the cap. The house-ad view shows once
        // its list loads, while the banner stays hidden because the AdView here reports every load
        // as no fill.
        OfflineWallpapersActivity grid = Robolectric.buildActivity(OfflineWallpapersActivity.class).setup().get();
        TestHelper.until(() -> grid.findViewById(R.id.inAdsView).isShown());
        assertFalse(grid.findViewById(R.id.adView).isShown());

        // Six stored clicks reach the cap, so a grid built afterwards hides its whole ad area
        // during creation.
        app.getSharedPreferences("pre_TwiceWallpapers", Context.MODE_PRIVATE).edit()
                .putInt("number_click_ads", 6).commit();
        OfflineWallpapersActivity capped = Robolectric.buildActivity(OfflineWallpapersActivity.class).setup().get();
        assertFalse(capped.findViewById(R.id.rltAds).isShown());
    }
}
