/*
 * A LinearLayout that downloads a JSON list of ads on a background thread as soon as it is
 * constructed. It then builds a vertical RecyclerView of rounded thumbnail cards on the thread
 * that created the view, and tapping a card opens the store page for that ad's package. The worker
 * thread and the Handler share arrAds. The worker sets the field, or leaves it null, before it
 * sends one message, and the handler builds the list only when the field is non-null. Each of the
 * three constructors calls init, so every instance starts its own download.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.evrodex.twicewallpaper.hd.allmember.free.ultils.UltilMethod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

public class AdsBannerWallpapers extends LinearLayout {

    private Handler handler;
    /**
     * Parsed ad entries, written by the download thread and read by the handler. Holder clicks
     * index into this outer field, and the adapter holds a reference to the same list.
     */
    private ArrayList<ItemJsonAdsView> arrAds;

    public AdsBannerWallpapers(Context context) {
        super(context);
        init();
    }

    public AdsBannerWallpapers(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdsBannerWallpapers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message content is ignored. A null list means the download failed or
                // returned nothing, and the layout then stays empty.
                if (arrAds != null) {
                    RecyclerView mRecycleView = new RecyclerView(getContext());
                    // One RecyclerView is added for each message, and init sends exactly one
                    // message per instance.
                    addView(mRecycleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    mRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    AdsAdapter adapter = new AdsAdapter(arrAds);
                    mRecycleView.setAdapter(adapter);
                }
                return true;
            }
        });

        // Loads the ad list as JSON in the background, then builds the list on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lines are joined without separators, which still parses as JSON. A read failure,
                // even partway through, drops what was read and leaves arrAds null.
                StringBuilder builder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new URL("https://dl.dropboxusercontent.com/s/p36ogojzrciybwq/ads%201.txt?dl=0").openStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (Exception e) {
                    arrAds = null;
                    builder.setLength(0);
                }
                if (builder.length() > 0) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ItemJsonAdsView objects instead of generic maps.
                    Type mType = new TypeToken<ArrayList<ItemJsonAdsView>>() {
                    }.getType();
                    arrAds = new Gson().fromJson(builder.toString(), mType);
                }

                // Sent only after arrAds has its final value, so the handler on the view's thread
                // never sees a half-built list.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    class AdsAdapter extends RecyclerView.Adapter<Holder> {
        private ArrayList<ItemJsonAdsView> arrAds;

        AdsAdapter(ArrayList<ItemJsonAdsView> arrAds) {
            this.arrAds = arrAds;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a CardView with 3 dp elevation and 5 dp corners, wrapping a LinearLayout
            // that holds one image. The image has 5 dp corners and uses FIT_CENTER, which scales
            // it to fit while keeping its aspect ratio.
            CardView parentView = new CardView(parent.getContext());
            parentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            parentView.setCardElevation(UltilMethod.dp2Px(getContext(), 3));
            parentView.setRadius(UltilMethod.dp2Px(getContext(), 5));
            parentView.setUseCompatPadding(true);

            LinearLayout p = new LinearLayout(parent.getContext());
            parentView.addView(p, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            SelectableRoundedImageView image = new SelectableRoundedImageView(parent.getContext());
            image.setCornerRadiiDP(5, 5, 5, 5);
            image.setOval(false);
            // Holder finds the image by calling findViewById(1), so this id and that call must
            // change together.
            image.setId(1);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            p.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new Holder(parentView);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ItemJsonAdsView item = arrAds.get(position);
            // A JSON null element gives a null entry, and no image is loaded for it.
            if (item != null) {
                // Glide loads the thumb location asynchronously into the row's image, tied to the
                // image's context.
                Glide.with(holder.image.getContext()).load(item.thumb).into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            return arrAds.size();
        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(1);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the tapped row by its layout position in the outer arrAds and passes that
            // entry's pkg to openPkg.
            UltilMethod.openPkg(getContext(), arrAds.get(getLayoutPosition()).pkg);
        }
    }

    /**
     * Gson target for one JSON object. "thumb" is the image location given to Glide, and "pkg" is
     * the package name given to openPkg.
     */
    public class ItemJsonAdsView {
        @SerializedName("thumb")
        String thumb;
        @SerializedName("pkg")
        String pkg;

    }
}
