/*
 * Fetches a list of wallpaper links from a remote service and shows them in a grid, with a banner
 * and an interstitial ad around it. onCreate calls findID, which turns the intent's member name
 * into a query string and a decryption key. If the device is online, it then starts getDataOnline.
 * That task downloads JSON, decrypts its token field with decrypt and the md5-derived key, and
 * fills arrWallpaper. onPostExecute hands arrWallpaper to the grid adapter, and onItemClick reads
 * it later. Ads load only while the stored ad-click count is below 6.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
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
import com.evrodex.twicewallpaper.hd.allmember.free.adapters.BTSWallpaperOnlineAdaper;
import com.evrodex.twicewallpaper.hd.allmember.free.models.WallpaperModel;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.Constant;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.UltilMethod;
import com.evrodex.twicewallpaper.hd.allmember.free.views.AdsBannerWallpapers;
import com.evrodex.twicewallpaper.hd.allmember.free.views.IOSTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineWallpapersActivity extends Activity implements AdapterView.OnItemClickListener {
    private GridView grvWallpapers;
    private UltilMethod ultilMethod;
    private IOSTextView tvInternet;
    /**
     * Shared by the background task, which fills it, and onItemClick, which indexes it by grid
     * position; it stays null until getDataOnline starts.
     */
    private ArrayList<WallpaperModel> arrWallpaper;
    private BTSWallpaperOnlineAdaper btsWallpaperOnlineAdaper;
    private SharedPreferences sharedPreferences;
    // quảng cáo
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RelativeLayout rltAds;
    private AdsBannerWallpapers adsBannerWallpapers;
    /**
     * Query string appended to the host in doInBackground; if the member name matches no branch in
     * findID, it keeps its empty initial value.
     */
    private String linkWallpaper = "";
    private String nameMember = "";
    /**
     * Counts interstitial reloads done in onAdClosed; reloads stop once it reaches 2.
     */
    private int countAds = 0;
    /**
     * Tap threshold for showing the interstitial; it grows by 2 after each shown ad.
     */
    private int countClickImg = 4;//quay 4 lần mới hiện full
    /**
     * Taps counted since the last shown interstitial, compared with countClickImg in onItemClick.
     */
    private int countOpenImage = 1;
    private String api = "wallpaper-api";
    private String api2 = ".gallery-service.example";
    private String skip = "?skip=";
    private String limit = "&limit=";
    private String folder = "&folder=";
    /**
     * Decryption key, set in findID as the hex MD5 of a string built from the same skip, limit and
     * folder values as linkWallpaper.
     */
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wallpapers);
        findID();
        // kiểm tra xem có kết nối
        if (ultilMethod.isOnline(OnlineWallpapersActivity.this)) {
            tvInternet.setVisibility(View.GONE);
            new getDataOnline().execute();
        } else {
            tvInternet.setVisibility(View.VISIBLE);
            grvWallpapers.setVisibility(View.GONE);
        }
        // Ads are set up in both branches, so the banner and interstitial load even without a
        // grid.
        setupAds();
    }

    private void findID() {
        // The preference store must be set here, because setupAds reads the ad-click count from it
        // right after.
        sharedPreferences = getSharedPreferences(Constant.PRE_BTSWALLPAPER, MODE_PRIVATE);
        ultilMethod = new UltilMethod(OnlineWallpapersActivity.this);
        tvInternet = findViewById(R.id.tvInternet);
        grvWallpapers = findViewById(R.id.grvWallpapers);
        grvWallpapers.setOnItemClickListener(OnlineWallpapersActivity.this);
        rltAds = findViewById(R.id.rltAds);
        adsBannerWallpapers = findViewById(R.id.inAdsView);
        try {
            Intent rcvIntent = getIntent();
            nameMember = rcvIntent.getStringExtra(Constant.NAME_MEMBER);
            //tạo các link kết nối
            if (nameMember != null) {
                if (nameMember.equalsIgnoreCase(Constant.ALL)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_all";
                    key = md5("0!150@twice_all#");
                } else if (nameMember.equalsIgnoreCase(Constant.Sana)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_Sana";
                    key = md5("0!150@twice_Sana#");
                } else if (nameMember.equalsIgnoreCase(Constant.Chaeyoung)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_chaeyoung";
                    key = md5("0!150@twice_chaeyoung#");
                } else if (nameMember.equalsIgnoreCase(Constant.Dahyun)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_dahyun";
                    key = md5("0!150@twice_dahyun#");
                } else if (nameMember.equalsIgnoreCase(Constant.Jeongyeon)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_Jeongyeon";
                    key = md5("0!150@twice_Jeongyeon#");
                } else if (nameMember.equalsIgnoreCase(Constant.Jihyo)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_jihyo";
                    key = md5("0!150@twice_jihyo#");
                } else if (nameMember.equalsIgnoreCase(Constant.Mina)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_mina";
                    key = md5("0!150@twice_mina#");
                } else if (nameMember.equalsIgnoreCase(Constant.Momo)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_Momo";
                    key = md5("0!150@twice_Momo#");
                } else if (nameMember.equalsIgnoreCase(Constant.Nayeon)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_Nayeon";
                    key = md5("0!150@twice_Nayeon#");
                } else if (nameMember.equalsIgnoreCase(Constant.Tzuyu)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_Tzuyu";
                    key = md5("0!150@twice_Tzuyu#");
                } else if (nameMember.equalsIgnoreCase(Constant.TABLET)) {
                    linkWallpaper = skip + "0" + limit + "150" + folder + "twice_tablet";
                    key = md5("0!150@twice_tablet#");
                }
            } else {
                // With no member name in the intent, the all-members folder and key are used.
                linkWallpaper = skip + "0" + limit + "150" + folder + "twice_all";
                key = md5("0!150@twice_all#");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setupAds() {

        // banner
        mAdView = findViewById(R.id.adView);
        // Once six ad clicks are stored, no banner is requested and the whole ad container is
        // hidden instead.
        if (sharedPreferences.getInt(Constant.NUMBER_CLICK_ADS, 0) < 6) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adsBannerWallpapers.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adsBannerWallpapers.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked() {
                    // Every banner click goes through saveNumberClickedAds, whose stored
                    // NUMBER_CLICK_ADS count gates each ad load in this method.
                    ultilMethod.saveNumberClickedAds(sharedPreferences);
                    super.onAdClicked();
                }
            });
        } else {
            rltAds.setVisibility(View.GONE);
        }

        // full
        mInterstitialAd = new InterstitialAd(OnlineWallpapersActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.id_full));
        if (sharedPreferences.getInt(Constant.NUMBER_CLICK_ADS, 0) < 6)
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // After a close, at most two more interstitials are loaded per activity, and only
                // while the click count is under 6.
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
        });
    }

    // xử lý sự kiện khi click vào item trong grid view
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent sendIntent = new Intent(OnlineWallpapersActivity.this, ShowWallpapersOnlineActivity.class);
            // The position indexes arrWallpaper directly, which matches the grid because the
            // adapter is built from the same list.
            sendIntent.putExtra(Constant.LINK_WALLPAPER, arrWallpaper.get(position).getLinkLarge());
            // tạo hiệu ứng animation khi chuyển activity
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(OnlineWallpapersActivity.this, view, "animation_to_bts");
            startActivity(sendIntent, options.toBundle());
            // kiểm tra ảnh quảng cáo
            if (countOpenImage == countClickImg) {

                // If the ad is not loaded, both counters stay unchanged, so each later tap retries
                // the show.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    countOpenImage = 0;
                    countClickImg += 2;
                }
            } else {
                countOpenImage++;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(OnlineWallpapersActivity.this, "Error, Please try again", Toast.LENGTH_LONG).show();
        }
    }

    // lay data
    class getDataOnline extends AsyncTask<Void, Void, ArrayList<WallpaperModel>> {


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the list exists before the
            // background thread adds to it.
            arrWallpaper = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<WallpaperModel> doInBackground(Void... voids) {
            try {
                URL url = new URL("https://" + api + api2 + linkWallpaper);
                // try-with-resources closes the stream. Lines are joined without newlines, which
                // JSON parsing does not need.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    try {
                        JSONObject jsonObjectData = new JSONObject(stringBuilder.toString());
                        // The response must be an object with a string "token"; the decrypted text
                        // must be a JSON array of objects, each with "large" and "thumb".
                        String jsonToken = jsonObjectData.getString("token");
                        String jsonDecrypt = decrypt(jsonToken, key);
                        JSONArray jsonArray = new JSONArray(jsonDecrypt);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String large = jsonObject.getString("large");
                            String thumb = jsonObject.getString("thumb");
                            arrWallpaper.add(new WallpaperModel(large, thumb));
                        }
                        return arrWallpaper;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Reached on a bad URL, an I/O error or a JSON error, including a failed decryption.
            return null;
        }

        // set data cho gridview
        @Override
        protected void onPostExecute(ArrayList<WallpaperModel> wallpaperModels) {
            // Checks the field rather than the result parameter; a null or empty list shows the
            // same message as being offline.
            if (arrWallpaper == null || arrWallpaper.size() == 0) {
                tvInternet.setVisibility(View.VISIBLE);
                grvWallpapers.setVisibility(View.GONE);
            } else {

                grvWallpapers.setVisibility(View.VISIBLE);
                tvInternet.setVisibility(View.GONE);
                btsWallpaperOnlineAdaper = new BTSWallpaperOnlineAdaper(OnlineWallpapersActivity.this, arrWallpaper);
                grvWallpapers.setAdapter(btsWallpaperOnlineAdaper);
            }
            super.onPostExecute(wallpaperModels);
        }
    }

    // giai ma aes/ecb/pkcs5padding
    private String decrypt(String encryptedString, String secret) {
        // A null token yields "", which later fails JSON parsing.
        if (encryptedString == null)
            return "";
        byte[] decryptedBytes = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The token is Base64-decoded without line wrapping, then decrypted as AES in ECB mode
            // with PKCS5 padding.
            decryptedBytes = cipher.doFinal(Base64.decode(encryptedString, Base64.NO_WRAP));
        } catch (Exception e) {
            // on failure the bytes stay null and an empty string is returned below
        }
        // On a failure, decryptedBytes stays null, and new String(null) throws a
        // NullPointerException that is caught here. The resulting "" makes new JSONArray throw, so
        // doInBackground returns null.
        try {
            // Uses the platform default charset to turn the plaintext bytes into text.
            return new String(decryptedBytes);
        } catch (Exception e) {
            return "";
        }
    }

    // ma hoa MD5
    private String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest is 16 bytes. Each byte is masked to 0..255 and written as two lowercase
            // hex digits, so the result is 32 characters, and its 32 ASCII bytes form an AES-256
            // key in decrypt. For example, byte -1 gives "ff" and byte 10 gives "a", padded to
            // "0a".
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte md1 : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & md1));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string if MD5 is unavailable.
            return "";
        }
    }
}
