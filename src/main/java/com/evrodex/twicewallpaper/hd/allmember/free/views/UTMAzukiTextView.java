package com.evrodex.twicewallpaper.hd.allmember.free.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the UTM Azuki font from the assets.
 */
public class UTMAzukiTextView extends TextView {

    public UTMAzukiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/UTMAzuki.ttf"));
    }
}
