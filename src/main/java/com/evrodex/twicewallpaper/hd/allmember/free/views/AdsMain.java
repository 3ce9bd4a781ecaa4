/*
 * Works the same way as AdsBannerWallpapers. Building the view starts a background download of a
 * JSON ad list. A Handler on the thread that created the view then adds a vertical RecyclerView of
 * rounded thumbnail cards, and a tap opens that ad's package in the store. The worker sets arrAds,
 * or leaves it null on failure, before it sends its one message, and the handler builds the list
 * only for a non-null value. Each constructor runs init, so each instance downloads on its own.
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

public class AdsMain extends LinearLayout {

    private Handler handler;
    /**
     * Shared between the download thread, which assigns it, and the handler and Holder clicks,
     * which read it. The adapter holds a reference to the same list.
     */
    private ArrayList<ItemJsonAdsView> arrAds;

    public AdsMain(Context context) {
        super(context);
        init();
    }

    public AdsMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdsMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message is not inspected. If the list is null, nothing is added and the
                // layout shows nothing.
                if (arrAds != null) {
                    RecyclerView mRecycleView = new RecyclerView(getContext());
                    // Exactly one message is sent per init, so each instance adds a single
                    // RecyclerView.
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
                // Read failure, even partway through, drops what was read and sets arrAds to null.
                // Lines are concatenated without separators, which JSON parsing tolerates.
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
                    // The generic type captured by TypeToken lets Gson build a list of
                    // ItemJsonAdsView instead of untyped maps.
                    Type mType = new TypeToken<ArrayList<ItemJsonAdsView>>() {
                    }.getType();
                    arrAds = new Gson().fromJson(builder.toString(), mType);
                }
                // Posted after arrAds is settled, so the handler reads the final result on the
                // view's own thread.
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
            // Builds a card with 3 dp elevation and 5 dp radius around a LinearLayout holding one
            // image. The image has 5 dp corners and is scaled by FIT_CENTER to fit while keeping
            // its proportions.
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
            // Holder looks the image up again with findViewById(1), so this id must stay in step
            // with that call.
            image.setId(1);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            p.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            return new Holder(parentView);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ItemJsonAdsView item = arrAds.get(position);
            // Entries that come from JSON nulls are skipped and get no image.
            if (item != null) {
                // Glide fetches the thumb location asynchronously into the row's image.
                Glide.with(holder.image.getContext()).load(item.thumb).into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            return arrAds.size();
        }
    }

    class Holder extends RecyclerView.ViewHolder implements OnClickListener {

        ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(1);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Takes the tapped row's layout position, finds that entry in the outer arrAds and
            // hands its pkg to openPkg.
            UltilMethod.openPkg(getContext(), arrAds.get(getLayoutPosition()).pkg);
        }
    }

    /**
     * One ad as Gson maps it: "thumb" is the image location loaded by Glide, and "pkg" is the
     * package name opened on tap.
     */
    public class ItemJsonAdsView {
        @SerializedName("thumb")
        String thumb;
        @SerializedName("pkg")
        String pkg;

    }
}
