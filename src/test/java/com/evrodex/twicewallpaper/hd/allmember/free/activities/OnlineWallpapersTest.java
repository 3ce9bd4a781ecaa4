package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodex.twicewallpaper.hd.allmember.free.MainActivity;
import com.evrodex.twicewallpaper.hd.allmember.free.TestHelper;
import com.evrodex.twicewallpaper.hd.allmember.free.R;
import com.evrodex.twicewallpaper.hd.allmember.free.models.WallpaperModel;
import com.evrodex.twicewallpaper.hd.allmember.free.views.AdsMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** Jobs 2, 4 to 7 online and the house ads, against the gallery service stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class OnlineWallpapersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDownGlide() {
        TestHelper.tearDownGlide();
    }

    private OnlineWallpapersActivity openMember(String member) {
        Intent intent = new Intent(app, OnlineWallpapersActivity.class).putExtra("name_member", member);
        return Robolectric.buildActivity(OnlineWallpapersActivity.class, intent).setup().get();
    }

    private ShowWallpapersOnlineActivity openViewer(String image) {
        Intent intent = new Intent(app, ShowWallpapersOnlineActivity.class).putExtra("link_wallpaper",
                "https://wallpaper-api.gallery-service.example/gallery/twice_all/" + image);
        return Robolectric.buildActivity(ShowWallpapersOnlineActivity.class, intent).setup().get();
    }

    private ShowWallpapersOnlineActivity openLoadedViewer() {
        ShowWallpapersOnlineActivity viewer = openViewer("2.png");
        TestHelper.until(() -> viewer.findViewById(R.id.imgLoading).getVisibility() == View.GONE);
        return viewer;
    }

    @Test
    public void memberButtonFillsTheGridFromItsFolderAndATapShowsTheImage() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btsMina).performClick();
        OnlineWallpapersActivity grid = TestHelper.startNext(OnlineWallpapersActivity.class);
        GridView gridView = grid.findViewById(R.id.grvWallpapers);
        TestHelper.until(() -> gridView.getAdapter() != null);
        assertEquals(1, gridView.getAdapter().getCount());
        String link = ((WallpaperModel) gridView.getAdapter().getItem(0)).getLinkLarge();
        assertEquals("https://wallpaper-api.gallery-service.example/gallery/twice_mina/1.png", link);
        assertEquals(View.GONE, grid.findViewById(R.id.tvInternet).getVisibility());

        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
        ShowWallpapersOnlineActivity viewer = TestHelper.startNext(ShowWallpapersOnlineActivity.class);
        assertEquals(link, viewer.getIntent().getStringExtra("link_wallpaper"));
        ImageView image = viewer.findViewById(R.id.imgAnimeWallpaper);
        TestHelper.until(() -> image.getDrawable() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.imgLoading).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.tvInternet).getVisibility());
    }

    @Test
    public void noNetworkOrAFailedAnswerShowsTheNoInternetText() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnlineWallpapersActivity offline = openMember("all");
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tvInternet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.grvWallpapers).getVisibility());

        // a name the service has no folder for: its answer is not the token, and nothing is shown
        shadowOf(connectivity).setActiveNetworkInfo(network);
        OnlineWallpapersActivity failed = openMember("nobody");
        View grid = failed.findViewById(R.id.grvWallpapers);
        TestHelper.until(() -> grid.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvInternet).getVisibility());
    }

    @Test
    public void viewerShowsTheErrorWhenTheImageFailsToLoad() {
        ShowWallpapersOnlineActivity viewer = openViewer("missing.png");
        TestHelper.until(() -> viewer.findViewById(R.id.tvInternet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.imgLoading).getVisibility());
    }

    @Test
    public void viewerSavesTheLoadedImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLoadedViewer().findViewById(R.id.imgDownload).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Twice Wallpapers");
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void viewerSetsTheLoadedImageAsWallpaper() {
        openLoadedViewer().findViewById(R.id.imgSetWallpaper).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void viewerSharesTheLoadedImageThroughTheProvider() {
        TestHelper.forgetProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLoadedViewer().findViewById(R.id.imgShare).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent share = TestHelper.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evrodex.twicewallpaper.hd.allmember.free.provider", stream.getAuthority());
    }

    @Test
    public void houseAdsShowACardPerEntryAndATapOpensItsStorePage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsMain ads = home.findViewById(R.id.inAdsView);
        TestHelper.until(() -> ads.getChildCount() == 1);
        RecyclerView list = (RecyclerView) ads.getChildAt(0);
        TestHelper.until(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(1).performClick();
        Intent store = TestHelper.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.house.ad.one"), store.getData());
    }
}
