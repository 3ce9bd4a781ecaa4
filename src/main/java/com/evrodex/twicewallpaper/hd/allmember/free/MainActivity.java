/*
 * Runs the home screen of a wallpaper app. On create it checks the package name, and only when it
 * matches does it wire the member buttons, the side drawer and an interstitial ad. Each member
 * button opens OnlineWallpapersActivity with a member constant in the NAME_MEMBER extra, and the
 * offline button opens OfflineWallpapersActivity; any tap may then show the interstitial. Ad
 * loading is gated by an ad-click count kept in shared preferences and reset once per calendar
 * day, while a tap counter held in the activity decides which taps show an ad. Back presses go to
 * a rating dialog until a good rating is stored.
 */
package com.evrodex.twicewallpaper.hd.allmember.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evrodex.twicewallpaper.hd.allmember.free.activities.MoreAppsActivity;
import com.evrodex.twicewallpaper.hd.allmember.free.activities.OfflineWallpapersActivity;
import com.evrodex.twicewallpaper.hd.allmember.free.activities.OnlineWallpapersActivity;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.Constant;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.UltilMethod;
import com.evrodex.twicewallpaper.hd.allmember.free.views.AdsMain;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened under Constant.PRE_BTSWALLPAPER in findViews; setupAds, onBackPressed and rateApp all
     * read it, so findViews must run before any of them.
     */
    private SharedPreferences sharedPreferences;
    private UltilMethod ultilMethod;
    private ImageView imgDrawer;
    private DrawerLayout drawerLayout;
    private LinearLayout lnlMoreApps, lnlShareApp, lnlRateApp, lnlFeedBack;
    /**
     * Counts category taps. It goes up on every tap, so whether an ad shows depends only on how
     * many taps have been made.
     */
    private float numberClickCategories;
    /**
     * Created in setupAds; onClick checks it for null and isLoaded before showing it.
     */
    private InterstitialAd mInterstitialAd;
    private RelativeLayout rltAds;
    private AdsMain inAdsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When the package name is not the expected one, only a toast is shown: no listeners or
        // ads are set up, so the buttons do nothing.
        if (!getPackageName().equals("com.evrodex.twicewallpaper.hd.allmember.free")) {
            fuckYou();
        } else {
            // find view
            findViews();
            // set up ads
            setupAds();
        }
    }

    // ************************************ FIND VIEWS
    private void findViews() {
        sharedPreferences = getSharedPreferences(Constant.PRE_BTSWALLPAPER, MODE_PRIVATE);
        ultilMethod = new UltilMethod(this);
        // View
        imgDrawer = findViewById(R.id.imgDrawer);
        // These twelve views share this activity as their listener, and onClick tells them apart
        // by view id.
        findViewById(R.id.btsOffline).setOnClickListener(this);
        findViewById(R.id.btsAll).setOnClickListener(this);
        findViewById(R.id.btsSana).setOnClickListener(this);
        findViewById(R.id.btsChaeyoung).setOnClickListener(this);
        findViewById(R.id.btsDahyun).setOnClickListener(this);
        findViewById(R.id.btsJeongyeon).setOnClickListener(this);
        findViewById(R.id.btsJihyo).setOnClickListener(this);
        findViewById(R.id.btsMina).setOnClickListener(this);
        findViewById(R.id.btsMomo).setOnClickListener(this);
        findViewById(R.id.btsNayeon).setOnClickListener(this);
        findViewById(R.id.btsTzuyu).setOnClickListener(this);
        findViewById(R.id.lnlTablet).setOnClickListener(this);
        rltAds = findViewById(R.id.rltAds);
        drawerLayout = findViewById(R.id.drawerLayout);
        lnlMoreApps = findViewById(R.id.lnlMoreApps);
        lnlShareApp = findViewById(R.id.lnlShareApp);
        lnlRateApp = findViewById(R.id.lnlRateApp);
        lnlFeedBack = findViewById(R.id.lnlFeedBack);
        inAdsView = findViewById(R.id.inAdsView);

        // set event here
        imgDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        lnlMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MoreAppsActivity.class));
            }
        });

        lnlShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ultilMethod.shareApp(MainActivity.this);
            }
        });

        lnlRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        lnlFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes empty feedback text; the rating dialog's form passes the user's text
                // through this same method.
                ultilMethod.sendFeedback(MainActivity.this, "");
            }
        });
    }

    // *********************************** SET UP ADS
    private void setupAds() {
        // The day is kept as a ddMMyyyy string, so any change of calendar day makes the comparison
        // below fail, which resets the daily ad-click count and stores the new day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
        String dateNow = dateFormat.format(new Date());

        if (!sharedPreferences.getString(Constant.DATE_SAVE, "").equalsIgnoreCase(dateNow)) {
            ultilMethod.resetNumberClick(sharedPreferences);
            ultilMethod.saveString(sharedPreferences, dateNow);
        }

        // The ad unit is set even when no ad will load; with nothing loaded, isLoaded stays false
        // and onClick never shows it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.id_full));
        // With six or more recorded ad clicks, no interstitial is loaded at all for the rest of
        // the day, and the listener is not attached.
        if (sharedPreferences.getInt(Constant.NUMBER_CLICK_ADS, 0) < 6) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    // Records the click in shared preferences, which feeds the < 6 checks here and
                    // in OfflineWallpapersActivity.
                    ultilMethod.saveNumberClickedAds(sharedPreferences);
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    // The click count is read again here, so a click made during this session can
                    // stop the reload. Reloading also stops once five taps have been counted, so
                    // after the fifth tap no new ad is fetched when the current one closes.
                    if (sharedPreferences.getInt(Constant.NUMBER_CLICK_ADS, 0) < 6 && numberClickCategories < 5) {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    super.onAdClosed();
                }
            });
        }
    }

    private void fuckYou(){
        Toast.makeText(this, "Fuck You", Toast.LENGTH_LONG).show();
    }

    // ********************************************** ANDROID SYSTEM

    @Override
    public void onClick(View v) {
        // Built up front and used by every case except btsOffline, which starts its own intent.
        Intent intent = new Intent(MainActivity.this, OnlineWallpapersActivity.class);
        switch (v.getId()) {
            case R.id.btsAll:
                intent.putExtra(Constant.NAME_MEMBER, Constant.ALL);
                startActivity(intent);
                break;
            case R.id.btsJihyo:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Jihyo);
                startActivity(intent);
                break;
            case R.id.btsMina:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Mina);
                startActivity(intent);
                break;
            case R.id.btsJeongyeon:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Jeongyeon);
                startActivity(intent);
                break;
            case R.id.btsDahyun:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Dahyun);
                startActivity(intent);
                break;
            case R.id.btsSana:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Sana);
                startActivity(intent);
                break;
            case R.id.btsMomo:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Momo);
                startActivity(intent);
                break;
            case R.id.btsNayeon:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Nayeon);
                startActivity(intent);
                break;

            case R.id.btsChaeyoung:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Chaeyoung);
                startActivity(intent);
                break;
            case R.id.btsTzuyu:
                intent.putExtra(Constant.NAME_MEMBER, Constant.Tzuyu);
                startActivity(intent);
                break;
            case R.id.btsOffline:
                startActivity(new Intent(this, OfflineWallpapersActivity.class));
                break;
            case R.id.lnlTablet:
                intent.putExtra(Constant.NAME_MEMBER, Constant.TABLET);
                startActivity(intent);
                break;
        }

        // The counter is read before it is increased, so taps 1, 3 and 5 (counter 0, 2 and 4) can
        // show an ad if one is loaded, while taps 2 and 4 never do.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && numberClickCategories % 2 == 0) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        // Incremented on every tap, including taps where no ad was ready, so a skipped ad is not
        // retried on the next tap.
        numberClickCategories++;
    }

    @Override
    public void onBackPressed() {
        // Until RATE_APP is stored, each back press opens the rating dialog instead of leaving.
        // The flag is set only from a rating of 3 or more in rateApp.
        if (!sharedPreferences.getBoolean(Constant.RATE_APP, false)) {
            rateApp();
        } else {
            super.onBackPressed();
        }
    }

    // *********************************************** DIALOG
    private void rateApp() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_144);
        // The threshold is 3, and the text submitted in the dialog's feedback form is sent on
        // through sendFeedback.
        new RatingDialog.Builder(this)
                .icon(drawable)
                .threshold(3f)
                .title("How was your experience with us?")
                .titleTextColor(R.color.black)
                .positiveButtonText("Not Now")
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.colorPrimaryDark)
                .negativeButtonTextColor(R.color.colorPrimaryDark)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.colorPrimary)
                .playstoreUrl("https://play.google.com/store/apps/details?id=com.evrodex.twicewallpaper.hd.allmember.free")
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {
                        // Both checks must pass, the rating of at least 3 and the library's
                        // thresholdCleared flag, before the flag that stops the back-press prompt
                        // is saved.
                        if (rating >= 3 && thresholdCleared) {
                            ultilMethod.saveBoolean(true, sharedPreferences, Constant.RATE_APP);
                        }
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {

                    @Override
                    public void onFormSubmitted(String feedback) {
                        ultilMethod.sendFeedback(MainActivity.this, feedback);
                    }
                }).build().show();
    }
}
