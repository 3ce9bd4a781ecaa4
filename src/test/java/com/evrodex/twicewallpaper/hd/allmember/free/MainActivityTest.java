/*
 * Drives MainActivity under Robolectric and checks what each drawer entry leads to: the drawer
 * opening, the more-apps screen ending on its empty text, the share and feedback chooser intents,
 * the rating dialog's hold on the back key, and the daily reset of the ad-click counter. Every
 * test builds a fresh activity through start(). It then reads the result from the queue of started
 * intents, the latest dialog or toast, or the preferences file the app writes. Glide is torn down
 * after each test so its singleton does not keep this test's application.
 */
package com.evrodex.twicewallpaper.hd.allmember.free;

import static com.evrodex.twicewallpaper.hd.allmember.free.TestHelper.nextStarted;
import static com.evrodex.twicewallpaper.hd.allmember.free.TestHelper.settle;
import static com.evrodex.twicewallpaper.hd.allmember.free.TestHelper.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.evrodex.twicewallpaper.hd.allmember.free.activities.MoreAppsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The share text is checked only by its ending, so any words the app puts before this link do
     * not matter.
     */
    private static final String STORE_LINK =
            "https://play.google.com/store/apps/details?id=com.evrodex.twicewallpaper.hd.allmember.free";

    /**
     * The same file name and mode the app uses, so tests can seed values before start() and read
     * back what the activity stored.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("pre_TwiceWallpapers", Context.MODE_PRIVATE);

    /**
     * Runs after every test, failed ones included, so the next test starts with a fresh Glide.
     */
    @After
    public void tearDownGlide() {
        TestHelper.tearDownGlide();
    }

    /**
     * setup() runs create, start and resume and lays the views out, so they are measured and
     * clickable when the test gets the activity.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeScreenOpensItsDrawer() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The drawer opens by animation, and Robolectric draws no frames, so settle draws the
        // window in steps until the animation ends and isDrawerOpen can be true.
        activity.findViewById(R.id.imgDrawer).performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void moreAppsEndsOnNoAppsAndGoesBack() {
        start().findViewById(R.id.lnlMoreApps).performClick();
        // startNext checks that the queued intent names MoreAppsActivity, then builds that
        // activity with it.
        MoreAppsActivity moreApps = startNext(MoreAppsActivity.class);
        View loading = moreApps.findViewById(R.id.imgLoading);
        View noApps = moreApps.findViewById(R.id.tvNoApps);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, noApps.getVisibility());
        // Moves the main looper clock five seconds ahead; by then the screen is expected to have
        // swapped its loading image for the no-apps text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, noApps.getVisibility());
        moreApps.findViewById(R.id.imgBack).performClick();
        assertTrue(moreApps.isFinishing());
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        start().findViewById(R.id.lnlShareApp).performClick();
        // The click queues a chooser, and the share intent itself rides in the chooser's
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));
    }

    @Test
    public void goodRatingLetsBackLeave() {
        MainActivity activity = start();
        activity.findViewById(R.id.lnlRateApp).performClick();
        // getLatestDialog returns the last dialog shown, here the one the rate entry opened.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Three stars must store rate_app as true at once, with no button press, and that flag is
        // what lets back leave below.
        dialog.getRatingBarView().setRating(3);
        assertTrue(preferences.getBoolean("rate_app", false));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowRatingKeepsBackOnTheDialogAndItsFormSendsFeedback() {
        MainActivity activity = start();
        // With rate_app unset, back shows the rating dialog instead of finishing.
        activity.onBackPressed();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        // Two stars leave rate_app false and bring up the dialog's feedback form, which the next
        // lines fill in.
        dialog.getRatingBarView().setRating(2);
        assertFalse(preferences.getBoolean("rate_app", false));
        // These ids come from the rating dialog library's own R class, not the app's.
        EditText form = dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback);
        form.setText("More members please");
        dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();
        // Submitting queues a chooser whose wrapped mail intent must carry the typed text as its
        // body.
        Intent mail = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("More members please", mail.getStringExtra(Intent.EXTRA_TEXT));

        // rate_app is still false, so a second back again shows a dialog rather than finishing,
        // and assertNotSame proves it is a new dialog, not the one from before.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackOpensAnEmailChooserOrSaysThereIsNoEmailApp() {
        MainActivity activity = start();
        activity.findViewById(R.id.lnlFeedBack).performClick();
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@wallpapers.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Twice Wallpapers Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With checkActivities(true), startActivity fails for intents that no installed activity
        // resolves, so this second click takes the app's no-email-client path and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.lnlFeedBack).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewDayResetsTheAdClickCountAndTheSameDayKeepsIt() {
        // Today in the ddMMyyyy form the app stores under date_save. Seeding 01012000 with a count
        // of 5 makes start() see a new day: the count goes to 0 and today's date is stored.
        String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
        preferences.edit().putString("date_save", "01012000").putInt("number_click_ads", 5).commit();
        start();
        assertEquals(0, preferences.getInt("number_click_ads", -1));
        assertEquals(today, preferences.getString("date_save", ""));

        // The stored date now equals today, so a second start() keeps the count of 4.
        preferences.edit().putInt("number_click_ads", 4).commit();
        start();
        assertEquals(4, preferences.getInt("number_click_ads", -1));
    }
}
