/*
 * Shows bundled wallpapers in a grid and opens the tapped one in ShowWallpapersOfflineActivity,
 * with banner and interstitial ads around it. onCreate must call findID before setupAds, since the
 * ad setup reads the preferences, UltilMethod and the views found there. The wallpaper list is
 * then loaded from the assets folder and handed to the adapter. Both kinds of ad load only while
 * the shared daily ad-click count is under 6, and two counters decide which grid taps show the
 * interstitial.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evrodex.twicewallpaper.hd.allmember.free.R;
import com.evrodex.twicewallpaper.hd.allmember.free.adapters.BTSWallpaperOfflineAdaper;
import com.evrodex.twicewallpaper.hd.allmember.free.models.WallpaperModel;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.Constant;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.UltilMethod;
import com.evrodex.twicewallpaper.hd.allmember.free.views.AdsBannerWallpapers;

import java.util.ArrayList;

public class OfflineWallpapersActivity extends Activity implements AdapterView.OnItemClickListener {

    //View
    private GridView grvWallpapers;
    private AdView mAdView;

    private ArrayList<WallpaperModel> arrWallpapers;
    private BTSWallpaperOfflineAdaper btsWallpaperAdaper;
    private AdsBannerWallpapers adsBannerWallpapers;
    private InterstitialAd mInterstitialAd;
    // SHARE_PRE
    private SharedPreferences sharedPreferences;
    private UltilMethod ultilMethod;
    private RelativeLayout rltAds;


    // COUNT
    private int countAds = 0;
    /**
     * countOpenImage counts taps since the last ad and countClickImg is the gap needed. Because
     * countOpenImage starts one below the gap, the first ad can come on the second tap.
     */
    private int countClickImg = 4;
    private int countOpenImage = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wallpapers);
        findID();
        setupAds();
        // LOAD DATA
        arrWallpapers = ultilMethod.getAllNameImageByType(this, Constant.FOLDER_ASSETS);
        btsWallpaperAdaper = new BTSWallpaperOfflineAdaper(this, arrWallpapers);
        grvWallpapers.setAdapter(btsWallpaperAdaper);
    }

    private void findID() {
        sharedPreferences = getSharedPreferences(Constant.PRE_BTSWALLPAPER, MODE_PRIVATE);
        ultilMethod = new UltilMethod(this);
        // DATA
        arrWallpapers = new ArrayList<>();
        // VIEW
        grvWallpapers = findViewById(R.id.grvWallpapers);
        grvWallpapers.setOnItemClickListener(this);
        rltAds = findViewById(R.id.rltAds);

        // find in ads
        adsBannerWallpapers = findViewById(R.id.inAdsView);
    }

    private void setupAds() {
        mAdView = findViewById(R.id.adView);
        // With six or more stored ad clicks, no banner request is made and the whole ad container
        // is hidden.
        if (sharedPreferences.getInt(Constant.NUMBER_CLICK_ADS, 0) < 6) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A loaded AdMob banner takes the place of the in-app banner view; on failure,
                    // the in-app view is shown instead.
                    adsBannerWallpapers.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adsBannerWallpapers.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked() {
                    ultilMethod.saveNumberClickedAds(sharedPreferences);
                    super.onAdClicked();
                }
            });
        } else {
            rltAds.setVisibility(View.GONE);
        }
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.id_full));
        if (sharedPreferences.getInt(Constant.NUMBER_CLICK_ADS, 0) < 6) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // The listener is attached even when no ad was requested; onAdClosed then never fires,
        // because nothing can be shown.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                if (countAds < 2 && sharedPreferences.getInt(Constant.NUMBER_CLICK_ADS, 0) < 6) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    countAds++;
                }
            }

            @Override
            public void onAdClicked() {
                ultilMethod.saveNumberClickedAds(sharedPreferences);
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(OfflineWallpapersActivity.this, ShowWallpapersOfflineActivity.class);
            // get runs before startActivity, so a bad position throws into the catch below without
            // opening anything or changing the counters.
            intent.putExtra(Constant.LINK_WALLPAPER, arrWallpapers.get(position).getLinkLarge());
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this, view, "animation_to_bts").toBundle());
            // Trace: tap 1 raises countOpenImage from 3 to 4. Tap 2 finds 4 == 4, shows a loaded
            // ad, resets the count to 0 and raises the gap to 5, so the next ad needs six more
            // taps. If no ad is loaded, countOpenImage stays equal and the next tap tries again.
            if (countOpenImage == countClickImg) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    countOpenImage = 0;
                    countClickImg++;
                }
            } else {
                countOpenImage++;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error, Please try again", Toast.LENGTH_LONG).show();
        }
    }
}
