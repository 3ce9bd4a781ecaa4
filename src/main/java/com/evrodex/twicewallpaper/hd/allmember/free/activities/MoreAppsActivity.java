/*
 * Shows a placeholder more-apps screen. A GIF plays through Glide, and after a fixed 5000 ms delay
 * it is hidden and the no-apps text is shown, with no lookup of actual apps. The back image simply
 * calls onBackPressed.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrodex.twicewallpaper.hd.allmember.free.R;
import com.evrodex.twicewallpaper.hd.allmember.free.views.UTMAzukiTextView;

public class MoreAppsActivity extends Activity implements View.OnClickListener {

    private ImageView imgLoading;
    private UTMAzukiTextView tvNoApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_app_layout);
        // ID
        findViewById(R.id.imgBack).setOnClickListener(this);
        imgLoading = findViewById(R.id.imgLoading);
        Glide.with(MoreAppsActivity.this).asGif().load(R.drawable.download).into(imgLoading);
        tvNoApps = findViewById(R.id.tvNoApps);

        // NOT FOUND APP
        // Post Delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgLoading.setVisibility(View.GONE);
                tvNoApps.setVisibility(View.VISIBLE);
            }
        }, 5000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }
}
