/*
 * Shows one image bundled in the app's assets full screen, with download, set-as-wallpaper and
 * share actions. findViewId reads the asset path from the intent, wires the three buttons to
 * onClick, and loads the image with Glide. onClick shakes the tapped button first. Download and
 * share then ask for external-storage write permission through Dexter before decoding the asset to
 * a bitmap through UltilMethod. Set-wallpaper passes the path to UltilMethod directly, with no
 * permission request.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.evrodex.twicewallpaper.hd.allmember.free.views.UTMAzukiTextView;

public class ShowWallpapersOfflineActivity extends Activity implements View.OnClickListener {
    private ImageView imgAnimeWallpaper;
    private UTMAzukiTextView imgDownload,imgSetWallpaper,imgShare;
    private UltilMethod ultilMethod;
    /**
     * Path relative to the assets folder, used by the Glide load and by all three actions.
     */
    private String linkAnime = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws when the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_show_wallpaper);
        findViewId();
    }

    private void findViewId() {
        Intent rcvIntent=getIntent();
        linkAnime=rcvIntent.getStringExtra(Constant.LINK_WALLPAPER);
        ultilMethod = new UltilMethod(ShowWallpapersOfflineActivity.this);
        imgDownload = findViewById(R.id.imgDownload);
        imgDownload.setOnClickListener(this);
        imgSetWallpaper = findViewById(R.id.imgSetWallpaper);
        imgSetWallpaper.setOnClickListener(this);
        imgShare=findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        imgAnimeWallpaper = findViewById(R.id.imgAnimeWallpaper);
        // An empty path skips loading and leaves the image view blank.
        if (!linkAnime.equalsIgnoreCase("")) {
            // The android_asset prefix makes Glide read the file from the APK's assets instead of
            // the network or storage.
            Glide.with(ShowWallpapersOfflineActivity.this)
                    .load("file:///android_asset/" + linkAnime)
                    .into(imgAnimeWallpaper);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgDownload:
                YoYo.with(Techniques.Shake).playOn(imgDownload);
                // The save runs only after permission is granted, and the asset is decoded to a
                // bitmap at that moment rather than being kept from the Glide load.
                Dexter.withActivity(ShowWallpapersOfflineActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                ultilMethod.saveImageToExternalStorage(ShowWallpapersOfflineActivity.this,
                                        ultilMethod.getBitmapFromAsset(ShowWallpapersOfflineActivity.this, linkAnime));
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ShowWallpapersOfflineActivity.this, R.string.permission_photo_access, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing the request lets the system permission dialog appear
                                // again instead of leaving the request pending.
                                token.continuePermissionRequest();
                            }
                        }).check();

                break;
            case R.id.imgSetWallpaper:
                YoYo.with(Techniques.Shake).playOn(imgSetWallpaper);
                // Setting the wallpaper asks for no permission and hands over the asset path
                // instead of a bitmap.
                ultilMethod.setWallpaper(ShowWallpapersOfflineActivity.this, linkAnime);
                break;
            case R.id.imgShare:
                YoYo.with(Techniques.Shake).playOn(imgShare);
                Dexter.withActivity(ShowWallpapersOfflineActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Bitmap bitmap=ultilMethod.getBitmapFromAsset(ShowWallpapersOfflineActivity.this, linkAnime);
                                // If the asset cannot be decoded, a toast is shown instead of
                                // sharing.
                                if(bitmap!=null){
                                    ultilMethod.shareMore(ShowWallpapersOfflineActivity.this,bitmap);
                                }else{
                                    Toast.makeText(ShowWallpapersOfflineActivity.this,"Error, Please try later!",Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ShowWallpapersOfflineActivity.this, R.string.permission_photo_access, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            default:
                break;
        }
    }

}
