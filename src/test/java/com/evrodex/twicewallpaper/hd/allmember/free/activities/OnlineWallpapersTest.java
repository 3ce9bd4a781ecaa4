/*
 * Exercises the member galleries fetched over HTTPS, their viewer's save, set and share actions,
 * and the house-ad lists, against the gallery service the test run reaches through its trust
 * store. Grids and viewers are built straight from intents. TestHelper.until pumps the main looper
 * while network and Glide threads finish. The last test routes HTTPS through a local proxy that
 * cuts every answer short. It records uncaught exceptions to show that a broken ad download leaves
 * the ad views empty and ends no worker thread with an exception.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** Jobs 2, 4 to 7 online and the house ads, against the gallery service stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class OnlineWallpapersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDownGlide() {
        TestHelper.tearDownGlide();
    }

    /**
     * name_member picks the service folder the grid loads; the test below shows mina giving the
     * twice_mina folder.
     */
    private OnlineWallpapersActivity openMember(String member) {
        Intent intent = new Intent(app, OnlineWallpapersActivity.class).putExtra("name_member", member);
        return Robolectric.buildActivity(OnlineWallpapersActivity.class, intent).setup().get();
    }

    /**
     * Builds the viewer with a full image URL in the twice_all folder, so a file name the service
     * lacks makes the load fail.
     */
    private ShowWallpapersOnlineActivity openViewer(String image) {
        Intent intent = new Intent(app, ShowWallpapersOnlineActivity.class).putExtra("link_wallpaper",
                "https://wallpaper-api.gallery-service.example/gallery/twice_all/" + image);
        return Robolectric.buildActivity(ShowWallpapersOnlineActivity.class, intent).setup().get();
    }

    /**
     * 2.png loads, and the loading image is gone once the load ends, so save, set and share below
     * act on an image already shown.
     */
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
        // The adapter is only set once the answer arrives, so the test waits for it before
        // counting.
        TestHelper.until(() -> gridView.getAdapter() != null);
        // The folder holds one image, and its large link is the service base plus the folder and
        // file name.
        assertEquals(1, gridView.getAdapter().getCount());
        String link = ((WallpaperModel) gridView.getAdapter().getItem(0)).getLinkLarge();
        assertEquals("https://wallpaper-api.gallery-service.example/gallery/twice_mina/1.png", link);
        assertEquals(View.GONE, grid.findViewById(R.id.tvInternet).getVisibility());

        // Fires the item listener for position 0, with a fresh row view from the adapter as the
        // tapped view.
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
        ShowWallpapersOnlineActivity viewer = TestHelper.startNext(ShowWallpapersOnlineActivity.class);
        assertEquals(link, viewer.getIntent().getStringExtra("link_wallpaper"));
        ImageView image = viewer.findViewById(R.id.imgAnimeWallpaper);
        // Once the drawable is set, both the loading image and the error text must be hidden.
        TestHelper.until(() -> image.getDrawable() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.imgLoading).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.tvInternet).getVisibility());
    }

    @Test
    public void noNetworkOrAFailedAnswerShowsTheNoInternetText() {
        // The current network is kept so it can be restored for the second half.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnlineWallpapersActivity offline = openMember("all");
        // Checked right after setup, with no waiting, so the offline case is settled while the
        // activity is created.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tvInternet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.grvWallpapers).getVisibility());

        // a name the service has no folder for: its answer is not the token, and nothing is shown
        shadowOf(connectivity).setActiveNetworkInfo(network);
        OnlineWallpapersActivity failed = openMember("nobody");
        View grid = failed.findViewById(R.id.grvWallpapers);
        // The grid is only hidden after the failed answer comes back, so until waits for that.
        TestHelper.until(() -> grid.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvInternet).getVisibility());
    }

    @Test
    public void viewerShowsTheErrorWhenTheImageFailsToLoad() {
        ShowWallpapersOnlineActivity viewer = openViewer("missing.png");
        // A failed image load shows the error text and hides the loading image.
        TestHelper.until(() -> viewer.findViewById(R.id.tvInternet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.imgLoading).getVisibility());
    }

    @Test
    public void viewerSavesTheLoadedImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLoadedViewer().findViewById(R.id.imgDownload).performClick();
        // The save is given one second of main-looper time, and the folder starts empty for each
        // test, so exactly one file is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Twice Wallpapers");
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void viewerSetsTheLoadedImageAsWallpaper() {
        openLoadedViewer().findViewById(R.id.imgSetWallpaper).performClick();
        // A non-null bitmap for the home screen means the click handed the loaded image to
        // WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void viewerSharesTheLoadedImageThroughTheProvider() {
        // Clears FileProvider's cached roots, which could point at an earlier test's storage
        // folder.
        TestHelper.forgetProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLoadedViewer().findViewById(R.id.imgShare).performClick();
        // One second of looper time for the image to be written before the chooser is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent share = TestHelper.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evrodex.twicewallpaper.hd.allmember.free.provider", stream.getAuthority());
    }

    @Test
    public void houseAdsShowACardPerEntryAndATapOpensItsStorePage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsMain ads = home.findViewById(R.id.inAdsView);
        // AdsMain adds its single list child once the entries load, and rows only appear after
        // layout, so a second wait covers them.
        TestHelper.until(() -> ads.getChildCount() == 1);
        RecyclerView list = (RecyclerView) ads.getChildAt(0);
        TestHelper.until(() -> list.getChildCount() > 0);
        // The ad list served here has two entries.
        assertEquals(2, list.getAdapter().getItemCount());
        // Taps the view with id 1 inside the first card.
        list.getChildAt(0).findViewById(1).performClick();
        Intent store = TestHelper.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The tap must open the store page for the first entry's package.
        assertEquals(Uri.parse("market://details?id=com.example.house.ad.one"), store.getData());
    }

    /** An exception that ends a worker thread ends the app on Android: here a recording handler catches it. */
    @Test
    public void houseAdsCutShortByTheNetworkShowNoCardAndDoNotCrash() throws Exception {
        // Collects every uncaught exception from any thread in a thread-safe list; the previous
        // handler is kept and put back in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Holds the proxy's answers back until both screens have started their loads and their
        // handlers have been read.
        CountDownLatch cut = new CountDownLatch(1);
        try (ServerSocket proxy = cuttingProxy(cut)) {
            // These standard properties send the app's HTTPS connections through the local proxy;
            // try-with-resources closes it at the end, which ends its accept loop.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            ViewGroup home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.inAdsView);
            ViewGroup grid = Robolectric.buildActivity(OfflineWallpapersActivity.class).setup().get()
                    .findViewById(R.id.inAdsView);
            // Each ad view's private handler; the loop below waits until both hold a message with
            // what 1.
            Handler homeDone = ReflectionHelpers.getField(home, "handler");
            Handler gridDone = ReflectionHelpers.getField(grid, "handler");
            cut.countDown();
            // Polls up to 200 times 50 ms, about ten seconds, stopping early on a crash or once
            // both handlers hold that message. The main looper is not pumped here, so the messages
            // stay queued where hasMessages can see them.
            for (int i = 0; i < 200 && crashes.isEmpty() && !(homeDone.hasMessages(1) && gridDone.hasMessages(1)); i++) {
                Thread.sleep(50);
            }
            // Compared with an empty list, so a failure prints the recorded exceptions.
            assertEquals(List.of(), crashes);
            assertTrue(homeDone.hasMessages(1) && gridDone.hasMessages(1));
            // Running the queued messages must leave both ad views without any card, since the cut
            // list yields none.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, home.getChildCount() + grid.getChildCount());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * An HTTPS proxy, as https.proxyHost uses it, that answers every request itself, with the stub
     * server's certificate: once cut is counted down, it sends the first lines of an ad list and
     * breaks the connection off.
     */
    private static ServerSocket cuttingProxy(CountDownLatch cut) throws Exception {
        // The server key pair is read from server.p12 beside the configured trust store, so the
        // app accepts the proxy's TLS as the service's.
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        File keyDir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        try (InputStream in = new FileInputStream(new File(keyDir, "server.p12"))) {
            keys.load(in, password);
        }
        // A server-side TLS context with that key and the default trust.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // An opening bracket and one full entry, with no closing bracket, so the JSON never ends.
        String lines = "[\n{\"thumb\": \"https://dl.dropboxusercontent.com/gallery/twice_all/1.png\", \"pkg\": \"a\"},\n";
        // A chunked response with one chunk: its length in hex, then the data, so 100 characters
        // would be sent as 64. No zero-length chunk follows, so the reader hits end of stream
        // mid-body when the socket closes.
        byte[] answer = ("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                + Integer.toHexString(lines.length()) + "\r\n" + lines + "\r\n").getBytes(StandardCharsets.US_ASCII);
        // Port 0 picks a free port, bound to loopback only, with a backlog of 50.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves one client at a time until the socket is closed.
            while (!proxy.isClosed()) {
                try (Socket client = proxy.accept()) {
                    // Reads the CONNECT request's head, then answers as a tunnel would, so the
                    // client starts TLS over the same socket.
                    skipHead(client.getInputStream());
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // Wraps the accepted socket in TLS as the server side; autoClose true means
                    // closing tls also closes client.
                    SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
                    tls.setUseClientMode(false);
                    // Reads the real request's head inside TLS, then waits for the latch before
                    // answering.
                    skipHead(tls.getInputStream());
                    cut.await();
                    // Writes the partial answer and closes the connection mid-body.
                    tls.getOutputStream().write(answer);
                    tls.close();
                } catch (IOException | InterruptedException e) {
                    // the proxy is closed, or a client gave up: the next one is served, if any
                }
            }
        }).start();
        return proxy;
    }

    /**
     * Reads byte by byte until the last four bytes are CR LF CR LF, the blank line that ends an
     * HTTP head. Shifting keeps only the newest four bytes in the int: after a closing CR the
     * value ends in 0d0a0d, and the final LF makes it 0x0d0a0d0a. An end of stream before that
     * throws EOFException, which the accept loop's catch absorbs.
     */
    private static void skipHead(InputStream in) throws IOException {
        for (int last = 0; last != 0x0d0a0d0a; ) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            last = last << 8 | b;
        }
    }
}
