package com.evrodex.twicewallpaper.hd.allmember.free.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the iOS system font from the assets.
 */
public class IOSTextView extends TextView {

    public IOSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IOS.ttf"));
    }
}
