package com.evrodex.twicewallpaper.hd.allmember.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Joins the screens as Android does: takes the intent an action started and starts its activity. */
public final class TestHelper {

    private TestHelper() {
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the last action started, after checking that it is of that class. */
    public static <T extends Activity> T startNext(Class<T> activityClass) {
        Intent intent = nextStarted();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Runs the main looper until condition holds, while background threads (network, Glide) work. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, and Robolectric gives each test its
     * own external storage folder: a test that shares clears the cache first.
     */
    public static void forgetProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Glide is a singleton that would keep the first test's application: each test ends by clearing
     * the loads of its screens, which Robolectric leaves running, then shuts Glide down.
     */
    public static void tearDownGlide() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        for (RequestManager manager : new ArrayList<>(ReflectionHelpers.<List<RequestManager>>getField(glide, "managers"))) {
            manager.onDestroy();
        }
        Glide.tearDown();
    }

    /** Runs view animations: Robolectric draws no frames, so each step draws the window once. */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }
}
