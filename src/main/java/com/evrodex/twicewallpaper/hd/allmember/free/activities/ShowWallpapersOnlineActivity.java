/*
 * Shows one wallpaper fetched from the URL passed in the launching intent, full screen, and lets
 * the user save it, share it or set it as the device wallpaper. onCreate sets up the window and
 * hands off to findViewId, which wires the three buttons and starts a Glide bitmap load. When the
 * load succeeds, its callback stores the bitmap in bmSource and sets isDone. onClick reads
 * bmSource, or captures the ImageView's drawing cache while bmSource is still null, and passes the
 * bitmap to UltilMethod. Saving and sharing first request external-storage write permission
 * through Dexter, while setting the wallpaper acts at once.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.evrodex.twicewallpaper.hd.allmember.free.R;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.Constant;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.UltilMethod;
import com.evrodex.twicewallpaper.hd.allmember.free.views.IOSTextView;
import com.evrodex.twicewallpaper.hd.allmember.free.views.UTMAzukiTextView;

public class ShowWallpapersOnlineActivity extends Activity implements View.OnClickListener {
    /**
     * Wallpaper URL read from the intent extra under Constant.LINK_WALLPAPER; the network load
     * starts only when it is not the empty string.
     */
    private String linkAnime = "";
    private ImageView imgAnimeWallpaper;
    private ImageView imgLoading;
    private UTMAzukiTextView imgDownload;
    private UTMAzukiTextView imgSetWallpaper;
    private UTMAzukiTextView imgShare;
    private IOSTextView tvInternet;
    /**
     * Set only in onResourceReady; onResume uses it to keep the spinner and the offline notice
     * hidden once a load has succeeded.
     */
    private boolean isDone;
    /**
     * Full-resolution bitmap from Glide, null until the load succeeds; every button prefers it
     * over capturing the ImageView.
     */
    private Bitmap bmSource = null;

    private UltilMethod ultilMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed and the fullscreen flags set before setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_show_wallpaper);
        findViewId();
    }

    private void findViewId() {
        imgLoading = findViewById(R.id.imgLoading);
        // The animated spinner starts at once and stays visible until the wallpaper load succeeds
        // or fails.
        Glide.with(this).asGif().load(R.drawable.download).into(imgLoading);
        linkAnime = getIntent().getStringExtra(Constant.LINK_WALLPAPER);
        ultilMethod = new UltilMethod(this);
        imgDownload = findViewById(R.id.imgDownload);
        imgDownload.setOnClickListener(this);
        imgSetWallpaper = findViewById(R.id.imgSetWallpaper);
        imgSetWallpaper.setOnClickListener(this);
        imgShare = findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        tvInternet = findViewById(R.id.tvInternet);
        imgAnimeWallpaper = findViewById(R.id.imgAnimeWallpaper);
        // With an empty link no request is made, so the spinner keeps running and isDone stays
        // false.
        if (!linkAnime.equalsIgnoreCase("")) {
            Glide.with(this)
                    .asBitmap()
                    .load(linkAnime)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imgAnimeWallpaper.setImageBitmap(resource);
                            // Keeping the decoded bitmap lets the buttons work on the full image
                            // rather than on the view's rendered pixels.
                            bmSource = resource;
                            isDone = true;
                            tvInternet.setVisibility(View.GONE);
                            imgLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Toast.makeText(ShowWallpapersOnlineActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            // On failure the offline notice is shown and the spinner hidden;
                            // bmSource stays null, so later button taps use the drawing-cache
                            // path.
                            tvInternet.setVisibility(View.VISIBLE);
                            imgLoading.setVisibility(View.GONE);
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        // A successful load is remembered across pauses, so returning to the screen never brings
        // back the spinner or the offline notice.
        if (isDone) {
            imgLoading.setVisibility(View.GONE);
            tvInternet.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Share and download act only after Dexter reports the write permission granted;
        // set-wallpaper needs no permission step.
        switch (v.getId()) {
            case R.id.imgShare:
                YoYo.with(Techniques.Shake).playOn(imgShare);
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // The share runs one second after the grant, posted through a
                                // Handler, and bmSource is read only when it runs, so a load that
                                // finishes within that second is still used.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bmSource != null)
                                            ultilMethod.shareMore(ShowWallpapersOnlineActivity.this, bmSource);
                                        else {
                                            // When no bitmap has loaded, the ImageView is rendered
                                            // into its drawing cache and that is shared; if the
                                            // cache comes back null, a long toast reports a
                                            // network error instead.
                                            imgAnimeWallpaper.setDrawingCacheEnabled(true);
                                            imgAnimeWallpaper.buildDrawingCache();
                                            Bitmap bitmapRes = imgAnimeWallpaper.getDrawingCache();
                                            if (bitmapRes != null)
                                                ultilMethod.shareMore(ShowWallpapersOnlineActivity.this, bitmapRes);
                                            else
                                                Toast.makeText(ShowWallpapersOnlineActivity.this, "Network Error, Please try later!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ShowWallpapersOnlineActivity.this, R.string.permission_photo_access, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing the request shows the system permission dialog again
                                // instead of a custom rationale.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.imgDownload:
                YoYo.with(Techniques.Shake).playOn(imgDownload);
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Saving is likewise delayed one second after the grant, and
                                // bmSource is read only when the Runnable runs.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bmSource != null)
                                            ultilMethod.saveImageToExternalStorage(ShowWallpapersOnlineActivity.this, bmSource);
                                        else {
                                            // This is the same drawing-cache capture as in share,
                                            // and the captured bitmap is handed straight to
                                            // saveImageToExternalStorage.
                                            imgAnimeWallpaper.setDrawingCacheEnabled(true);
                                            imgAnimeWallpaper.buildDrawingCache();
                                            Bitmap bitmapRes = imgAnimeWallpaper.getDrawingCache();
                                            ultilMethod.saveImageToExternalStorage(ShowWallpapersOnlineActivity.this, bitmapRes);
                                        }
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ShowWallpapersOnlineActivity.this, R.string.permission_photo_access, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();


                break;
            case R.id.imgSetWallpaper:
                YoYo.with(Techniques.Shake).playOn(imgSetWallpaper);
                // The loaded bitmap, or else the view's drawing cache, goes directly to
                // setWallpaperWithBitmap with no permission request.
                if (bmSource != null)
                    ultilMethod.setWallpaperWithBitmap(this, bmSource);
                else {
                    imgAnimeWallpaper.setDrawingCacheEnabled(true);
                    imgAnimeWallpaper.buildDrawingCache();
                    Bitmap bitmapRes = imgAnimeWallpaper.getDrawingCache();
                    ultilMethod.setWallpaperWithBitmap(this, bitmapRes);
                }
                break;
        }
    }
}
